package com.tellefen.xu.jumai.tools;

import org.xutils.common.Callback;

import java.io.File;

/**
 * Callback of a file download (Xutils.DownLoad). It logs the progress and the outcome; callers
 * subclass it and override onSuccess(File) (calling super) to use the saved file.
 */
public class DownloadCallback implements Callback.ProgressCallback<File> {

    @Override
    public void onWaiting() {
        LogUtils.i("@@@@   download waiting");
    }

    @Override
    public void onStarted() {
        LogUtils.i("@@@@   download started");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        LogUtils.i("@@@@   download " + current + "/" + total + (isDownloading ? " (downloading)" : " (uploading)"));
    }

    @Override
    public void onSuccess(File result) {
        LogUtils.i("@@@@   download saved to " + (result == null ? null : result.getPath()));
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.i("@@@@   download error=" + ex + "   isOnCallback=" + isOnCallback);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogUtils.i("@@@@   download cancelled=" + (cex == null ? null : cex.getMessage()));
    }

    @Override
    public void onFinished() {
        LogUtils.i("@@@@   download finished");
    }
}
