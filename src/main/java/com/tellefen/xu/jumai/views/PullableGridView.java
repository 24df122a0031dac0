/*
 * Tells a parent refresh layout when a pull may start. A pull down is allowed only when the grid
 * shows its first item with that item's top at or below the top padding, or when the grid is
 * empty. A pull up is allowed only when the last item is visible and its bottom lies within the
 * bottom padding; an empty grid never allows it.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView child of PullToRefreshLayout: can be pulled down at the top and pulled up at the end.
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        // A child top below the top padding means the first row is partly scrolled off. For
        // example, with padding 10 and a top of 4 the row is 6 px up, so no pull.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The end case mirrors the top: with height 800 and bottom padding 20, the last row must
        // end at or above 780.
        return last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
