/*
 * Fills a RecyclerView with rows built from a list of HomeUserDTO entries. Each row shows a head
 * picture loaded through xUtils and two text fields. onCreateViewHolder inflates the item layout
 * and stores its three child views in the holder once, so onBindViewHolder only writes data into
 * them. The list passed to the constructor is kept by reference and read on every count and bind,
 * so callers that change it must notify the adapter. A listener set through setOnItemClickLitener
 * is attached to rows during binding and receives the row view, its entry and its position.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.tools.TextTools;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleRecyclerAdapter extends RecyclerView.Adapter<CircleRecyclerAdapter.ViewHolder> {

    /**
     * Callback for row taps. It receives the tapped row view, the entry bound to that row and the
     * position captured when the row was bound.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, HomeUserDTO dataEntry, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private Context context;
    private LayoutInflater mInflater;
    private List<HomeUserDTO> mDatas;

    public CircleRecyclerAdapter(Context context, List<HomeUserDTO> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_circle_recom_recycler_iv;
        TextView item_circle_recom_recycler_name_tv;
        TextView item_circle_recom_recycler_describe_tv;

        public ViewHolder(View itemview) {
            super(itemview);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the item root's layout
        // params but leaves attaching the view to RecyclerView.
        View view = mInflater.inflate(R.layout.item_circle_recom_recycler, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.item_circle_recom_recycler_iv = (ImageView) view.findViewById(R.id.item_circle_recom_recycler_iv);
        viewHolder.item_circle_recom_recycler_name_tv = (TextView) view.findViewById(R.id.item_circle_recom_recycler_name_tv);
        viewHolder.item_circle_recom_recycler_describe_tv = (TextView) view.findViewById(R.id.item_circle_recom_recycler_describe_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int posititon) {
        final HomeUserDTO dataEntry = mDatas.get(posititon);
        try {
            // Uses rounded corners of radius 10 and in-memory caching, with the default head
            // drawable shown while loading and when loading fails.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.iv_head_defult)
                    .setFailureDrawableId(R.mipmap.iv_head_defult)
                    .setUseMemCache(true)
                    .setRadius(10)
                    .setIgnoreGif(true)
                    .build();
            x.image().bind(viewHolder.item_circle_recom_recycler_iv, dataEntry.getHeadpic(), imageOptions);
        }catch (Exception e){
            // If building the options or starting the load throws, the row gets the default head
            // image, so a recycled holder does not keep the previous entry's picture.
            viewHolder.item_circle_recom_recycler_iv.setImageResource(R.mipmap.iv_head_defult);
        }
        // The name is written when TextTools.isNull returns true and cleared otherwise, so a
        // recycled holder never keeps the text of the entry it showed before.
        if (TextTools.isNull(dataEntry.getName())){
            viewHolder.item_circle_recom_recycler_name_tv.setText(dataEntry.getName());
        }else {
            viewHolder.item_circle_recom_recycler_name_tv.setText("");
        }
        if (TextTools.isNull(dataEntry.getName())){
            viewHolder.item_circle_recom_recycler_describe_tv.setText(dataEntry.getName());
        }else {
            viewHolder.item_circle_recom_recycler_describe_tv.setText("");
        }

        // The click handler is only wired if a listener was set before this bind. Rows bound
        // earlier get no handler until they are bound again.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, dataEntry, posititon);
                }
            });

        }
    }
}
