/*
 * Stand-in for RollPagerView (com.jude.rollviewpager, a library no registry serves), written from
 * the app's callers: a RelativeLayout holding a ViewPager of the adapter's pages and a hint view
 * that is told the page count and the current page. A tap on the pager (no swipe) counts as a
 * click on this view.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Pages change only by swipe or setCurrentItem, because nothing here runs a timer. The library's
 * RollPagerView can roll its pages by itself after a play delay.
 */
public class RollPagerView extends RelativeLayout {
    private final ViewPager mViewPager;
    private final int mTouchSlop;
    private HintView mHintView;
    private float mDownX;
    private float mDownY;
    private boolean mTap;

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position);
                }
            }
        });
    }

    public void setHintView(HintView hintView) {
        if (mHintView instanceof View) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        if (hintView instanceof View) {
            addView((View) hintView);
        }
        initHint();
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        initHint();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item, false);
        if (mHintView != null) {
            mHintView.setCurrent(mViewPager.getCurrentItem());
        }
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    private void initHint() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (mHintView != null && adapter != null) {
            mHintView.initView(adapter.getCount(), Gravity.CENTER);
            mHintView.setCurrent(mViewPager.getCurrentItem());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mTap = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                mTap = false;
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTap && isClickable()) {
            performClick();
        }
        return handled;
    }

    /** Taps are reported from dispatchTouchEvent, so the layout itself does not click again. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isClickable();
    }
}
