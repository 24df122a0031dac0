/*
 * Shows a recommended-business page in a WebView and lets the user either publish it directly or
 * pay for it first, depending on the "isFree" extra. onCreate reads the business, the free flag
 * and the amount from the intent, then wires views, listeners and the page in that order. The
 * bottom button calls sendBussiness when free, or slides up the pay panel, whose confirm button
 * calls goPay. goPay starts the WeChat or Alipay SDK flow; the outcome comes back as a broadcast
 * that Receiver turns into a PayResultDialog. The loading dialog is one shared instance used by
 * page loads and by both requests.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.alipay.ALiPay;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.ALiPayDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.bean.WXPayDTO;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PayResultDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.tellefen.xu.jumai.wxapi.WXPay;

import org.xutils.http.RequestParams;

/**
 * 描述: 推荐业务详细预览
 */

public class RecomBussinessPreviewWebViewActivity  extends BaseActivity{
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private TextView recom_bussiness_preview_webview_bottom_tv;
    private WebView recom_bussiness_preview_webview_wv;
    private LoadingDialog loadingDialog;
    /**
     * Read from SaveTools in initData; its uid goes into the page URL and its uid/pwd into both
     * POST requests.
     */
    private UserInfoDTO userInfoDTO;//用户信息
    /**
     * Taken from the "recomBussinessDTO" extra; supplies the page URL and the business id sent to
     * the server.
     */
    private RecomBussinessDTO recomBussinessDTO;//推荐业务信息
    /**
     * Decides the bottom button's label and whether it publishes directly or opens the pay panel;
     * the intent extra defaults to true, so a missing extra means free.
     */
    private boolean isFree = true;//是否免费

    private RelativeLayout dialog_recom_bussiness_preview_webview_pay_rl;//支付
    private TextView dialog_recom_bussiness_preview_webview_pay_money_tv;//支付金额
    private RelativeLayout dialog_recom_bussiness_preview_webview_wx_pay_rl;//微信支付容器
    private ImageView dialog_recom_bussiness_preview_webview_wx_pay_iv;//微信支付框
    private RelativeLayout dialog_recom_bussiness_preview_webview_ali_pay_rl;//支付宝支付容器
    private ImageView dialog_recom_bussiness_preview_webview_ali_pay_iv;//支付宝支付选择
    private TextView dialog_recom_bussiness_preview_webview_pay_bottom_tv;//支付

    /**
     * Registered in initView and unregistered in onDestroy; the two must stay paired or the system
     * reports a leaked receiver.
     */
    private Receiver receiver;//支付结果监听器

    /**
     * Changed only by the two payment rows in onClick; the value is sent to the server and also
     * selects which response parser goPay uses.
     */
    private String pay_type = "wxpay";//支付类型 alipay--支付宝 wxpay--微信支付

