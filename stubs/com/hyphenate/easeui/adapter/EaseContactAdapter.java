// Stand-in for the app's modified EaseUI EaseContactAdapter (com.hyphenate.easeui.adapter): the
// contact list adapter, with an optional header row. Rows at adapter positions >= headViewSize show
// the contacts; getItem(i) answers the i-th contact, so callers subtract headViewSize from a list
// position, as the app does.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike EaseUI's own EaseContactAdapter, which extends ArrayAdapter and implements
 * SectionIndexer, this stub is a plain BaseAdapter, so it offers no name filter or section index,
 * and its rows show no avatar.
 */
public class EaseContactAdapter extends BaseAdapter {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_USER = 1;

    /** Number of header rows before the contacts (0 or 1). */
    public int headViewSize = 0;
    public boolean isAddHead = false;

    private final Context context;
    private final int rowLayoutRes;
    private View headView;
    private List<EaseUser> data = new ArrayList<EaseUser>();

    /**
     * @param rowLayoutRes a row layout whose android.R.id.text1 shows the name, or 0 for the
     *                     built-in row (initial-letter section + name)
     */
    public EaseContactAdapter(Context context, int rowLayoutRes) {
        this.context = context;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void addHeadView(View view) {
        headView = view;
        isAddHead = view != null;
        headViewSize = isAddHead ? 1 : 0;
        notifyDataSetChanged();
    }

    public void removeHeadView() {
        headView = null;
        isAddHead = false;
        headViewSize = 0;
        notifyDataSetChanged();
    }

    public void setData(List<EaseUser> users) {
        data = users == null ? new ArrayList<EaseUser>() : new ArrayList<EaseUser>(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size() + headViewSize;
    }

    /** The contact at index {@code position} of the data (header rows not counted). */
    @Override
    public EaseUser getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headViewSize ? TYPE_HEAD : TYPE_USER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return headViewSize == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= headViewSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < headViewSize) {
            return headView;
        }
        int index = position - headViewSize;
        EaseUser user = data.get(index);
        String name = user.getUsername() != null ? user.getUsername() : user.getUserHXId();
        if (rowLayoutRes != 0) {
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
            TextView nameView = (TextView) row.findViewById(android.R.id.text1);
            if (nameView != null) {
                nameView.setText(name);
            }
            return row;
        }
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        String letter = user.getInitialLetter();
        String previous = index > 0 ? data.get(index - 1).getInitialLetter() : null;
        if (letter != null && !letter.isEmpty() && !letter.equals(previous)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(letter);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        holder.name.setText(name);
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout root;
        final TextView header;
        final TextView name;

        RowHolder(Context context) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            header = new TextView(context);
            header.setPadding(pad, pad / 2, pad, pad / 2);
            header.setBackgroundColor(0xffeeeeee);
            name = new TextView(context);
            name.setPadding(pad, pad, pad, pad);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
