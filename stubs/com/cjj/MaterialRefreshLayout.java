/*
 * Stand-in for MaterialRefreshLayout (com.cjj.MaterialRefreshLayout, a library no registry serves),
 * written from the app's callers: a container around one list (RecyclerView / ListView) that calls
 * onRefresh when pulled down at the top and onRefreshLoadMore when pulled up at the end, showing a
 * progress indicator until finishRefresh / finishRefreshLoadMore / finishRefreshing.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private final int mTrigger;
    private MaterialRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mDrag;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (70 * dp);
        int size = (int) (36 * dp);
        mHeader = new ProgressBar(context);
        mFooter = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        addView(mHeader, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(mFooter, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
        mFooter.setVisibility(GONE);
    }

    /** Stops whichever indicator is running. */
    public void finishRefreshing() {
        finishRefresh();
        finishRefreshLoadMore();
        if (mListener != null) {
            mListener.onfinish();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keep the indicators drawn above the list.
        mHeader.bringToFront();
        mFooter.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return false;
        }
    }

    private boolean startDrag(float y) {
        View c = content();
        if (c == null || mRefreshing || mLoadingMore) {
            return false;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && !c.canScrollVertically(-1)) {
            mDrag = 1;
        } else if (dy < -mTouchSlop && !c.canScrollVertically(1)) {
            mDrag = -1;
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View c = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0 && !startDrag(ev.getY())) {
                    return true;
                }
                float pull = (ev.getY() - mDownY) / 2f;
                if (c != null) {
                    c.setTranslationY(mDrag > 0 ? Math.max(0, pull) : Math.min(0, pull));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = c != null ? c.getTranslationY() : 0;
                if (c != null) {
                    c.animate().translationY(0).setDuration(200).start();
                }
                int drag = mDrag;
                mDrag = 0;
                if (drag > 0 && moved >= mTrigger) {
                    mRefreshing = true;
                    mHeader.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (drag < 0 && -moved >= mTrigger) {
                    mLoadingMore = true;
                    mFooter.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onRefreshLoadMore(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
