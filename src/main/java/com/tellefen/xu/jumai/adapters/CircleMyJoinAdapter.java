/*
 * Lists the circles the user has asked to join, with an optional header view above them and an
 * optional footer view below. Each row shows the circle's logo, title, description, member count
 * and the status of the join request. Positions are shifted by headViewSize, so getItemViewType,
 * onCreateViewHolder and onBindViewHolder agree on which slot is the header, a circle row or the
 * footer. Tapping a row that has a status opens CircleInfoActivity, the share icon opens the Share
 * sheet, and tapping the footer sends a broadcast.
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
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.TextTools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleMyJoinAdapter extends
        RecyclerView.Adapter<CircleMyJoinAdapter.ViewHolder> {
    /**
     * These are the three view types. Header and footer rows reuse the single View passed in,
     * while circle rows are inflated.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;
    private List<CircleDTO> circleDTOs = new ArrayList<>();
    private Context context;
    private View headView, footView; // 头布局、脚布局
    /**
     * Each size is 0 or 1 and is added to the circle count in getItemCount. headViewSize also
     * offsets every circle position by one.
     */
    private int headViewSize = 0;
    private int footViewSize = 0;
    private boolean isAddFoot = false;
    private boolean isAddHead = false;

    public CircleMyJoinAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored. Otherwise the caller's list is kept, and addData later appends into
     * it.
     */
    public void setData(List<CircleDTO> circleDTOs) {
        if (circleDTOs != null) {
            this.circleDTOs = circleDTOs;
            notifyDataSetChanged();
        }
    }

    public void addData(List<CircleDTO> circleDTOs) {
        if (circleDTOs != null) {
            this.circleDTOs.addAll(circleDTOs);
            notifyDataSetChanged();
        }
    }

    /**
     * No notify call is made here, so a header added after the list is already shown appears only
     * on the next data change. Calling this again replaces the view but keeps the size at 1.
     */
    public void addHeadView(View headView) {
        this.headView = headView;
        headViewSize = 1;
        isAddHead = true;
    }

    /**
     * Like addHeadView, this makes no notify call, and a second call replaces the footer view.
     */
    public void addFootView(View footView) {
        this.footView = footView;
        footViewSize = 1;
        isAddFoot = true;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        if (headViewSize == 1 && position == 0) {
            type = TYPE_HEADER;
        } else if (footViewSize == 1 && position == getItemCount() - 1) {
            type = TYPE_FOOT;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        // The type passed in is the one getItemViewType returned. Header and footer rows use the
        // stored views as they are, without inflating.
        switch (i) {
            case TYPE_HEADER:
                view = headView;
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.item_circle_my_join, viewGroup, false);
                break;
            case TYPE_FOOT:
                view = footView;
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                // Turns the adapter position into a list index. With a header, position 1 maps to
                // index 0 of circleDTOs.
                final int index = position - headViewSize;
                try {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_product_defult)
                            .setFailureDrawableId(R.mipmap.iv_product_defult)
                            .setUseMemCache(true).setRadius(10)
                            .setIgnoreGif(true).build();
                    x.image().bind(
                            holder.item_circle_my_join_headpic_iv,
                            circleDTOs.get(index).getCircle_logo(),
                            imageOptions);
                } catch (Exception e) {
                    holder.item_circle_my_join_headpic_iv
                            .setImageResource(R.mipmap.iv_product_defult);
                }

                // Each text is shown only when TextTools.isNull returns true for it and is cleared
                // otherwise, so a recycled row never shows another circle's text.
                if (TextTools.isNull(circleDTOs.get(index).getTitle())) {
                    holder.item_circle_my_join_name_tv
                            .setText(circleDTOs.get(index).getTitle());
                } else {
                    holder.item_circle_my_join_name_tv.setText("");
                }

                if (TextTools.isNull(circleDTOs.get(index).getDescription())) {
                    holder.item_circle_my_join_describe_tv
                            .setText(circleDTOs.get(index).getDescription());
                } else {
                    holder.item_circle_my_join_describe_tv.setText("");
                }

                holder.item_circle_my_join_join_ll
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                if (TextTools.isNull(circleDTOs.get(index).getJoinnum())) {
                    holder.item_circle_my_join_join_tv
                            .setText(circleDTOs.get(index).getJoinnum());
                } else {
                    holder.item_circle_my_join_join_tv.setText("");
                }

                holder.item_circle_my_join_share_iv
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The share title is the circle title with the fixed tag "<点击加入>"
                                // in front of it. The description, share URL and logo are passed
                                // as they are.
                                Share.showShare(
                                        context,
                                        "<点击加入>"
                                                + circleDTOs.get(index)
                                                .getTitle(),
                                        circleDTOs.get(index)
                                                .getDescription(),
                                        circleDTOs.get(index)
                                                .getShareUrl(),
                                        circleDTOs.get(index)
                                                .getCircle_logo());
                            }
                        });

                // A row whose status fails TextTools.isNull gets no status text, no icon and no
                // click listener, so nothing from a recycled row lingers.
                if (TextTools.isNull(circleDTOs.get(index).getStatus())) {
                    // "0" shows pending review in yellow, "1" shows agreed in green and "-1" shows
                    // refused in red. Any other value falls back to the pending look.
                    switch (circleDTOs.get(index).getStatus()) {
                        case "0":
                            holder.item_circle_my_join_result_tv.setText("待审核");
                            holder.item_circle_my_join_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_circle_my_join_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                        case "1":
                            holder.item_circle_my_join_result_tv.setText("已同意");
                            holder.item_circle_my_join_result_tv.setTextColor(context.getResources().getColor(R.color.green_45));
                            setDrawableLeft(holder.item_circle_my_join_result_tv, R.mipmap.iv_my_join_party_sure);
                            break;
                        case "-1":
                            holder.item_circle_my_join_result_tv.setText("已拒绝");
                            holder.item_circle_my_join_result_tv.setTextColor(context.getResources().getColor(R.color.red_e2));
                            setDrawableLeft(holder.item_circle_my_join_result_tv, R.mipmap.iv_my_join_party_faile);
                            break;
                        default:
                            holder.item_circle_my_join_result_tv.setText("待审核");
                            holder.item_circle_my_join_result_tv.setTextColor(context.getResources().getColor(R.color.yellow_ffae));
                            setDrawableLeft(holder.item_circle_my_join_result_tv, R.mipmap.iv_my_join_party_wite);
                            break;
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overwrites the id of the list entry itself with its circle_id before
                            // sending it. CircleInfoActivity then reads the circle's own id
                            // through getId, and the entry keeps that change afterwards.
                            circleDTOs.get(index).setId(circleDTOs.get(index).getCircle_id());
                            Intent intent = new Intent(context,
                                    CircleInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole CircleDTO goes into the extras under the key "circleDTO".
                            bundle.putSerializable("circleDTO",
                                    (Serializable) circleDTOs.get(index));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.item_circle_my_join_result_tv.setText("");
                    setDrawableLeft(holder.item_circle_my_join_result_tv, -1);
                    // Clearing the listener stops a recycled row from keeping the click of the
                    // circle it showed before.
                    holder.itemView.setOnClickListener(null);
                }


                break;
            case TYPE_FOOT:
                // The footer does not start anything itself; it sends a broadcast with action
                // "com.tellefen.xu.jumai" and the extra "key" set to "circle_my_join".
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("com.tellefen.xu.jumai");
                        intent.putExtra("key", "circle_my_join");
                        context.sendBroadcast(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // This is the circle count plus one for each header or footer added. An empty list with
        // both added still gives 2 rows.
        return circleDTOs.size() + headViewSize + footViewSize;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView item_circle_my_join_headpic_iv;
        public TextView item_circle_my_join_name_tv;
        public TextView item_circle_my_join_describe_tv;
        public TextView item_circle_my_join_join_tv;
        public TextView item_circle_my_join_result_tv;
        public LinearLayout item_circle_my_join_join_ll;
        public ImageView item_circle_my_join_share_iv;

        /**
         * init also runs for header and footer views. findViewById returns null for any id those
         * views lack, but no header or footer branch in onBindViewHolder reads those fields.
         */
        public ViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            item_circle_my_join_headpic_iv = (SimpleDraweeView) itemView
                    .findViewById(R.id.item_circle_my_join_headpic_iv);
            item_circle_my_join_name_tv = (TextView) itemView
                    .findViewById(R.id.item_circle_my_join_name_tv);
            item_circle_my_join_describe_tv = (TextView) itemView
                    .findViewById(R.id.item_circle_my_join_describe_tv);
            item_circle_my_join_join_tv = (TextView) itemView
                    .findViewById(R.id.item_circle_my_join_join_tv);
            item_circle_my_join_result_tv = (TextView) itemView
                    .findViewById(R.id.item_circle_my_join_result_tv);
            item_circle_my_join_join_ll = (LinearLayout) itemView
                    .findViewById(R.id.item_circle_my_join_join_ll);
            item_circle_my_join_share_iv = (ImageView) itemView
                    .findViewById(R.id.item_circle_my_join_share_iv);
        }
    }

    /**
     * A negative id clears all compound drawables, which is how a row without a status removes its
     * icon through setDrawableLeft(view, -1).
     */
    private void setDrawableLeft(TextView view, int id) {
        if (id < 0)
            view.setCompoundDrawables(null, null, null, null);
        else {
            Drawable drawable = context.getResources().getDrawable(id);
            // setCompoundDrawables uses the drawable's own bounds, so they are first set to its
            // minimum size; without bounds the drawable would have an empty area and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            view.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
