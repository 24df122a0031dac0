/*
 * Tells a parent refresh layout when a pull may start, and allows each direction to be switched
 * off. Down and up follow the same scroll-position tests as the grid: the first or last item must
 * be visible and flush with the padding. A disabled direction returns false before any layout
 * state is read. An empty list still allows a pull down but never a pull up.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView child of PullToRefreshLayout: can be pulled down when scrolled to the top and pulled up
 * when scrolled to the end; each direction can be switched off.
 */
public class PullableListView extends ListView implements Pullable {
    /**
     * Both directions start enabled. The setters only change these flags, so a change takes effect
     * on the next canPullDown or canPullUp call.
     */
    private boolean mPullDown = true;
    private boolean mPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsPullDown(boolean enabled) {
        mPullDown = enabled;
    }

    public void setIsPullUp(boolean enabled) {
        mPullUp = enabled;
    }

    @Override
    public boolean canPullDown() {
        // The switch is checked first, so a disabled list refuses a pull even when it is empty.
        if (!mPullDown) {
            return false;
        }
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        // The switch and the empty checks share one early exit, because each of them means no pull
        // up.
        if (!mPullUp || getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
