/*
 * Shows one recommended business's page in a WebView, with a like counter and a message box
 * beneath it, driven by a RecomBussinessDTO passed in the intent extras along with an optional
 * "from" tag. onCreate reads the extras, then initView, initListent and initData run in that
 * order; initData loads the DTO's URL with the stored user's uid, draws the like state, configures
 * the WebView and registers a JsUtil bridge whose callback calls putMessage. Taps on the like and
 * message views post to the server through likeBussines and messageBussiness, each sending the
 * stored uid and pwd. One LoadingDialog field is shared by page loads and all three requests, so
 * any dismiss hides it for every one of them.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;

public class RecomBussinessWebViewActivity extends BaseActivity {

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private WebView recom_bussiness_webview_wv;
    private EditText recom_bussiness_webview_et;
    private TextView recom_bussiness_webview_message_tv;
    private TextView recom_bussiness_webview_like_tv;
    private LoadingDialog loadingDialog;
    private UserInfoDTO userInfoDTO;
    private RecomBussinessDTO recomBussinessDTO;
    /**
     * Stays empty unless the extras carry a DTO, because from is only read inside the check in
     * onCreate; the bundle can also yield null, which is guarded where from is used.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_bussiness_webview);

        // Each step of the chain is checked so that a launch without extras or without the DTO
        // leaves recomBussinessDTO null, which initData, likeBussines and messageBussiness each
        // handle.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("recomBussinessDTO") != null) {
            recomBussinessDTO = (RecomBussinessDTO) getIntent().getExtras().getSerializable("recomBussinessDTO");
            from = getIntent().getExtras().getString("from");
        }

        initView();
        initListent();
        initData();
    }


    private void initView() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        recom_bussiness_webview_wv = (WebView) findViewById(R.id.recom_bussiness_webview_wv);
        recom_bussiness_webview_et = (EditText) findViewById(R.id.recom_bussiness_webview_et);
        recom_bussiness_webview_message_tv = (TextView) findViewById(R.id.recom_bussiness_webview_message_tv);
        recom_bussiness_webview_like_tv = (TextView) findViewById(R.id.recom_bussiness_webview_like_tv);

        // Only a launch tagged "message" focuses the input box and opens the keyboard; from is
        // read in onCreate before initView runs, which this check depends on.
        if(from!=null && from.equals("message")){
            recom_bussiness_webview_et.setFocusable(true);
            recom_bussiness_webview_et.setFocusableInTouchMode(true);
            recom_bussiness_webview_et.requestFocus();
            // The keyboard request is delayed by 998 ms and the task cancels its own timer after
            // running, so it fires once and the timer does not stay alive.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                public void run(){
                    InputMethodManager inputManager = (InputMethodManager)recom_bussiness_webview_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(recom_bussiness_webview_et, 0);
                    timer.cancel();
                }
            }, 998);
        }
    }

    private void initListent() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("详情");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        setOnClick(recom_bussiness_webview_message_tv);
        setOnClick(recom_bussiness_webview_like_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.recom_bussiness_webview_message_tv:
                // The trimmed text is both tested and sent, so input of only spaces sends nothing
                // and surrounding spaces are never posted.
                String message = recom_bussiness_webview_et.getText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    messageBussiness(message);
                }
                break;
            case R.id.recom_bussiness_webview_like_tv:
                likeBussines();
                break;
        }
    }

    private void initData() {
        // Loaded before any request because likeBussines, messageBussiness and putMessage read uid
        // and pwd from this object, and the page address below includes its uid.
        userInfoDTO = SaveTools.getUserInfo(this);
        if (recomBussinessDTO != null) {
            // The uid is appended as a query string, e.g. a DTO URL ending in /detail with uid 42
            // loads .../detail?uid=42.
            recom_bussiness_webview_wv.loadUrl(recomBussinessDTO.getUrl() + "?uid=" + userInfoDTO.getUid());
            if (recomBussinessDTO.getLike_status() != null) {
                // like_status "0" shows the like_2 icon and any other non-null value the like_3
                // icon; a null status also gets like_3, while a missing DTO gets like_2 and a
                // count of 0.
                if (recomBussinessDTO.getLike_status().equals("0")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
                    // The count goes through Integer.parseInt, so a value such as "007" shows as
                    // 7; the leading space sets it apart from the icon and is trimmed off again
                    // before likeBussines parses the label.
                    recom_bussiness_webview_like_tv.setText(" " + String.valueOf(Integer.parseInt(recomBussinessDTO.getLike())));
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
                    recom_bussiness_webview_like_tv.setText(" " + String.valueOf(Integer.parseInt(recomBussinessDTO.getLike())));
                }
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_3);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
                recom_bussiness_webview_like_tv.setText(" " + String.valueOf(Integer.parseInt(recomBussinessDTO.getLike())));
            }
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
            recom_bussiness_webview_like_tv.setText(" 0");
        }
        recom_bussiness_webview_wv.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = recom_bussiness_webview_wv.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.supportMultipleWindows();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The bridge is exposed to the page's scripts under the name JsUtil; whenever JsUtil
        // invokes this callback, the message and id it passes go straight to putMessage.
        JsUtil jsUtil = new JsUtil(this);
        jsUtil.setMessageCallBack(new JsUtil.MessageCallBack() {
            @Override
            public void callBack(String message, String id) {
                putMessage(message, id);
            }
        });
        recom_bussiness_webview_wv.addJavascriptInterface(jsUtil, "JsUtil");

        recom_bussiness_webview_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links on the same host as the DTO's URL stay in the WebView, with hosts
                // compared regardless of case. A link with no host, or any link when there is no
                // DTO, is handed to another app; if no app can take it the exception is dropped,
                // and returning true keeps the WebView from loading it either way.
                String host = recomBussinessDTO != null ? Uri.parse(recomBussinessDTO.getUrl()).getHost() : null;
                if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                // The dialog here is never set back to null, so the same instance is shown again
                // for each navigation and each page start.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(RecomBussinessWebViewActivity.this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(RecomBussinessWebViewActivity.this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Because the dialog is shared, finishing a page load also hides it while a like
                // or message request is still running.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

        //点击下载调用系统浏览器
        recom_bussiness_webview_wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads leave the WebView as an ACTION_VIEW intent for the download URL; the
                // other arguments are ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void likeBussines() {
        // Without a DTO there is no business id to send, so the tap does nothing.
        if (recomBussinessDTO == null) {
            return;
        }
        if (NetWrokCheck.isCheck(RecomBussinessWebViewActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(RecomBussinessWebViewActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://app.shop.example/api5.php/Business/likedForBusiness.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("business_id", recomBussinessDTO.getId());
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    if (s != null) {
                        // Any response that parses, whatever its code, sets the isChannel flags of
                        // RecomBussinessActivity and RecomBussinessSeacherResultActivtiy and shows
                        // the server's message; only code 200 changes the local like state.
                        JsonOneStringObjectDTO likeAndMessageBussinesDTO = JsonUtils.getCode(s);
                        if (likeAndMessageBussinesDTO != null) {
                            RecomBussinessActivity.isChannel = true;
                            RecomBussinessSeacherResultActivtiy.isChannel = true;
                            String like = recom_bussiness_webview_like_tv.getText().toString().trim();
                            // The label is trimmed first because it is written with a leading
                            // space; e.g. " 12" becomes 12.
                            int count = Integer.parseInt(like);
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, likeAndMessageBussinesDTO.getMsg());
                            if (likeAndMessageBussinesDTO.getCode() == 200) {
                                // The toggle follows the DTO's current status: "0" becomes "1"
                                // with the like_3 icon and a count of 12 becomes 13, while any
                                // other status becomes "0" with like_2 and 12 becomes 11. Updating
                                // the DTO makes the next tap toggle the other way.
                                if ("0".equals(recomBussinessDTO.getLike_status())) {
                                    recomBussinessDTO.setLike_status("1");
                                    Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_3);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
                                    recom_bussiness_webview_like_tv.setText(" " + (count + 1));
                                } else {
                                    recomBussinessDTO.setLike_status("0");
                                    Drawable drawable = getResources().getDrawable(R.mipmap.iv_recom_bussiness_item_like_2);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    recom_bussiness_webview_like_tv.setCompoundDrawables(drawable, null, null, null);
                                    recom_bussiness_webview_like_tv.setText(" " + (count - 1));
                                }
                            }
                        } else {
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {

                }

                @Override
                public void callFinishBack() {
                    // The dialog is hidden only here; the cancel and error callbacks do nothing
                    // and show no message.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_network_str));
        }
    }

    private void messageBussiness(String string) {
        if (recomBussinessDTO == null) {
            return;
        }
        if (NetWrokCheck.isCheck(RecomBussinessWebViewActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(RecomBussinessWebViewActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://app.shop.example/api5.php/Business/addMsgForBusiness.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("business_id", recomBussinessDTO.getId());
            params.addBodyParameter("msg", string);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    if (s != null) {
                        JsonOneStringObjectDTO likeAndMessageBussinesDTO = JsonUtils.getCode(s);
                        if (likeAndMessageBussinesDTO != null) {
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, likeAndMessageBussinesDTO.getMsg());
                            // On code 200 the input box is cleared and the page reloaded; on any
                            // other code the typed text stays in place for another try.
                            if (likeAndMessageBussinesDTO.getCode() == 200) {
                                recom_bussiness_webview_et.getText().clear();
                                recom_bussiness_webview_wv.reload();
                            }
                        } else {
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {

                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(RecomBussinessWebViewActivity.this, getResources().getString(R.string.fail_network_str));
        }
    }


    /**
     * Posts msg to the user id supplied by the page's script, along with the stored uid and pwd.
     * Every branch of the from check below builds the same get_add_friend request, so from does
     * not change the endpoint.
     */
    private void putMessage(String msg, String id) {
        boolean isNetWork = NetWrokCheck.isCheck(this);
        if (isNetWork) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params;
            if (TextTools.isNull(from)) {
                switch (from) {
                    case "homeFragment":
                        params = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
                        break;
                    default:
                        params = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
                        break;
                }
            } else {
                params = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
            }
            params.addBodyParameter("touid", id);
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("content", msg);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    // With callFinishBack left empty, each outcome hides the dialog itself:
                    // success here, cancel and error below.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(s)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(s);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(RecomBussinessWebViewActivity.this, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(RecomBussinessWebViewActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(RecomBussinessWebViewActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(RecomBussinessWebViewActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }
}
