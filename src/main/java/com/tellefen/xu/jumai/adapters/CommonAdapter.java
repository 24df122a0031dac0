/*
 * Backs a BaseAdapter with a List that is never null, because the constructor and setmDatas swap
 * null for an empty ArrayList. getView gets a row holder for the one layout from ViewHolder.get
 * and passes it with the item to the subclass's convert. The list given to the constructor or
 * setmDatas is kept itself, not copied.
 */
package com.tellefen.xu.jumai.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tellefen.xu.jumai.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout list adapter: each row is layoutId, filled by convert(helper, item, position).
 * The data setters do not notify; callers call notifyDataSetChanged() themselves.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas != null ? datas : new ArrayList<T>();
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when removeData drops an earlier row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder helper = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    /**
     * Replaces the list.
     */
    public void setmDatas(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * Appends a page (load more).
     */
    public void addDatas(List<T> datas) {
        if (datas == null) {
            return;
        }
        // Guards against appending the list to itself, which would double every row.
        if (datas == mDatas) {
            return;
        }
        // Appends in place to the held list, so a caller that passed its own list sees the new
        // rows there too.
        mDatas.addAll(datas);
    }

    public void removeData(int position) {
        // Out-of-range positions, including -1, are ignored rather than throwing.
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
        }
    }
}
