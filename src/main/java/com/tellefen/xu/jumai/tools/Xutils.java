/*
 * Wraps the xUtils x.http() and x.image() entry points with fixed settings. Post and Get send a
 * request with a 60-second connect timeout and forward the string body and the outcome to a
 * HttpCallBack. DownLoad saves a URL to a file path through a shared two-thread executor and
 * reports to a DownloadCallback. ImageView binds a URL to a view. Calls return at once, and
 * results arrive later through the callbacks.
 */
package com.tellefen.xu.jumai.tools;

import android.widget.ImageView;

import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Xutils {

    /**
     * Per request, xUtils fires one of success, error or cancel and then finish, so callFinishBack
     * is the single hook that always runs.
     */
    public interface HttpCallBack {
        void callSuccessBack(String jsonString);

        void callErrorBack();

        void callCancelBack();

        void callFinishBack();
    }

    /**
     * 接口请求
     */
    public static void Post(RequestParams params, final HttpCallBack httpCallBack) {
        // 60000 ms is a 60-second connect limit; the caller's params object is changed in place.
        params.setConnectTimeout(60000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("@@@@   onSuccess  result=" + result);
                // A null body is not forwarded, so in that case the caller receives only
                // callFinishBack.
                if (httpCallBack != null && result != null) {
                    httpCallBack.callSuccessBack(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this Post overload logs failures; the other two call callErrorBack
                // silently.
                LogUtils.i("@@@@   xutils  onError=" + ex.getMessage() + "   " + ex.toString() + "   " + ex.getLocalizedMessage());
                if (httpCallBack != null) {
                    httpCallBack.callErrorBack();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.i("@@@@   onCancelled  cex=" + cex.getMessage());
                if (httpCallBack != null) {
                    httpCallBack.callCancelBack();
                }
            }

            @Override
            public void onFinished() {
                if (httpCallBack != null) {
                    httpCallBack.callFinishBack();
                }
            }
        });
    }

    /**
     * Same callback mapping as the params overload, for a bare URL with no body fields.
     */
    public static void Post(String url, final HttpCallBack httpCallBack) {

        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(60000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (httpCallBack != null && result != null) {
                    httpCallBack.callSuccessBack(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (httpCallBack != null) {
                    httpCallBack.callErrorBack();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (httpCallBack != null) {
                    httpCallBack.callCancelBack();
                }
            }

            @Override
            public void onFinished() {
                if (httpCallBack != null) {
                    httpCallBack.callFinishBack();
                }
            }
        });
    }

    /**
     * GET counterpart of Post(String, HttpCallBack), with the same timeout and callback mapping.
     */
    public static void Get(String url, final HttpCallBack httpCallBack) {

        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(60000);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (httpCallBack != null && result != null) {
                    httpCallBack.callSuccessBack(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (httpCallBack != null) {
                    httpCallBack.callErrorBack();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (httpCallBack != null) {
                    httpCallBack.callCancelBack();
                }
            }

            @Override
            public void onFinished() {
                if (httpCallBack != null) {
                    httpCallBack.callFinishBack();
                }
            }
        });
    }

    /**
     * Shared by both DownLoad overloads, so at most two downloads run at once and later ones wait
     * in its queue.
     */
    private static final Executor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * 加载图片
     */
    public static void ImageView(ImageView imageView, String url, ImageOptions imageOptions) {
        // Loading happens asynchronously inside xUtils, and the view is filled with the given
        // options applied.
        x.image().bind(imageView, url, imageOptions);
    }

    /**
     * 下载
     */
    public static void DownLoad(String imageUrl, String imageFile) {
        // All downloads share one two-thread executor, so repeated calls do not create new
        // thread pools.
        Executor executor = DOWNLOAD_EXECUTOR;
        RequestParams params = new RequestParams(imageUrl);
        params.isAutoResume();
        params.isAutoRename();
        // The download is written to exactly this path, which the caller must choose.
        params.setSaveFilePath(imageFile);
        params.setExecutor(executor);
        params.setCancelFast(true);

        x.http().get(params, new DownloadCallback());
    }


    /**
     * Same request setup as the overload above, but the caller's callback receives the saved File;
     * UpDate uses this to verify and install the APK.
     */
    public static void DownLoad(String imageUrl, String imageFile, DownloadCallback downloadCallback) {
        Executor executor = DOWNLOAD_EXECUTOR;
        RequestParams params = new RequestParams(imageUrl);
        params.isAutoResume();
        params.isAutoRename();
        params.setSaveFilePath(imageFile);
        params.setExecutor(executor);
        params.setCancelFast(true);

        x.http().get(params, downloadCallback);
    }

}
