package com.tellefen.xu.jumai.tools.refreshlayout;

import android.content.Context;
import android.view.View;

import com.tellefen.xu.jumai.R;

/**
 * The library's stickiness header/footer (cn.bingoogolapple.refreshlayout), plus a switch that
 * turns loading more off and on again after the holder was made ("到底了" when a page comes back empty).
 */
public class BGAStickinessRefreshViewHolder extends cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder {
    private boolean mLoadingMoreEnabled;

    public BGAStickinessRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
        mLoadingMoreEnabled = isLoadingMoreEnabled;
        // The library's header needs an image and a colour; the app's callers set neither.
        setRotateImage(R.mipmap.ic_logo);
        setStickinessColor(R.color.blue);
    }

    /**
     * false: the layout no longer starts loading more and the footer is hidden; true: loading more works again.
     */
    public void setmIsLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled && mLoadMoreFooterView != null) {
            mLoadMoreFooterView.setVisibility(View.GONE);
        }
    }

    public boolean isLoadingMoreEnabled() {
        return mLoadingMoreEnabled;
    }
}
