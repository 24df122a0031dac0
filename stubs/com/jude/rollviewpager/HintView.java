/*
 * Stand-in for RollViewPager's page hint (com.jude.rollviewpager.HintView, a library no registry
 * serves), written from the app's callers: RollPagerView tells it the page count once and the
 * current page on every change.
 */
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
