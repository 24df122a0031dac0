/*
 * Adapter-like contract giving an item count, plus a view and an item for each position.
 */
package com.tellefen.xu.jumai.base;

import android.view.View;

public interface MyLinearLayoutInterface {

	public int getCount();
	public View getView(int postion);
	public Object  getItem(int position);

}
