/*
 * Stand-in for MaterialRefreshLayout's listener (com.cjj.MaterialRefreshListener, a library no
 * registry serves), written from the app's callers: onRefresh must be implemented, onRefreshLoadMore
 * is optional (callers call super.onRefreshLoadMore).
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Pulled down at the top: reload, then call finishRefresh(). */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Pulled up at the end: load the next page, then call finishRefreshLoadMore(). Nothing by default. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /** Told when finishRefreshing() has stopped both indicators. Nothing by default. */
    public void onfinish() {
    }
}
