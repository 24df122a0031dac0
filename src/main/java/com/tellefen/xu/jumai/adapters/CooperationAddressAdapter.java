/*
 * Shows a list of cooperation venues, one row per CooperationAddressDTO, and lets the user mark a
 * single row as chosen. The data list and positionChoose are shared between binding and the click
 * handler; positionChoose holds the index of the last tapped row, or -1 for none. A tap flips the
 * entry's isChoose flag, clears the flag on the previously tapped entry, records the new index and
 * redraws every row. Binding then shows the checked icon only on the row at positionChoose, and
 * only if that row's flag is set. setData replaces the list and resets the choice, while addData
 * appends rows without touching the choice.
 */
package com.tellefen.xu.jumai.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.CooperationAddressDTO;

import java.util.ArrayList;
import java.util.List;

public class CooperationAddressAdapter extends RecyclerView.Adapter<CooperationAddressAdapter.ViewHolder> {

    /**
     * Starts empty. After setData it is the caller's own list object, so a later addData appends
     * into that caller's list.
     */
    private List<CooperationAddressDTO> list;
    private int positionChoose;
    private MyItemClickListener myItemClickListener;

    public CooperationAddressAdapter() {
        list = new ArrayList<>();
        positionChoose = -1;
    }

    /**
     * A null list is ignored and leaves the current rows and choice in place. Otherwise the
     * reference is stored as given and the choice is reset to -1, because an old index could point
     * to a different venue or lie past the end of the new list.
     */
    public void setData(List<CooperationAddressDTO> newList) {
        if (newList != null) {
            list = new ArrayList<>();
            list = newList;
            positionChoose = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end, so existing indices and positionChoose still refer to the same venues. A
     * null list is ignored.
     */
    public void addData(List<CooperationAddressDTO> newList) {
        if (newList != null) {
            list.addAll(newList);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cooperation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each text field is either set or cleared with an empty string, so a recycled holder
        // never shows the previous venue's values.
        if (list.get(position).getVenue_name() != null) {
            holder.item_cooperation_name_tv.setText(list.get(position).getVenue_name());
        } else {
            holder.item_cooperation_name_tv.setText("");
        }

        // A cost that is null or exactly "0" counts as free and shows the fixed free label on the
        // free background. Any other string, including an empty one, is shown as given on the
        // charge background.
        if (list.get(position).getVenue_cost() != null && !"0".equals(list.get(position).getVenue_cost())) {
            holder.item_cooperation_charge_tv.setText(list.get(position).getVenue_cost());
            holder.item_cooperation_charge_tv.setBackgroundResource(R.drawable.bg_cooperation_charge);
        } else {
            holder.item_cooperation_charge_tv.setText("免费");
            holder.item_cooperation_charge_tv.setBackgroundResource(R.drawable.bg_cooperation_free);
        }

        if (list.get(position).getVenue_num() != null) {
            holder.item_cooperation_num_tv.setText(list.get(position).getVenue_num());
        } else {
            holder.item_cooperation_num_tv.setText("");
        }

        if (list.get(position).getVenue_tel() != null) {
            holder.item_cooperation_tel_tv.setText(list.get(position).getVenue_tel());
        } else {
            holder.item_cooperation_tel_tv.setText("");
        }

        if (list.get(position).getVenue_type() != null) {
            holder.item_cooperation_type_tv.setText(list.get(position).getVenue_type());
        } else {
            holder.item_cooperation_type_tv.setText("");
        }

        if (list.get(position).getVenue_address() != null) {
            holder.item_cooperation_address_tv.setText(list.get(position).getVenue_address());
        } else {
            holder.item_cooperation_address_tv.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with nothing chosen, tapping row 2 sets its flag and moves
                // positionChoose to 2. Tapping row 5 then sets row 5's flag, clears row 2's and
                // moves positionChoose to 5. Tapping row 5 again clears its flag, so no row shows
                // as checked.
                if (list.get(position).isChoose()) {
                    list.get(position).setIsChoose(false);
                } else {
                    list.get(position).setIsChoose(true);
                }
                if (positionChoose >= 0 && positionChoose != position) {
                    list.get(positionChoose).setIsChoose(false);
                }
                positionChoose = position;
                // A full refresh is needed because the previously chosen row also has to redraw
                // its icon, not only the tapped one.
                notifyDataSetChanged();
                // myItemClickListener is called without a null check, so setMyOnItemClickListener
                // must be called before any row can be tapped.
                myItemClickListener.onItemClick(v, list.get(position), position);
            }
        });

        // Every branch sets the icon, which resets recycled holders. Only the row at
        // positionChoose can ever show the checked image.
        if (positionChoose == position) {
            if (list.get(position).isChoose()) {
                holder.item_cooperation_choose_iv.setImageResource(R.mipmap.iv_true);
            } else {
                holder.item_cooperation_choose_iv.setImageResource(R.mipmap.iv_false);
            }
        } else {
            holder.item_cooperation_choose_iv.setImageResource(R.mipmap.iv_false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item_cooperation_name_tv;
        public TextView item_cooperation_type_tv;
        public TextView item_cooperation_address_tv;
        public TextView item_cooperation_num_tv;
        public TextView item_cooperation_tel_tv;
        public ImageView item_cooperation_choose_iv;
        public TextView item_cooperation_charge_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            init();
        }

        /**
         * Looks up each child view once per holder, so binding does not search the view tree
         * again.
         */
        private void init() {
            item_cooperation_name_tv = (TextView) itemView.findViewById(R.id.item_cooperation_name_tv);
            item_cooperation_num_tv = (TextView) itemView.findViewById(R.id.item_cooperation_num_tv);
            item_cooperation_type_tv = (TextView) itemView.findViewById(R.id.item_cooperation_type_tv);
            item_cooperation_tel_tv = (TextView) itemView.findViewById(R.id.item_cooperation_tel_tv);
            item_cooperation_address_tv = (TextView) itemView.findViewById(R.id.item_cooperation_address);
            item_cooperation_choose_iv = (ImageView) itemView.findViewById(R.id.item_cooperation_choose_iv);
            item_cooperation_charge_tv = (TextView) itemView.findViewById(R.id.item_cooperation_charge_tv);
        }
    }

    public void setMyOnItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }
}