    /**
     * Copied as-is from the "cost_money" extra; shown on the pay panel and posted unchanged by
     * both requests.
     */
    private String cost_money = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_bussiness_preview_webview);
        // getExtras() must be non-null, so this screen can only be started with an intent that
        // carries these extras.
        recomBussinessDTO = (RecomBussinessDTO) getIntent().getExtras().getSerializable("recomBussinessDTO");
        isFree = getIntent().getExtras().getBoolean("isFree",true);
        cost_money = getIntent().getExtras().getString("cost_money");
        initView();
        initListen();
        // initData needs the views from initView, and initListen needs tbt and the click targets,
        // so this order cannot be swapped.
        initData();
    }

    private void initView() {
        statebar_ll = (LinearLayout) this.findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) this.findViewById(R.id.tbt);
        recom_bussiness_preview_webview_bottom_tv = (TextView) this.findViewById(R.id.recom_bussiness_preview_webview_bottom_tv);
        recom_bussiness_preview_webview_wv = (WebView)this.findViewById(R.id.recom_bussiness_preview_webview_wv);
        dialog_recom_bussiness_preview_webview_pay_rl = (RelativeLayout) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_rl);
        dialog_recom_bussiness_preview_webview_pay_money_tv = (TextView) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_money_tv);
        dialog_recom_bussiness_preview_webview_wx_pay_rl = (RelativeLayout) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_wx_pay_rl);
        dialog_recom_bussiness_preview_webview_wx_pay_iv = (ImageView) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_wx_pay_iv);
        dialog_recom_bussiness_preview_webview_ali_pay_rl = (RelativeLayout) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_ali_pay_rl);
        dialog_recom_bussiness_preview_webview_ali_pay_iv = (ImageView) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_ali_pay_iv);
        dialog_recom_bussiness_preview_webview_pay_bottom_tv = (TextView) this.findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv);
        // Listens for the app-wide "com.tellefen.xu.jumai" action; the registration lives for the
        // whole activity until onDestroy.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        this.registerReceiver(receiver,intentFilter);

    }

    private void initListen() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("详情预览");
        tbt.setLeftDrawable(this.getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                RecomBussinessPreviewWebViewActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        // Routes every click on these five views to this activity's onClick, where a switch on the
        // view id dispatches them.
        setOnClick(recom_bussiness_preview_webview_bottom_tv);
        setOnClick(dialog_recom_bussiness_preview_webview_wx_pay_rl);
        setOnClick(dialog_recom_bussiness_preview_webview_ali_pay_rl);
        setOnClick(dialog_recom_bussiness_preview_webview_pay_bottom_tv);
        // The pay panel container itself is clickable, so a tap anywhere on it that no child
        // consumes slides it back down.
        setOnClick(dialog_recom_bussiness_preview_webview_pay_rl);
    }

    private void initData() {
        // For a paid business the amount is written onto the pay panel now, so it is already
        // filled in when the panel first slides up.
        if (isFree){
            recom_bussiness_preview_webview_bottom_tv.setText("发布");
        }else {
            recom_bussiness_preview_webview_bottom_tv.setText("支付");
            dialog_recom_bussiness_preview_webview_pay_money_tv.setText(cost_money);
        }
        userInfoDTO = SaveTools.getUserInfo(this);
        // The user's uid is passed to the page as a "uid" query parameter appended to the business
        // URL; userInfoDTO must be non-null here.
        recom_bussiness_preview_webview_wv.loadUrl(recomBussinessDTO.getUrl()+"?uid="+userInfoDTO.getUid());
        WebSettings webSetting = recom_bussiness_preview_webview_wv.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.supportMultipleWindows();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        JsUtil jsUtil = new JsUtil(this);
        // Exposes a JsUtil object to page JavaScript under the name "JsUtil"; it only works
        // because JavaScript was enabled above.
        recom_bussiness_preview_webview_wv.addJavascriptInterface(jsUtil, "JsUtil");
        recom_bussiness_preview_webview_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only creates and shows the dialog when none exists yet; once one exists,
                // onPageStarted is what shows it again for each navigation.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(RecomBussinessPreviewWebViewActivity.this);
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                }
                // Returning the default result lets the WebView itself load the clicked link
                // instead of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The same dialog instance is reused for every page load and for the publish and
                // pay requests.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(RecomBussinessPreviewWebViewActivity.this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses without clearing the field, so the next page load or request reuses
                // the same dialog object.
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
            }
        });
        recom_bussiness_preview_webview_wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled inside the WebView; the URL goes to whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Slides the pay panel in: Y starts at 1.0 of its own height below its place and moves to
        // 0 over 500 ms, for example a 300 px panel starts 300 px lower.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);

        // The reverse slide: Y goes from 0 to one full panel height down, then the view is set
        // GONE in the same call.
        TranslateAnimation mGoneAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mGoneAction.setDuration(500);
        switch (v.getId()){
            case R.id.recom_bussiness_preview_webview_bottom_tv:
                // Free businesses publish at once; paid ones first need the user to choose a
                // method in the pay panel.
                if (isFree){
                    sendBussiness();
                }else {
                    dialog_recom_bussiness_preview_webview_pay_rl.startAnimation(mShowAction);
                    dialog_recom_bussiness_preview_webview_pay_rl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dialog_recom_bussiness_preview_webview_pay_rl:
                dialog_recom_bussiness_preview_webview_pay_rl.startAnimation(mGoneAction);
                dialog_recom_bussiness_preview_webview_pay_rl.setVisibility(View.GONE);
                break;
            case R.id.dialog_recom_bussiness_preview_webview_wx_pay_rl://微信支付
                // Each row sets its own tick image and clears the other, so exactly one of the two
                // appears selected after any click.
                dialog_recom_bussiness_preview_webview_wx_pay_iv.setImageResource(R.mipmap.iv_true);
                dialog_recom_bussiness_preview_webview_ali_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type = "wxpay";
                break;
            case R.id.dialog_recom_bussiness_preview_webview_ali_pay_rl:
                dialog_recom_bussiness_preview_webview_ali_pay_iv.setImageResource(R.mipmap.iv_true);
                dialog_recom_bussiness_preview_webview_wx_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type = "alipay";
                break;
            case R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv:
                // Pay confirm does not hide the panel; it stays visible while the request runs and
                // the payment SDK opens.
                goPay();
                break;
        }
    }

    /**
     * 发布
     */
    private void sendBussiness(){
        // Without a network connection no request is sent; only a toast is shown.
        if (NetWrokCheck.isCheck(this)){
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("发布中,请稍候...");
            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Business/submitOrRefreshBusiness.html");
            requestParams.addBodyParameter("uid",userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd",userInfoDTO.getPwd());
            // Prefers getId() over getBusiness_id(); goPay checks the same two fields in the
            // opposite order. If both are null no business_id is posted.
            if (recomBussinessDTO.getId() != null){
                requestParams.addBodyParameter("business_id",recomBussinessDTO.getId());
            }else if (recomBussinessDTO.getBusiness_id() != null){
                requestParams.addBodyParameter("business_id",recomBussinessDTO.getBusiness_id());
            }

            // pay_type is always sent, even when publishing for free, so it carries its default
            // "wxpay" unless a row was clicked.
            requestParams.addBodyParameter("pay_type",pay_type);
            requestParams.addBodyParameter("cost_money",cost_money);

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                  // A null result shows the server-data failure string; a body that
                  // JsonUtils.getCode cannot parse shows the JSON failure string.
                  if (result != null) {
                      JsonOneStringObjectDTO jsonOneStringObjectDTO = JsonUtils.getCode(result);
                      if (jsonOneStringObjectDTO != null) {
                          // The server's message is shown whatever the code is; only code 200 goes
                          // on to close the screens.
                          ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this, jsonOneStringObjectDTO.getMsg());
                          if (jsonOneStringObjectDTO.getCode() == 200) {
                              // These static flags are set on the other activities so they can see
                              // a business was just published when they are next active.
                              RecomBussinessActivity.isChannel = true;
                              RecomBussinessSeacherResultActivtiy.isChannel = true;
                              RecomBussinessPreviewWebViewActivity.this.finish();
                              // ReleaseBussinessActvity.activity is a static reference that can be
                              // null, so it is checked before finishing that screen too.
                              if (ReleaseBussinessActvity.activity != null){
                                  ReleaseBussinessActvity.activity.finish();
                              }
                          }
                      } else {
                          ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this, RecomBussinessPreviewWebViewActivity.this.getResources()
                                  .getString(R.string.fail_json_str));
                      }
                  }else {
                      ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this,
                              RecomBussinessPreviewWebViewActivity.this.getResources().getString(R.string.fail_server_data_str));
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
                    // callFinishBack is the only place the dialog is dismissed for this request,
                    // so cancel and error paths also end with it hidden.
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(this, this.getResources().getString(R.string.fail_network_str));
        }

    }


    /**
     * 支付
     */
    private void goPay(){
        if (NetWrokCheck.isCheck(this)){
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            // Posts to the same endpoint as sendBussiness; here the response is expected to carry
            // payment parameters instead of a plain result.
            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Business/submitOrRefreshBusiness.html");
            // Unlike sendBussiness, every input is null-checked, so a missing user or business
            // just leaves that body parameter out.
            if (userInfoDTO != null && userInfoDTO.getUid() != null){
                requestParams.addBodyParameter("uid",userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd",userInfoDTO.getPwd());
            }
            if (recomBussinessDTO != null){
                // Business id precedence here is getBusiness_id() first, then getId().
                if (recomBussinessDTO.getBusiness_id()!= null){
                    requestParams.addBodyParameter("business_id", recomBussinessDTO.getBusiness_id());
                }else if (recomBussinessDTO.getId() !=null ){
                    requestParams.addBodyParameter("business_id", recomBussinessDTO.getId());
                }
            }
            requestParams.addBodyParameter("cost_money",cost_money);
            if (pay_type != null){
                requestParams.addBodyParameter("pay_type",pay_type);
            }

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (result != null){
                        // The branch follows pay_type as it is when the response arrives; any
                        // value other than "wxpay" or "alipay" matches neither case and shows
                        // nothing.
                        switch (pay_type){
                            case "wxpay":
                             // On code 200 the parsed WXPayDTO is handed to WXPay, which starts
                             // the WeChat payment; any other code shows the server message.
                             JsonOneObjectDTO<WXPayDTO> jsonOneObjectDTO = JsonUtils.getWXPayDTO(result);
                                if (jsonOneObjectDTO != null){
                                  if (jsonOneObjectDTO.getCode() == 200){
                                    WXPay wxPay = new WXPay(RecomBussinessPreviewWebViewActivity.this, jsonOneObjectDTO.getResult());
                                      wxPay.pay();
                                  }else {
                                      ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this,jsonOneObjectDTO.getMsg());
                                  }
                                }else {
                                    ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this, RecomBussinessPreviewWebViewActivity.this.getResources()
                                            .getString(R.string.fail_json_str));
                                }
                                break;
                            case "alipay":
                                // Same pattern for Alipay: a parsed ALiPayDTO with code 200 goes
                                // to ALiPay.pay(), otherwise the message or a JSON failure toast
                                // is shown.
                                JsonOneObjectDTO<ALiPayDTO> jsonOneObjectDTOALiPay = JsonUtils.getALiPayDTO(result);
                                if (jsonOneObjectDTOALiPay != null){
                                    if (jsonOneObjectDTOALiPay.getCode() == 200){
                                        ALiPay aLiPay = new ALiPay(RecomBussinessPreviewWebViewActivity.this, jsonOneObjectDTOALiPay.getResult());
                                        aLiPay.pay();
                                    }else {
                                        ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this,jsonOneObjectDTOALiPay.getMsg());
                                    }
                                }else {
                                    ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this, RecomBussinessPreviewWebViewActivity.this.getResources()
                                            .getString(R.string.fail_json_str));
                                }
                                break;
                        }
                    }else {
                        ShowToast.showToast(RecomBussinessPreviewWebViewActivity.this,
                                RecomBussinessPreviewWebViewActivity.this.getResources().getString(R.string.fail_server_data_str));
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
                    // Hides the dialog once the request completes; the payment outcome itself is
                    // reported later through Receiver, not here.
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(this, this.getResources().getString(R.string.fail_network_str));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView; every activity instance registers exactly
        // once, so this single unregister balances it.
        this.unregisterReceiver(receiver);
    }

    /**
     * Turns the payment-result broadcast into a PayResultDialog tagged "recomBussiness", built
     * from the intent's "key" extra.
     */
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is shown only when all three TextTools.isNull checks pass, on the intent,
            // its extras and the "key" string, in that order.
            if (TextTools.isNull(intent) && TextTools.isNull(intent.getExtras()) && TextTools.isNull(intent.getExtras().getString("key"))){
                PayResultDialog payResultDialog = new PayResultDialog(RecomBussinessPreviewWebViewActivity.this, intent.getExtras().getString("key"), "recomBussiness", new PayResultDialog.CallBackListent() {
                    @Override
                    public void setCallBack() {
                        RecomBussinessActivity.isChannel = true;
                        if (ReleaseBussinessActvity.activity != null){
                            ReleaseBussinessActvity.activity.finish();
                        }
                        RecomBussinessPreviewWebViewActivity.this.finish();
                    }
                });
                payResultDialog.show();
            }
        }
    }


}
