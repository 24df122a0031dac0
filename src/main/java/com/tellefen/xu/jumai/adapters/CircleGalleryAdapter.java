/*
 * Binds a list of CircleDTO entries into RecyclerView rows that each show a rounded circle logo
 * and a title. onCreateViewHolder inflates the row and looks up its two views. onBindViewHolder
 * loads the logo through xUtils and fills in the title. An optional listener set through
 * setOnItemClickLitener receives the tapped row view, its CircleDTO and its position.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.tools.TextTools;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleGalleryAdapter extends RecyclerView.Adapter<CircleGalleryAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference rather than copied, so getItemCount and onBindViewHolder read the caller's
     * own list; any change to that list needs a notify call from outside this adapter.
     */
    private List<CircleDTO> mDatas;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Read at bind time, so a listener set after rows are bound only reaches those rows once they
     * are bound again.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public CircleGalleryAdapter(Context context, List<CircleDTO> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_circle_recom_action,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's views are filled in here rather than in its constructor, so a ViewHolder
        // built anywhere else has null views.
        viewHolder.item_circle_recom_action_iv = (SimpleDraweeView) view
                .findViewById(R.id.item_circle_recom_action_iv);
        viewHolder.item_circle_recom_action_tv = (TextView) view
                .findViewById(R.id.item_circle_recom_action_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final CircleDTO circleDTO = mDatas.get(position);

        try {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.iv_product_defult)
                    .setFailureDrawableId(R.mipmap.iv_product_defult)
                    .setUseMemCache(true).setRadius(10).setIgnoreGif(true)
                    .build();
            // If building the options or binding the image throws, the catch shows the default
            // product image instead.
            x.image().bind(viewHolder.item_circle_recom_action_iv,
                    circleDTO.getCircle_logo(), imageOptions);
        } catch (Exception e) {
            viewHolder.item_circle_recom_action_iv
                    .setImageResource(R.mipmap.iv_product_defult);
        }

        // The title is shown only when TextTools.isNull returns true for it. In every other case
        // the text is cleared, so a recycled row never keeps an old title.
        if (TextTools.isNull(circleDTO.getTitle())) {
            viewHolder.item_circle_recom_action_tv.setText(circleDTO.getTitle());
        } else {
            viewHolder.item_circle_recom_action_tv.setText("");
        }

        if (mOnItemClickLitener != null) {
            // 如果设置了回调，则设置点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // circleDTO and position are the values captured when this row was bound.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, circleDTO, position);
                }
            });
        }

    }

    public static interface OnItemClickLitener {
        void onItemClick(View view, CircleDTO circleDTO, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView item_circle_recom_action_iv;
        TextView item_circle_recom_action_tv;

        public ViewHolder(View arg0) {
            super(arg0);

        }
    }
}
