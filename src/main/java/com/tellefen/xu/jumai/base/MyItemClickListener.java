/*
 * Generic item-click callback returning the clicked view, its typed item and an int id.
 */
package com.tellefen.xu.jumai.base;

import android.view.View;

public interface MyItemClickListener<T> {
    /**
     * 回掉
     *
     * @param view
     */
    public void onItemClick(View view, T item, int id);

}
