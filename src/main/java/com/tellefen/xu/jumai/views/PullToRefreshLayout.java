package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pull-down refresh / pull-up load-more container around one Pullable child (PullableListView,
 * PullableGridView). Pulling down far enough while the child is at its top calls onRefresh;
 * pulling up far enough at its end calls onLoadMore. The caller ends the state with
 * refreshFinish / loadmoreFinish: 0 = succeeded, 1 = failed, anything else closes at once.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;
    private static final long RESULT_SHOW_MS = 500;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mTrigger;
    private OnRefreshListener mListener;
    private boolean mCanPullDown = true;
    private boolean mCanPullUp = true;
    private int mState = INIT;
    /** Current pull distance: above 0 pulled down, below 0 pulled up. */
    private float mOffset;
    private float mDownY;
    private float mLastY;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int mDrag;

    private final Runnable mBackToInit = new Runnable() {
        @Override
        public void run() {
            mState = INIT;
            setOffset(0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * dp);
        mHeader = makeIndicator(context);
        mFooter = makeIndicator(context);
        addView(mHeader);
        addView(mFooter);
    }

    private TextView makeIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Switches pull-down refresh and pull-up load-more on or off. */
    public void setPullDownUp(boolean canPullDown, boolean canPullUp) {
        mCanPullDown = canPullDown;
        mCanPullUp = canPullUp;
    }

    public void refreshFinish(int result) {
        finish(result, result == SUCCEED ? "刷新成功" : "刷新失败", mHeader);
    }

    public void loadmoreFinish(int result) {
        finish(result, result == SUCCEED ? "加载成功" : "加载失败", mFooter);
    }

    /** Ends the running refresh or load (whichever it is); shows the result briefly for 0 / 1. */
    private void finish(int result, String text, TextView indicator) {
        if (mState != REFRESHING && mState != LOADING) {
            return;
        }
        removeCallbacks(mBackToInit);
        if (result == SUCCEED || result == FAIL) {
            mState = DONE;
            indicator.setText(text);
            postDelayed(mBackToInit, RESULT_SHOW_MS);
        } else {
            mBackToInit.run();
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

    private boolean canPullDown() {
        View c = content();
        if (!mCanPullDown || c == null) {
            return false;
        }
        return c instanceof Pullable ? ((Pullable) c).canPullDown() : !c.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View c = content();
        if (!mCanPullUp || c == null) {
            return false;
        }
        return c instanceof Pullable ? ((Pullable) c).canPullUp() : !c.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDrag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev.getY());
            default:
                return false;
        }
    }

    private boolean startDragIfPulled(float y) {
        if (mState != INIT) {
            return false;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && canPullDown()) {
            mDrag = 1;
        } else if (dy < -mTouchSlop && canPullUp()) {
            mDrag = -1;
        }
        if (mDrag != 0) {
            mLastY = y;
            removeCallbacks(mBackToInit);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0 && !startDragIfPulled(ev.getY())) {
                    return true;
                }
                float offset = mOffset + (ev.getY() - mLastY) / 2f;
                mLastY = ev.getY();
                setOffset(mDrag > 0 ? Math.max(0, offset) : Math.min(0, offset));
                boolean far = Math.abs(mOffset) >= mTrigger;
                if (mDrag > 0) {
                    mHeader.setText(far ? "释放立即刷新" : "下拉刷新");
                } else {
                    mFooter.setText(far ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        int drag = mDrag;
        mDrag = 0;
        if (drag > 0 && mOffset >= mTrigger) {
            mState = REFRESHING;
            mHeader.setText("正在刷新...");
            setOffset(mTrigger);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (drag < 0 && -mOffset >= mTrigger) {
            mState = LOADING;
            mFooter.setText("正在加载...");
            setOffset(-mTrigger);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else if (drag != 0) {
            setOffset(0);
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        layoutChildren(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int trigger = MeasureSpec.makeMeasureSpec(mTrigger, MeasureSpec.EXACTLY);
        View c = content();
        if (c != null) {
            c.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        mHeader.measure(exactW, trigger);
        mFooter.measure(exactW, trigger);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int w, int h) {
        int off = (int) mOffset;
        View c = content();
        if (c != null) {
            c.layout(0, off, w, off + h);
        }
        mHeader.layout(0, off - mTrigger, w, off);
        mFooter.layout(0, off + h, w, off + h + mTrigger);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
