/*
 * Binds PartyDTO items into swipeable list rows whose buttons and status label depend on the list
 * mode in num, which the case comments describe as 1 to 4. setItemChildListener attaches a swipe
 * delegate to each row and shows or hides the modify and check buttons. It also registers click
 * and long-click forwarding for the buttons that each mode uses. fillData loads the head image,
 * title and start time, then picks the status text and color from the item's status code, a date
 * check and num. The opened-row list is shared by every row's delegate and the two close methods,
 * so a row that opens first closes the rows already tracked as open.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.TextTools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SwipeAdapterViewAdapter extends BGAAdapterViewAdapter<PartyDTO> {

    /**
     * Read only in fillData, to get color resources for the status label.
     */
    private Context context;

    /**
     * List mode used by both binding methods. The case comments give 1 as started by me, 2 as
     * joined, 3 as ended and 4 as awaiting review. Any other value shows only the delete action
     * and an empty status. The field is public, so the value in force at bind time decides.
     */
    public int num;

    /**
     * The row layout is fixed to item_my_put_party, which must hold the swipe root, the delete,
     * modify and check buttons, and the image, title, time and state views looked up below.
     */
    public SwipeAdapterViewAdapter(Context context,int num) {
        super(context, R.layout.item_my_put_party);
        this.context = context;
        this.num=num;
    }

    /**
     * Swipe rows currently open. The opened callback adds to it, the closed callback removes from
     * it, and both close methods empty it.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    /**根据num的值,区分是我发起的,还是我参与的,还是待审核的,都有不同的操作
     * */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        final BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
        TextView view = viewHolderHelper.getView(R.id.item_my_join_party_delete);
        TextView modify_tv=viewHolderHelper.getView(R.id.item_my_join_party_modify);
        TextView check_tv=viewHolderHelper.getView(R.id.item_my_join_party_check);


        // Every row's delegate works on the same mOpenedSil, so rows in this adapter coordinate
        // with one another.
        swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // Rows already open are closed and the list is cleared before this row is added,
                // so afterwards the list holds just this layout.
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                // A row that reports closed is dropped, so later close calls skip it.
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                // Rows already open close as soon as a drag to open begins, before the opened
                // callback fires.
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });


        // The checks compare against the raw values 8 (View.GONE) and 0 (View.VISIBLE), so a
        // button left INVISIBLE (4) is not changed. Example: with num 2, a VISIBLE modify button
        // becomes GONE and a GONE check button becomes VISIBLE.
        switch (num){
            //我发起的
            case 1:
                //显示修改按钮
                if(modify_tv.getVisibility()==8)
                modify_tv.setVisibility(View.VISIBLE);
                //隐藏审核按钮
                if(check_tv.getVisibility()==0)
                check_tv.setVisibility(View.GONE);

                // In mode 1 only the modify button forwards clicks and long clicks to the
                // adapter's item-child listeners.
                viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_modify);
                viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_modify);
                break;

            //我参与的
            case 2:
                //隐藏修改按钮
                if(modify_tv.getVisibility()==0)
                modify_tv.setVisibility(View.GONE);
                //显示审核按钮
                if(check_tv.getVisibility()==8)
                check_tv.setVisibility(View.VISIBLE);

                // In mode 2 the check button forwards clicks instead, while modify is hidden.
                viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_check);
                viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_check);
                break;
            //已结束的活动
            case 3:
                //隐藏修改按钮
                if(modify_tv.getVisibility()==0)
                modify_tv.setVisibility(View.GONE);
                //隐藏审核按钮
                if(check_tv.getVisibility()==0)
                check_tv.setVisibility(View.GONE);
                // Mode 3 registers neither modify nor check; only delete, registered below, is
                // active.
                break;

            //待审核
            case 4:
                //显示修改按钮
                if(modify_tv.getVisibility()==8)
                    modify_tv.setVisibility(View.VISIBLE);
                //显示审核按钮
                if(check_tv.getVisibility()==8)
                    check_tv.setVisibility(View.VISIBLE);
                // Mode 4 is the only mode that forwards both modify and check.
                viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_modify);
                viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_modify);
                viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_check);
                viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_check);
                break;
                default:
                    break;
        }

        //活动删除（共用）
        viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_delete);
        // Delete is registered in every mode, including the default branch.
        viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_delete);
    }


    public boolean isFillDate = true;

    /**填充活动详细信息
     * 活动标题
     * 活动时间
     * 活动状态*/
    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, final int position, PartyDTO  partyDTO ) {
        // The default head drawable appears in three ways: as the loading and failure image of the
        // request, when the request throws, and when TextTools.isNull returns false for the head
        // picture.
        SimpleDraweeView imageView = viewHolderHelper.getView(R.id.item_join_party_iv);
        // The remote image is bound only when TextTools.isNull returns true for getHeadpic.
        if (TextTools.isNull(partyDTO.getHeadpic())) {
            try {

                // The options show the default head while loading and on failure, use the memory
                // cache, crop to the view and skip GIF animation.
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_head_defult)
                        .setFailureDrawableId(R.mipmap.iv_head_defult)
                        .setUseMemCache(true)
                        .setCrop(true)
                        .setIgnoreGif(true).build();

                x.image().bind(imageView, partyDTO.getHeadpic(), options);
            } catch (Exception e) {
                imageView.setImageResource(R.mipmap.iv_head_defult);
            }
        } else {
            imageView.setImageResource(R.mipmap.iv_head_defult);
        }
        // Each bind is logged with its position.
        LogUtils.i("@@@   刷新的adapter  position="+position);
            viewHolderHelper.setText(R.id.item_join_party_title_tv, partyDTO.getTitle());
            // The start time is shown after a fixed label, exactly as getDate returns it.
            viewHolderHelper.setText(R.id.item_join_party_time_tv, ("活动开始时间:" + partyDTO.getDate()));
            // Every branch below sets the text, so a reused row never keeps an earlier item's
            // status text. Only some branches set the color, so the others leave the color this
            // view last had.
            final TextView state = viewHolderHelper.getView(R.id.item_join_party_state_tv);
            // The status switch runs only when TextTools.isNull returns true for both the item and
            // its status; otherwise the label is emptied.
            if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getStatus()))

                //按照状态编号判断活动状态
            {
                // Status codes are compared as strings. "1" is split by date and then mode, "2"
                // and "0" by mode only, and "3" or any other code gives an empty label.
                switch (partyDTO.getStatus()) {

                    /**按发布时间区分,已结束和进行中*/
                    case "1":
                        // When DateUtils.isOverParty returns false, every mode shows 已过期 in the
                        // over_party color; only a true result lets num decide.
                        if (DateUtils.isOverParty(partyDTO.getDate())) {
                            switch (num) {
                                //我发起的——》正在进行中
                                case 1:
                                    // The text is cleared but the working_party color is still
                                    // applied, so the label stays blank.
                                    state.setText("");
                                    state.setTextColor(context.getResources().getColor(R.color.working_party));
                                    break;
                                //我参与的——》没有状态
                                case 2:
                                    state.setText("");
                                    break;
                                //已结束的活动,不显示状态
                                case 3:
                                    state.setText("");
                                    break;
                                //需要审核,已发布,在我的待审核列表中
                                case 4:
                                    // Among in-date status "1" items, only the review list (mode
                                    // 4) shows 已发布.
                                    state.setText("已发布");
                                    state.setTextColor(context.getResources().getColor(R.color.working_party));
                                    break;
                                default:
                                    state.setText("");
                                    break;
                            }
                        } else {
                            state.setText("已过期");
                            state.setTextColor(context.getResources().getColor(R.color.over_party));
                        }

                        break;

                    /**审核不通过*/
                    case "2":
                        // For status "2", only mode 4 shows 未通过 in the not_party color; every
                        // other mode blanks the label.
                        switch (num) {
                            //我发起的,未审核通过——》正在进行中
                            case 1:
                                state.setText("");
                                state.setTextColor(context.getResources().getColor(R.color.working_party));
                                break;
                            //我参与的,未审核通过——》没有状态
                            case 2:
                                state.setText("");
                                break;
                            //已结束的活动,不显示状态
                            case 3:
                                state.setText("");
                                break;
                            case 4: //需要审核,未通过,在我的待审核列表中
                                state.setText("未通过");
                                state.setTextColor(context.getResources().getColor(R.color.not_party));
                                break;
                            default:
                                state.setText("");
                                break;
                        }
                        break;

                    // Status "3" blanks the label regardless of mode or date.
                    case "3":
                        state.setText("");
                        break;
                    /**待审核*/
                    case "0":
                        // Status "0" follows the same mode split as "2", except that mode 4 shows
                        // 待审核 in the wait_party color.
                        switch (num) {
                            //我发起的,未审核通过——》正在进行中
                            case 1:
                                state.setText("");
                                state.setTextColor(context.getResources().getColor(R.color.working_party));
                                break;
                            //我参与的,未审核通过——》没有状态
                            case 2:
                                state.setText("");
                                break;
                            //已结束的活动,不显示状态
                            case 3:
                                state.setText("");
                                break;
                            //需要审核,在我的待审核列表中
                            case 4:
                                state.setText("待审核");
                                state.setTextColor(context.getResources().getColor(R.color.wait_party));
                                break;
                            default:
                                state.setText("");
                                break;
                        }

                        break;
                    default:
                        state.setText("");
                        break;
                }
            } else {
                state.setText("");
            }
        }



    // 执行关闭动画
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Each tracked row closes with animation, then the list is cleared. A row can only be
        // closed this way again after the opened callback re-adds it.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    // 不执行关闭动画
    public void closeOpenedSwipeItemLayout() {
        // Works like the animated version, but calls close() so rows shut without animation.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.close();
        }
        mOpenedSil.clear();
    }
}
