/*
 * Supplies a ViewPager with pages taken from a list whose elements are cast to Fragment, and the
 * page count is the list size.
 */
package com.tellefen.xu.jumai.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
	List<?> pagerItemList_01;

	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyViewPagerAdapter(FragmentManager fm, List<?> pagerItemList) {
		super(fm);
		pagerItemList_01 = pagerItemList;
	}
	
	@Override
	public int getCount() {
		return pagerItemList_01.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// A position past the end of the list falls back to the first fragment instead of
		// throwing.
		if (position < pagerItemList_01.size()) {
			fragment = (Fragment) pagerItemList_01.get(position);
		} else {
			fragment = (Fragment) pagerItemList_01.get(0);
		}

		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
