/*
 * Stand-in for BGASwipeItemLayout (cn.bingoogolapple.swipeitemlayout, a library no registry serves),
 * written from the app's callers: a list row with exactly two children, child 0 the action buttons
 * underneath (right-aligned), child 1 the content on top. Dragging the content left opens the row to
 * show the buttons; it reports start-open, open and close to its delegate. While the row is closed a
 * tap or long press is passed to the enclosing list as an item click / long click; a tap on an open
 * row closes it.
 */
package cn.bingoogolapple.swipeitemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class BGASwipeItemLayout extends FrameLayout {
    private static final long ANIM_MS = 200;
    private final int mTouchSlop;
    private BGASwipeItemLayoutDelegate mDelegate;
    private boolean mOpened;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mLongPressed;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            performListItemClick(true);
        }
    };

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public boolean isOpened() {
        return mOpened;
    }

    private View bottomView() {
        return getChildAt(0);
    }

    private View topView() {
        return getChildAt(1);
    }

    /** How far the content moves left when open: the width of the buttons underneath. */
    private float openWidth() {
        return bottomView() != null ? bottomView().getWidth() : 0;
    }

    private float offset() {
        return topView() != null ? -topView().getTranslationX() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = bottomView();
        if (b != null) {
            int w = right - left;
            b.layout(w - b.getMeasuredWidth(), 0, w, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return false;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = offset();
        mDragging = false;
        mLongPressed = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            removeCallbacks(mLongPress);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (!mOpened && dx < 0 && mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutStartOpen(this);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (!mOpened) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop && !mDragging) {
                    removeCallbacks(mLongPress);
                }
                if (checkDrag(ev) && topView() != null) {
                    float off = Math.max(0, Math.min(openWidth(), mStartOffset - (ev.getX() - mDownX)));
                    topView().setTranslationX(-off);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    mDragging = false;
                    if (offset() > openWidth() / 2) {
                        openWithAnim();
                    } else {
                        closeWithAnim();
                    }
                } else if (mOpened) {
                    closeWithAnim();
                } else if (!mLongPressed) {
                    performListItemClick(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    mDragging = false;
                    if (mOpened) {
                        openWithAnim();
                    } else {
                        closeWithAnim();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Passes a tap (or long press) on the closed row to the list it sits in. */
    private void performListItemClick(boolean longClick) {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView)) {
            if (!longClick) {
                performClick();
            }
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        if (position == AdapterView.INVALID_POSITION) {
            return;
        }
        long id = list.getAdapter() != null ? list.getAdapter().getItemId(position) : position;
        if (!longClick) {
            list.performItemClick(row, position, id);
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        }
    }

    public void openWithAnim() {
        slideTo(openWidth(), true);
    }

    public void closeWithAnim() {
        slideTo(0, true);
    }

    public void open() {
        slideTo(openWidth(), false);
    }

    /** Closes at once; the delegate hears of it on the next loop turn. */
    public void close() {
        slideTo(0, false);
    }

    private void slideTo(final float offset, boolean anim) {
        View top = topView();
        if (top == null) {
            return;
        }
        final boolean open = offset > 0;
        Runnable end = new Runnable() {
            @Override
            public void run() {
                boolean changed = mOpened != open;
                mOpened = open;
                if (changed && mDelegate != null) {
                    if (open) {
                        mDelegate.onBGASwipeItemLayoutOpened(BGASwipeItemLayout.this);
                    } else {
                        mDelegate.onBGASwipeItemLayoutClosed(BGASwipeItemLayout.this);
                    }
                }
            }
        };
        top.animate().cancel();
        if (anim) {
            top.animate().translationX(-offset).setDuration(ANIM_MS).withEndAction(end).start();
        } else {
            top.setTranslationX(-offset);
            post(end);
        }
    }

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }
}
