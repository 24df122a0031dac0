/*
 * Shows every item of a CommonAdapter as a child view of this LinearLayout, with no view
 * recycling, and reports taps through its own listener interface. setAdapter stores the adapter
 * and rebuilds all children at once through bindView. Each child's click handler captures its own
 * position and item. It forwards them to whatever listener is set when the tap happens, so
 * setOnItemClickListener works whether it is called before or after setAdapter.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.tools.LogUtils;

public class MyLinearLayoutForListView extends LinearLayout{
    private CommonAdapter adapter;

    private OnItemClickListener onItemClickListener;

    public MyLinearLayoutForListView(Context context) {
        super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CommonAdapter adapter) {
        this.adapter = adapter;
        bindView();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call replaces the rows with a full set from the adapter. A null adapter leaves no rows.
     */
    private void bindView() {
        removeAllViews();
        if (adapter == null)
            return;
        LogUtils.i("   MyLinearLayoutForListView   adapter.getCount="+adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView gets no convertView to reuse and no parent, so every row costs a full view,
            // kept for as long as the layout holds it.
            final View v = adapter.getView(i, null, null);
            // The loop index is copied into a final local so the anonymous click handler can
            // capture this row's position; for the third row it reports 2.
            final int tmp = i;
            final Object obj = adapter.getItem(i);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(view, obj, tmp);
                    }
                }
            });
            addView(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(View v, Object item, int position);
    }

}
