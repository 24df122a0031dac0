/*
 * Lists top-level industries, each row showing its name above a FlowLayout of its child industries
 * as tappable text items. setData swaps in the list, and onBindViewHolder fills each row, handing
 * the children to setInductryTwo. setInductryTwo rebuilds the FlowLayout and, on a tap, opens
 * HomeAllActivity with the tapped child IndustryDTO under "industryDTO".
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeAllActivity;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.IndustryOneDTO;
import com.tellefen.xu.jumai.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AllIndustryAdapter extends RecyclerView.Adapter<AllIndustryAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so no rows show until setData is called with a non-null list; a null list is
     * ignored.
     */
    private List<IndustryOneDTO> list = new ArrayList<>();

    public AllIndustryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<IndustryOneDTO> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_inductry, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null name still writes empty text, so a recycled row does not show the previous
        // industry's name.
        if (list.get(position).getIndustry_name() != null) {
            holder.item_all_inductry_one_tv.setText(list.get(position).getIndustry_name());
        } else {
            holder.item_all_inductry_one_tv.setText("");
        }
        // The FlowLayout is shown and rebuilt only when there is at least one child; with a null
        // or empty child list it is hidden. The visibility checks only skip the call when the
        // state already matches.
        if (list.get(position).getChild() != null && list.get(position).getChild().size() > 0) {
            if (!holder.item_all_inductry_two_fl.isShown()) {
                holder.item_all_inductry_two_fl.setVisibility(View.VISIBLE);
            }
            setInductryTwo(holder.item_all_inductry_two_fl, list.get(position).getChild());
        } else {
            if (holder.item_all_inductry_two_fl.getVisibility() != View.GONE) {
                holder.item_all_inductry_two_fl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_all_inductry_one_tv;
        public FlowLayout item_all_inductry_two_fl;

        public ViewHolder(View itemView) {
            super(itemView);
            item_all_inductry_one_tv = (TextView) itemView.findViewById(R.id.item_all_inductry_one_tv);
            item_all_inductry_two_fl = (FlowLayout) itemView.findViewById(R.id.item_all_inductry_two_fl);
        }
    }

    /**
     * Runs on each bind of a row with children, so it first removes all existing items. Without
     * that, a recycled FlowLayout would keep the previous row's items and add the new ones after
     * them.
     */
    void setInductryTwo(FlowLayout flowLayout, List<IndustryDTO> list) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        flowLayout.removeAllViews();
        for (final IndustryDTO industryDTO : list) {
            // Inflated against the FlowLayout so it gets that parent's layout params, but not
            // attached. addView attaches it just below.
            final TextView item_tv = (TextView) mInflater.inflate(R.layout.item_all_industry_text, flowLayout, false);
            if (industryDTO.getName() != null) {
                item_tv.setText(industryDTO.getName());
            }
            flowLayout.addView(item_tv);
            item_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomeAllActivity.class);
                    intent.putExtra("industryDTO", industryDTO);
                    context.startActivity(intent);
                }
            });
            // Returning false leaves the touch unconsumed, so the click listener set above still
            // fires.
            item_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

}
