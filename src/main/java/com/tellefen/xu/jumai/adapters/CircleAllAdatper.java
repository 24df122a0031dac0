/*
 * Lists circles with a rounded logo, title and description, and opens CircleInfoActivity for the
 * tapped circle. setData replaces the list object, addData appends to it for paging, and
 * onBindViewHolder fills each row and sets its click listener.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.tools.TextTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleAllAdatper extends RecyclerView.Adapter<CircleAllAdatper.ViewHolder> {
    private Context context;
    /**
     * Starts empty. After setData it is the caller's own list object, so addData also appends into
     * the caller's list.
     */
    private List<CircleDTO> circleDTOs = new ArrayList<>();

    public CircleAllAdatper(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and leaves the current rows unchanged.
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_all, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A non-null logo URL is loaded with a corner radius of 10 and the product placeholder
        // while loading or on failure. A null URL, or an exception while starting the load, shows
        // the placeholder directly.
        if (circleDTOs.get(position).getCircle_logo() != null) {
            try {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult)
                        .setUseMemCache(true)
                        .setRadius(10)
                        .setIgnoreGif(true).build();
                x.image().bind(holder.item_circle_recom_recycler_iv, circleDTOs.get(position).getCircle_logo(), imageOptions);
            } catch (Exception e) {
                holder.item_circle_recom_recycler_iv.setImageResource(R.mipmap.iv_product_defult);
            }
        } else {
            holder.item_circle_recom_recycler_iv.setImageResource(R.mipmap.iv_product_defult);
        }
        // Title and description are set on the branch where TextTools.isNull returns true and
        // cleared to empty text otherwise, so a recycled row never keeps an earlier circle's text.
        if (TextTools.isNull(circleDTOs.get(position).getTitle())) {
            holder.item_circle_recom_recycler_name_tv.setText(circleDTOs.get(position).getTitle());
        } else {
            holder.item_circle_recom_recycler_name_tv.setText("");
        }
        if (TextTools.isNull(circleDTOs.get(position).getDescription())) {
            holder.item_circle_recom_recycler_describe_tv.setText(circleDTOs.get(position).getDescription());
        } else {
            holder.item_circle_recom_recycler_describe_tv.setText("");
        }
        // Set on every bind to replace the listener from the holder's previous row. The position
        // captured here is read when the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CircleInfoActivity.class);
                Bundle bundle = new Bundle();
                // The DTO goes into the bundle under the key "circleDTO". The cast succeeds only
                // if CircleDTO implements Serializable.
                bundle.putSerializable("circleDTO", (Serializable) circleDTOs.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return circleDTOs.size();
    }


    /**
     * Finds the logo, title and description views once per inflated layout, so binding does not
     * search the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_circle_recom_recycler_iv;
        private TextView item_circle_recom_recycler_name_tv;
        private TextView item_circle_recom_recycler_describe_tv;

        public ViewHolder(final View itemView) {
            super(itemView);

            item_circle_recom_recycler_iv = (ImageView) itemView.findViewById(R.id.item_circle_recom_recycler_iv);
            item_circle_recom_recycler_name_tv = (TextView) itemView.findViewById(R.id.item_circle_recom_recycler_name_tv);
            item_circle_recom_recycler_describe_tv = (TextView) itemView.findViewById(R.id.item_circle_recom_recycler_describe_tv);
        }
    }
}
