/*
 * Feeds a RecyclerView with the circles the user has published, plus at most one header view and
 * one footer view around them. getItemCount adds headViewSize and footViewSize (each 0 or 1) to
 * the list size, and getItemViewType maps position 0 to the header and the last position to the
 * footer when they are present. onCreateViewHolder wraps the stored header and footer views and
 * inflates only item rows. onBindViewHolder subtracts headViewSize from the position to index
 * circleDTOs. Item taps put the row's CircleDTO into a Bundle under "circleDTO" after copying
 * circle_id into id, and the footer's add text opens CircleCreatActivity with no extras.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleCheckActivity;
import com.tellefen.xu.jumai.activitys.CircleCreatActivity;
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.TextTools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleMyPutAdapter extends RecyclerView.Adapter<CircleMyPutAdapter.ViewHolder> {
    private Context context;
    /**
     * setData stores the caller's list object itself, so later addData calls append to that same
     * list; rows read it at adapter position minus headViewSize.
     */
    private List<CircleDTO> circleDTOs = new ArrayList<>();//我发布的圈子数据

    //头布局
    private View headView;
    /**
     * Either 0 or 1: it is added to getItemCount and subtracted from each adapter position to
     * reach the data index.
     */
    private int headViewSize = 0;

    //脚布局
    private View footView;
    /**
     * Either 0 or 1: counting it in getItemCount makes the last position the footer slot.
     */
    private int footViewSize = 0;

    //添加脚布局和头布局
    private boolean isAddFoot = false;
    private boolean isAddHead = false;

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three must stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;

    public CircleMyPutAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the reference is swapped and
     * every row is rebound.
     */
    public void setData(List<CircleDTO> circleDTOs) {
        if (circleDTOs != null) {
            this.circleDTOs = circleDTOs;
            notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored; otherwise appends and redraws everything rather than notifying an inserted
     * range.
     */
    public void addData(List<CircleDTO> circleDTOs) {
        if (circleDTOs != null) {
            this.circleDTOs.addAll(circleDTOs);
            notifyDataSetChanged();
        }
    }

    /**
     * Only records the view and sets the slot size to 1, with no notify call, so the header shows
     * up on the next full rebind such as setData; calling again replaces the view while the size
     * stays 1.
     */
    public void addHeadView(View master) {
        this.headView = master;
        headViewSize = 1;
        isAddHead = true;
    }

    /**
     * Works like addHeadView for the footer slot; the footer view must contain
     * circle_my_put_add_tv, because binding sets a listener on it.
     */
    public void addFootView(View master) {
        this.footView = master;
        footViewSize = 1;
        isAddFoot = true;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a header, a footer and 3 circles give a count of 5, so position 0 is the
        // header, position 4 the footer, and positions 1 to 3 are items for circleDTOs 0 to 2; the
        // header is tested first, so with an empty list and both slots the count is 2 and position
        // 1 is the footer.
        int viewType = TYPE_ITEM;
        //判断当前item是否是HeadView或FootView
        if (headViewSize == 1 && position == 0) {
            viewType = TYPE_HEADER;
        } else if (footViewSize == 1 && position == getItemCount() - 1) {
            viewType = TYPE_FOOT;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        switch (getItemViewType(pos)) {
            // The header view is shown as supplied and has nothing to bind.
            case TYPE_HEADER:
                break;
            case TYPE_FOOT:
                // The footer opens the create screen without a Bundle, unlike the modify button.
                holder.circle_my_put_add_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CircleCreatActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_ITEM:
                //头像
                try {
                    // Avatar options use the default head image while loading and on failure, use
                    // the memory cache, round corners by 10 and ignore GIFs.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_head_defult)
                            .setFailureDrawableId(R.mipmap.iv_head_defult)
                            .setUseMemCache(true)
                            .setRadius(10)
                            .setIgnoreGif(true)
                            .build();
                    // The data index is the adapter position minus the header slot; for example,
                    // position 1 with a header reads circleDTOs item 0.
                    x.image().bind(holder.item_circle_my_put_headpic_iv, circleDTOs.get(pos - headViewSize).getCircle_logo(), imageOptions);
                } catch (
                        Exception e
                        )

                {
                    // Only an exception thrown synchronously by building the options or starting
                    // the bind lands here, and it shows the product placeholder instead of the
                    // head one.
                    holder.item_circle_my_put_headpic_iv.setImageResource(R.mipmap.iv_product_defult);
                }

                //名字
                if (

                        TextTools.isNull(circleDTOs.get(pos - headViewSize).

                                getTitle())

                        )

                {
                    // The title is shown only when TextTools.isNull accepts it; the else branch
                    // clears the text so a recycled holder does not keep the previous row's title.
                    holder.item_circle_my_put_name_tv.setText(circleDTOs.get(pos - headViewSize).getTitle());
                } else

                {
                    holder.item_circle_my_put_name_tv.setText("");
                }

                //简介
                if (

                        TextTools.isNull(circleDTOs.get(pos - headViewSize).

                                getDescription())

                        )

                {
                    holder.item_circle_my_put_describe_tv.setText(circleDTOs.get(pos - headViewSize).getDescription());
                } else

                {
                    holder.item_circle_my_put_describe_tv.setText("");
                }

                //加入点击事件
                holder.item_circle_my_put_join_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CircleCheckActivity.class);
                        Bundle bundle = new Bundle();
                        // Copies circle_id into id on the list's own object before serializing, so
                        // the opened screen finds the circle id in id; the same copy is done by
                        // the modify and row listeners.
                        circleDTOs.get(pos - headViewSize).setId(circleDTOs.get(pos - headViewSize).getCircle_id());
                        bundle.putSerializable("circleDTO", circleDTOs.get(pos - headViewSize));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                //参与人数
                if (

                        TextTools.isNull(circleDTOs.get(pos - headViewSize).

                                getJoinnum())

                        )

                {
                    holder.item_circle_my_put_join_tv.setText(circleDTOs.get(pos - headViewSize).getJoinnum());
                } else

                {
                    holder.item_circle_my_put_join_tv.setText("");
                }

                //新申请加入圈子个数
                if (

                        TextTools.isNull(circleDTOs.get(pos - headViewSize).

                                getNewjoin())

                        )

                {
                    // A count of "0" hides the new-join badge. Any other accepted value records
                    // the circle's id through SaveTools.setCircleMyJoinCircle and shows the badge.
                    // The visibility is changed only when it differs, and recycled holders are
                    // reset either way.
                    if (circleDTOs.get(pos - headViewSize).getNewjoin().equals("0")) {
                        if (holder.item_circle_my_put_join_circle_iv.getVisibility() == View.VISIBLE) {
                            holder.item_circle_my_put_join_circle_iv.setVisibility(View.GONE);
                        }
                    } else {
                        SaveTools.setCircleMyJoinCircle(context, circleDTOs.get(pos - headViewSize).getId());
                        if (holder.item_circle_my_put_join_circle_iv.getVisibility() == View.GONE) {
                            holder.item_circle_my_put_join_circle_iv.setVisibility(View.VISIBLE);
                        }
                    }
                } else

                {
                    if (holder.item_circle_my_put_join_circle_iv.getVisibility() == View.VISIBLE) {
                        holder.item_circle_my_put_join_circle_iv.setVisibility(View.GONE);
                    }
                }

                //分享
                holder.item_circle_my_put_share_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share title is the circle title prefixed with a fixed join label;
                        // the description, share URL and logo come straight from the same
                        // CircleDTO.
                        Share.showShare(context, "<点击加入>" +
                                        circleDTOs.get(pos - headViewSize).getTitle(),
                                circleDTOs.get(pos - headViewSize).getDescription(),
                                circleDTOs.get(pos - headViewSize).getShareUrl(),
                                circleDTOs.get(pos - headViewSize).getCircle_logo());
                    }
                });

                //审核结果
                if (

                        TextTools.isNull(circleDTOs.get(pos - headViewSize).

                                getStatus())

                        )

                {
                    // Review status strings map as follows: "0" shows the pending label in yellow
                    // with the wait icon, "-1" the rejected label in red with the fail icon, and
                    // "1" the approved label in green with the sure icon. Any other value, or a
                    // status that fails the check, falls back to the pending style.
                    switch (circleDTOs.get(pos - headViewSize).getStatus()) {
                        case "0":
                            holder.item_circle_my_put_result_tv.setText("待审核");
                            holder.item_circle_my_put_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_circle_my_put_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                        case "-1":
                            holder.item_circle_my_put_result_tv.setText("未通过");
                            holder.item_circle_my_put_result_tv.setTextColor(context.getResources().getColor(R.color.red_e2));
                            setDrawableLeft(holder.item_circle_my_put_result_tv, R.mipmap.iv_my_join_party_faile);
                            break;
                        case "1":
                            holder.item_circle_my_put_result_tv.setText("已审核");
                            holder.item_circle_my_put_result_tv.setTextColor(context.getResources().getColor(R.color.green_45));
                            setDrawableLeft(holder.item_circle_my_put_result_tv, R.mipmap.iv_party_resutl_sure);
                            break;
                        default:
                            holder.item_circle_my_put_result_tv.setText("待审核");
                            holder.item_circle_my_put_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_circle_my_put_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                    }
                } else

                {
                    holder.item_circle_my_put_result_tv.setText("待审核");
                    holder.item_circle_my_put_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                    setDrawableLeft(holder.item_circle_my_put_result_tv, R.mipmap.iv_my_join_party_wite);
                }

                //修改
                holder.item_circle_my_put_modify_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CircleCreatActivity.class);
                        Bundle bundle = new Bundle();
                        circleDTOs.get(pos - headViewSize).setId(circleDTOs.get(pos - headViewSize).getCircle_id());
                        bundle.putSerializable("circleDTO", circleDTOs.get(pos - headViewSize));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                //圈子条目的点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circleDTOs.get(pos - headViewSize).setId(circleDTOs.get(pos - headViewSize).getCircle_id());
                        Intent intent = new Intent(context, CircleInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("circleDTO", circleDTOs.get(pos - headViewSize));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
        }


    }

    @Override
    public int getItemCount() {
        // Example: 3 circles with a header and no footer give 3 + 1 + 0 = 4.
        return circleDTOs.size() + headViewSize + footViewSize;
    }

    /**
     * One holder class serves all three view types. findViewById returns null for ids absent from
     * a header or footer view, so only the fields that exist in the wrapped layout may be used;
     * the footer path touches circle_my_put_add_tv alone.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //圈子头像
        private SimpleDraweeView item_circle_my_put_headpic_iv;
        //圈子名字
        private TextView item_circle_my_put_name_tv;
        //圈子描述
        private TextView item_circle_my_put_describe_tv;
        private LinearLayout item_circle_my_put_join_ll;
        //参与人数
        private TextView item_circle_my_put_join_tv;
        //有新人加入圈子
        private ImageView item_circle_my_put_join_circle_iv;
        //分享
        private ImageView item_circle_my_put_share_iv;
        //审核结果
        private TextView item_circle_my_put_result_tv;
        //修改
        private ImageView item_circle_my_put_modify_iv;
        //添加更多
        private TextView circle_my_put_add_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        /**
         * Looks up every child view once when the holder is created, so binding does no repeated
         * searches.
         */
        private void init() {
            //圈子头像
            item_circle_my_put_headpic_iv = (SimpleDraweeView) itemView.findViewById(R.id.item_circle_my_put_headpic_iv);
            //圈子名字
            item_circle_my_put_name_tv = (TextView) itemView.findViewById(R.id.item_circle_my_put_name_tv);
            //圈子描述
            item_circle_my_put_describe_tv = (TextView) itemView.findViewById(R.id.item_circle_my_put_describe_tv);
            //参与人数
            item_circle_my_put_join_tv = (TextView) itemView.findViewById(R.id.item_circle_my_put_join_tv);
            //分享
            item_circle_my_put_share_iv = (ImageView) itemView.findViewById(R.id.item_circle_my_put_share_iv);
            //审核结果
            item_circle_my_put_result_tv = (TextView) itemView.findViewById(R.id.item_circle_my_put_result_tv);
            //修改
            item_circle_my_put_modify_iv = (ImageView) itemView.findViewById(R.id.item_circle_my_put_modify_iv);
            //加入点击
            item_circle_my_put_join_ll = (LinearLayout) itemView.findViewById(R.id.item_circle_my_put_join_ll);
            //新申请加入圈子个数
            item_circle_my_put_join_circle_iv = (ImageView) itemView.findViewById(R.id.item_circle_my_put_join_circle_iv);
            //添加更多
            circle_my_put_add_tv = (TextView) itemView.findViewById(R.id.circle_my_put_add_tv);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Header and footer types wrap the views given to addHeadView and addFootView instead of
        // inflating. Item rows are inflated with attachToRoot false because RecyclerView attaches
        // them itself.
        View view = null;
        switch (i) {
            case TYPE_HEADER:
                view = headView;
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_circle_my_put, viewGroup, false);
                break;
            case TYPE_FOOT:
                view = footView;
                break;

        }
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    /**
     * A negative resource id removes all compound drawables. Otherwise the drawable's bounds are
     * set to its minimum size, which is required because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
     */
    private void setDrawableLeft(TextView tv_name, int resources) {
        if (resources < 0) {
            tv_name.setCompoundDrawables(null, null, null, null);  //设置左上右下的图片
        } else {
            Drawable drawableLeft = context.getResources().getDrawable(resources);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            tv_name.setCompoundDrawables(drawableLeft, null, null, null);  //设置左上右下的图片
        }
    }
}
