package com.tellefen.xu.jumai.tools.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.AbsListView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

/**
 * The library's pull-to-refresh / load-more layout (cn.bingoogolapple.refreshlayout), with a delegate
 * type whose callbacks get this class, and with loading more gated by
 * BGAStickinessRefreshViewHolder.setmIsLoadingMoreEnabled.
 */
public class BGARefreshLayout extends cn.bingoogolapple.refreshlayout.BGARefreshLayout {
    private BGARefreshViewHolder mHolder;

    public BGARefreshLayout(Context context) {
        super(context);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the library's callbacks on to the delegate with this layout as the argument.
     */
    public void setDelegate(final BGARefreshLayoutDelegate delegate) {
        if (delegate == null) {
            super.setDelegate(null);
            return;
        }
        super.setDelegate(new cn.bingoogolapple.refreshlayout.BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(cn.bingoogolapple.refreshlayout.BGARefreshLayout layout) {
                delegate.onBGARefreshLayoutBeginRefreshing(BGARefreshLayout.this);
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(cn.bingoogolapple.refreshlayout.BGARefreshLayout layout) {
                return isLoadingMoreEnabled() && delegate.onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout.this);
            }
        });
    }

    @Override
    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mHolder = refreshViewHolder;
        super.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public boolean shouldHandleAbsListViewLoadingMore(AbsListView absListView) {
        return isLoadingMoreEnabled() && super.shouldHandleAbsListViewLoadingMore(absListView);
    }

    @Override
    public boolean shouldHandleRecyclerViewLoadingMore(RecyclerView recyclerView) {
        return isLoadingMoreEnabled() && super.shouldHandleRecyclerViewLoadingMore(recyclerView);
    }

    private boolean isLoadingMoreEnabled() {
        return !(mHolder instanceof BGAStickinessRefreshViewHolder)
                || ((BGAStickinessRefreshViewHolder) mHolder).isLoadingMoreEnabled();
    }

    public interface BGARefreshLayoutDelegate {
        /**
         * Pulled down far enough (or beginRefreshing() was called): load the first page, then endRefreshing().
         */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * Reached the end of the list: return true when a load was started (then endLoadingMore()), false otherwise.
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
