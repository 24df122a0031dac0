/*
 * Fills a RecyclerView with user cards built from a list of HomeUserDTO entries. Each card shows a
 * circular head picture, a name, a work line and a level badge. onCreateViewHolder inflates the
 * card layout and stores its four child views in the holder. onBindViewHolder fills them from the
 * entry at that position, loading the picture through xUtils and choosing the badge image from the
 * entry's level string. The list given to the constructor replaces the empty default and is kept
 * by reference, so its size is the item count. Taps go to the listener set with
 * setOnItemClickLitener, which is attached during binding.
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
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Callback for card taps. It receives the card view, the entry bound to it and a position
     * derived from the bound position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view,HomeUserDTO dataEntry, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with its argument, so getItemCount depends on that
     * argument not being null.
     */
    private List<HomeUserDTO> mDatas= new ArrayList<>();

    public GalleryAdapter(Context context, List<HomeUserDTO> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Declared as a Fresco view, but the picture is loaded into it through xUtils in
         * onBindViewHolder.
         */
        SimpleDraweeView item_home_3_horizontal_head_iv;
        TextView item_home_3_horizontal_name_tv;
        TextView item_home_3_horizontal_company_tv;
        ImageView item_home_3_horizontal_v_tv;

        public ViewHolder(View itemview) {
            super(itemview);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the card root's layout
        // params but leaves attaching the view to RecyclerView.
        View view = mInflater.inflate(R.layout.item_home_3_horizontal, viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.item_home_3_horizontal_head_iv = (SimpleDraweeView) view.findViewById(R.id.item_home_3_horizontal_head_iv);
        viewHolder.item_home_3_horizontal_name_tv = (TextView) view.findViewById(R.id.item_home_3_horizontal_name_tv);
        viewHolder.item_home_3_horizontal_company_tv       = (TextView) view.findViewById(R.id.item_home_3_horizontal_company_tv);
        viewHolder.item_home_3_horizontal_v_tv       = (ImageView) view.findViewById(R.id.item_home_3_horizontal_v_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int posititon) {
        final HomeUserDTO dataEntry = mDatas.get(posititon);
        try {
            // Uses a circular crop and in-memory caching, with the default head drawable shown
            // while loading and when loading fails.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.iv_head_defult)
                    .setFailureDrawableId(R.mipmap.iv_head_defult)
                    .setUseMemCache(true)
                    .setCircular(true)
                    .setIgnoreGif(true)
                    .build();
            x.image().bind(viewHolder.item_home_3_horizontal_head_iv, dataEntry.getHeadpic(), imageOptions);
        }catch (Exception e){
            // If building the options or starting the load throws, the card gets the default head
            // image instead of the previous entry's picture.
            viewHolder.item_home_3_horizontal_head_iv.setImageResource(R.mipmap.iv_head_defult);
        }
        // Name and work are written when TextTools.isNull returns true and cleared otherwise, so
        // recycled holders never keep old text.
        if (TextTools.isNull(dataEntry.getName())){
            viewHolder.item_home_3_horizontal_name_tv.setText(dataEntry.getName());
        }else {
            viewHolder.item_home_3_horizontal_name_tv.setText("");
        }
        if (TextTools.isNull(dataEntry.getWork())){
            viewHolder.item_home_3_horizontal_company_tv.setText(dataEntry.getWork());
        }else {
            viewHolder.item_home_3_horizontal_company_tv.setText("");
        }

        // The level string picks the badge. "0" and any unlisted value hide it, while "V" and "V1"
        // to "V5" show it with the matching image. A level for which TextTools.isNull returns
        // false also hides it. For example, "V3" makes the badge visible and sets the v3 image,
        // while "V6" falls to the default case and hides it.
        if (TextTools.isNull(dataEntry.getLevel())){
            switch (dataEntry.getLevel()){
                case "0":
                    // Visibility is changed only when it differs from the target. Every case sets
                    // it, so a recycled holder does not keep the badge state of its previous
                    // entry.
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.GONE);
                    }
                    break;
                case "V":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    // The image is set in each visible case because a recycled holder may still
                    // show another level's badge.
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v);
                    break;
                case "V1":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v1);
                    break;
                case "V2":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v2);
                    break;
                case "V3":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v3);
                    break;
                case "V4":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v4);
                    break;
                case "V5":
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.GONE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                    }
                    viewHolder.item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v5);
                    break;
                default:
                    if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE){
                        viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.GONE);
                    }
                    break;
            }
        }else {
            if (viewHolder.item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE){
                viewHolder.item_home_3_horizontal_v_tv.setVisibility(View.GONE);
            }
        }

        // The click handler is only wired if a listener was set before this bind. Cards bound
        // earlier get none until they are bound again.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the bound position reduced modulo the current list size, e.g. 7 with
                    // 5 entries gives 2, together with the card view and the entry captured at
                    // bind time.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView,dataEntry, posititon%mDatas.size());
                }
            });

        }
    }
}
