/*
 * Abstract base adapter for swipeable rows of any item type M. The subclass supplies the layout
 * and binds each item through convert, while this class only wires the swipe delegate and the row
 * buttons. A num of 0 skips all swipe and button setup. Values 1 to 4 toggle the modify and check
 * buttons, and every nonzero mode forwards clicks and long clicks from delete, modify and check.
 * The opened-row list links the delegate callbacks with the two close methods, so a row that opens
 * closes the others.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.tellefen.xu.jumai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有 Swipe*Adapter 的基类
 */
public abstract class SwipeCommonAdapter<M> extends BGAAdapterViewAdapter<M> {

    private Context context;

    /**
     * Mode value. Layouts without the swipe root and button ids need 0, because any other value
     * looks those views up and uses them.
     */
    public int num;

    /**
     * layout is the row resource. When num is nonzero it must contain sil_item_swipe_root and the
     * three button ids.
     */
    public SwipeCommonAdapter(Context context, int num,int layout) {
        super(context, layout);
        this.context = context;
        this.num = num;
    }

    /**
     * Swipe rows currently open, shared by every row's delegate and by both close methods.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public boolean isFillDate = true;

    /**
     * Subclasses bind one item here. fillData calls it with the item before the position, the
     * reverse of fillData's own order.
     */
    public abstract void convert(BGAViewHolderHelper helper, M item,int position);

    /**
     * 根据num的值,区分是我发起的,还是我参与的,还是待审核的,都有不同的操作
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        // With num 0 nothing is looked up, so no delegate is set and no child click is forwarded.
        if (num != 0) {
            final BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
            TextView view = viewHolderHelper.getView(R.id.item_my_join_party_delete);
            TextView modify_tv = viewHolderHelper.getView(R.id.item_my_join_party_modify);
            TextView check_tv = viewHolderHelper.getView(R.id.item_my_join_party_check);


            swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
                @Override
                public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                    // Previously open rows close and the list is cleared before this row is
                    // tracked, leaving it as the only entry.
                    closeOpenedSwipeItemLayoutWithAnim();
                    mOpenedSil.add(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                    mOpenedSil.remove(swipeItemLayout);
                }

                @Override
                public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                    closeOpenedSwipeItemLayoutWithAnim();
                }
            });


            // Only visibility depends on the mode here. The listener registration below is the
            // same for every nonzero num, including values above 4.
            switch (num) {
                //我发起的
                case 1:
                    //显示修改按钮
                    if (modify_tv.getVisibility() == 8)
                        modify_tv.setVisibility(View.VISIBLE);
                    //隐藏审核按钮
                    if (check_tv.getVisibility() == 0)
                        check_tv.setVisibility(View.GONE);
                    break;

                //我参与的
                case 2:
                    //隐藏修改按钮
                    if (modify_tv.getVisibility() == 0)
                        modify_tv.setVisibility(View.GONE);
                    //显示审核按钮
                    if (check_tv.getVisibility() == 8)
                        check_tv.setVisibility(View.VISIBLE);
                    break;
                //已结束的活动
                case 3:
                    //隐藏修改按钮
                    if (modify_tv.getVisibility() == 0)
                        modify_tv.setVisibility(View.GONE);
                    //隐藏审核按钮
                    if (check_tv.getVisibility() == 0)
                        check_tv.setVisibility(View.GONE);
                    break;

                //待审核的活动
                case 4:
                    //显示修改按钮
                    if (modify_tv.getVisibility() == 8)
                        modify_tv.setVisibility(View.VISIBLE);
                    //显示审核按钮
                    if (check_tv.getVisibility() == 8)
                        check_tv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            /** 活动删除（共用）*/
            viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_delete);
            viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_delete);
            /** 活动修改  */
            viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_modify);
            viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_modify);
            /** 活动审核  */
            viewHolderHelper.setItemChildClickListener(R.id.item_my_join_party_check);
            viewHolderHelper.setItemChildLongClickListener(R.id.item_my_join_party_check);
        }
    }


    /**
     * 填充活动详细信息
     */
    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, final int position, M model) {
        // The only binding step is the hand-off to the subclass's convert.
        convert(viewHolderHelper,model,position);
    }



    // 执行关闭动画
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Each tracked row closes with animation, then the list is emptied.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    // 不执行关闭动画
    public void closeOpenedSwipeItemLayout() {
        // Works like the animated version, but calls close() with no animation.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.close();
        }
        mOpenedSil.clear();
    }
}
