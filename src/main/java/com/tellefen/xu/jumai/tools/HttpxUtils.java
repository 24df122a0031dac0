/*
 * Wraps the xUtils HttpUtils client to send POST and GET requests and to download files, and
 * passes each outcome to a single HttpCallBack listener. Set the listener with setHttpCallBack
 * before calling a request method. Every success and failure handler calls that listener directly,
 * so a request that completes before one is set has nowhere to report. Each request builds its own
 * HttpUtils, and all three methods share only the listener field.
 */
package com.tellefen.xu.jumai.tools;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpxUtils {
    /**
     * The one listener shared by all three request methods. A later setHttpCallBack replaces it
     * for any request still in flight.
     */
    private HttpCallBack httpCallBack;

    /**
     * 发送post请求，获取网络数据
     * @param requestParams
     * @param url
     */
    public void httpPost(RequestParams requestParams, String url) {
        // A new client is made per call, so no settings or state carry over between requests.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,url,
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {


                        Log.i("@@@@","   获取成功    result="+responseInfo.result);
                        httpCallBack.callSuccessBack(responseInfo.result);

                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failure is logged with the library's exception code before the
                        // listener is told. The listener itself gets no error details.
                        Log.i("@@@@","   获取失败    msg="+msg+"  error="+error.getMessage()+"  code="+error.getExceptionCode());
                        httpCallBack.callFailureBack();

                    }
                });
    }

    /**
     * 发送get请求，获取网络数据
     * @param url
     */
    public void httpGet(String url){

        HttpUtils httpUtils=new HttpUtils();
        // This overload sends no request parameters, so any query must already be in the url.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                httpCallBack.callFailureBack();

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The response body is passed on as the string the library produced.
                httpCallBack.callSuccessBack(arg0.result);


            }
        });



    }

    /**
     * 下载网络文件
     * @param url
     * @param target
     */
    public void httpDownLoad(String url,String target){
        // On success the listener gets the downloaded File's path as a string, not its contents.
        HttpUtils httpUtils=new HttpUtils();
        //执行下载操作
		/*
		 * 参数：
		 *  url:下载文件的网络路径；
		 *  target：下载文件的本地储存路径；
		 *  autoResume:是断点下载，如果中途取消，下次执行本地路径文件不会被删去；
		 *  callback：要顶点下载文件成功、失败、下载中的方法回调；
		 */
        httpUtils.download(url, target, false, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {

                // File.toString returns the path the file was saved to, the same target passed in.
                httpCallBack.callSuccessBack(arg0.result.toString());
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                httpCallBack.callFailureBack();
            }



        });
    }

    /*
	 * 设置接口方法，便于在此类中实现接口方法，在调用回调函数的时候即可执行响应方法；
     */
    public interface HttpCallBack {

        /*
		 * 请求成功时调用的方法；
		 *
		 */
        void callSuccessBack(String str);
        /*
		 * 请求失败时调用的方法；
		 *
		 */
        void callFailureBack();
    }

    /*
	 * 回调接口，便于响应接口中的方法；
	 */
    public void setHttpCallBack(HttpCallBack httpCallBack) {
        // A null argument is ignored and any listener set earlier is kept.
        if (httpCallBack != null) {

            this.httpCallBack = httpCallBack;
        }
    }


}
