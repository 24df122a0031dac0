/*
 * Lets the user pick one of two payment methods for a recommended business, then posts an order
 * request and passes the server's reply to WXPay or ALiPay to start the payment. The
 * RecomBussinessDTO comes from the launching Intent under the key "recomBussinessDTO", and the
 * saved user info is loaded once in onCreate. The two method rows set pay_type, which is read only
 * when the pay button is pressed. The request goes through Xutils.Post, with one reused
 * LoadingDialog shown before the call and dismissed in the finish callback.
 */
package com.tellefen.xu.jumai.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.alipay.ALiPay;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.ALiPayDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.bean.WXPayDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.wxapi.WXPay;

import org.xutils.http.RequestParams;

public class DialogRecomBussinessPreviewWebViewPay extends BaseActivity {

    /**
     * Starts as "wxpay", so pressing pay without touching either row submits through the WXPay
     * path; only the two method rows change it.
     */
    private String pay_type = "wxpay";
    /**
     * Supplies the business_id that goPay sends; it is null when the Intent carries no object
     * under that key.
     */
    private RecomBussinessDTO recomBussinessDTO;
    /**
     * Null when nothing is saved; goPay then sends no uid or pwd.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Created on the first pay press and reused for later presses.
     */
    private LoadingDialog loadingDialog;

    private RelativeLayout dialog_recom_bussiness_preview_webview_pay_rl;//返回
    private TextView dialog_recom_bussiness_preview_webview_pay_money_tv;//务必优惠金额
    //微信
    private RelativeLayout dialog_recom_bussiness_preview_webview_wx_pay_rl;
    private ImageView dialog_recom_bussiness_preview_webview_wx_pay_iv;
    //支付宝
    private RelativeLayout dialog_recom_bussiness_preview_webview_ali_pay_rl;
    private ImageView dialog_recom_bussiness_preview_webview_ali_pay_iv;
    private TextView dialog_recom_bussiness_preview_webview_pay_bottom_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recom_bussiness_preview_webview_pay);
        recomBussinessDTO = (RecomBussinessDTO) getIntent().getExtras().getSerializable("recomBussinessDTO");
        // Views must be bound before initListent, because setOnClick receives these fields and
        // would get nulls if the order were swapped.
        initView();
        initListent();
        // User info is only read later in goPay, so loading it last is enough.
        initData();
    }

    private void initView() {
        dialog_recom_bussiness_preview_webview_pay_rl = (RelativeLayout) findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_rl);
        dialog_recom_bussiness_preview_webview_pay_money_tv = (TextView) findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_money_tv);
        dialog_recom_bussiness_preview_webview_wx_pay_rl = (RelativeLayout) findViewById(R.id.dialog_recom_bussiness_preview_webview_wx_pay_rl);
        dialog_recom_bussiness_preview_webview_wx_pay_iv = (ImageView) findViewById(R.id.dialog_recom_bussiness_preview_webview_wx_pay_iv);
        dialog_recom_bussiness_preview_webview_ali_pay_rl = (RelativeLayout) findViewById(R.id.dialog_recom_bussiness_preview_webview_ali_pay_rl);
        dialog_recom_bussiness_preview_webview_ali_pay_iv = (ImageView) findViewById(R.id.dialog_recom_bussiness_preview_webview_ali_pay_iv);
        dialog_recom_bussiness_preview_webview_pay_bottom_tv = (TextView) findViewById(R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv);
    }

    private void initListent() {
        setOnClick(dialog_recom_bussiness_preview_webview_wx_pay_rl);
        setOnClick(dialog_recom_bussiness_preview_webview_ali_pay_rl);
        setOnClick(dialog_recom_bussiness_preview_webview_pay_bottom_tv);
        setOnClick(dialog_recom_bussiness_preview_webview_pay_rl);
    }

    private void initData() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_recom_bussiness_preview_webview_pay_rl:// 返回
                finish();
                break;
            case R.id.dialog_recom_bussiness_preview_webview_wx_pay_rl://微信支付
                // The two icons change as a pair so only one method shows as selected; the
                // selection itself lives in pay_type, not in the images.
                dialog_recom_bussiness_preview_webview_wx_pay_iv.setImageResource(R.mipmap.iv_true);
                dialog_recom_bussiness_preview_webview_ali_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type = "wxpay";
                break;
            case R.id.dialog_recom_bussiness_preview_webview_ali_pay_rl://支付宝
                dialog_recom_bussiness_preview_webview_ali_pay_iv.setImageResource(R.mipmap.iv_true);
                dialog_recom_bussiness_preview_webview_wx_pay_iv.setImageResource(R.mipmap.iv_pay_false);
                pay_type = "alipay";
                break;
            case R.id.dialog_recom_bussiness_preview_webview_pay_bottom_tv:// 去支付
                // goPay reads pay_type as it is at the moment of this press.
                goPay();
                break;
        }
    }

    private void goPay() {
        // When offline, the user sees a toast and no request or loading dialog is created.
        if (NetWrokCheck.isCheck(this)) {
            RequestParams requestParams = new RequestParams("https://api.shop.example/api5.php/Business/submitOrRefreshBusiness.html");
            if (userInfoDTO != null) {
                // uid and pwd are added together, and only when a uid exists.
                if (userInfoDTO.getUid() != null) {
                    requestParams.addBodyParameter("uid", userInfoDTO.getUid());
                    requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
                }
            }
            if (recomBussinessDTO != null) {
                // Prefers getBusiness_id and falls back to getId; for example, a null business_id
                // and an id of "15" send business_id=15, and if both are null the parameter is
                // left out.
                if (recomBussinessDTO.getBusiness_id() != null) {
                    requestParams.addBodyParameter("business_id", recomBussinessDTO.getBusiness_id());
                } else {
                    if (recomBussinessDTO.getId() != null)
                        requestParams.addBodyParameter("business_id", recomBussinessDTO.getId());
                }
            }
            // cost_money is the trimmed text already in the money TextView; none of the methods
            // here set that text.
            String cost_money = dialog_recom_bussiness_preview_webview_pay_money_tv.getText().toString().trim();
            requestParams.addBodyParameter("cost_money", cost_money);
            if (pay_type != null)
                requestParams.addBodyParameter("pay_type", pay_type);
            // The method is captured at submit time, so the reply is parsed for the method that
            // was sent even if the user taps the other row before it arrives.
            final String submitPayType = pay_type;
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // Shown before the request; it is closed only in callFinishBack.
            loadingDialog.show();
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // A null body gives the server-data failure toast, and a non-null body is
                    // parsed by the type chosen at submit time.
                    if (json != null) {
                        switch (submitPayType) {
                            case "wxpay":
                                JsonOneObjectDTO<WXPayDTO> jsonOneObjectDTO = JsonUtils.getWXPayDTO(json);
                                if (jsonOneObjectDTO != null) {
                                    // Code 200 counts as success, and its result DTO is handed to
                                    // WXPay to start payment; any other code shows the server's
                                    // msg as a toast.
                                    if (jsonOneObjectDTO.getCode() == 200) {
                                        WXPay wxPay = new WXPay(DialogRecomBussinessPreviewWebViewPay.this, jsonOneObjectDTO.getResult());
                                        wxPay.pay();
                                    } else {
                                        ShowToast.showToast(DialogRecomBussinessPreviewWebViewPay.this, jsonOneObjectDTO.getMsg());
                                    }
                                } else {
                                    // A null parse result means the body could not be read as the
                                    // expected JSON.
                                    ShowToast.showToast(DialogRecomBussinessPreviewWebViewPay.this, getResources().getString(R.string.fail_json_str));
                                }
                                break;
                            case "alipay":
                                JsonOneObjectDTO<ALiPayDTO> jsonOneObjectDTOALiPay = JsonUtils.getALiPayDTO(json);
                                if (jsonOneObjectDTOALiPay != null) {
                                    // Same rules as the WXPay branch: 200 starts ALiPay with the
                                    // result, other codes show msg, and a null parse shows the
                                    // JSON failure toast.
                                    if (jsonOneObjectDTOALiPay.getCode() == 200) {
                                        ALiPay aLiPay = new ALiPay(DialogRecomBussinessPreviewWebViewPay.this, jsonOneObjectDTOALiPay.getResult());
                                        aLiPay.pay();
                                    } else {
                                        ShowToast.showToast(DialogRecomBussinessPreviewWebViewPay.this, jsonOneObjectDTOALiPay.getMsg());
                                    }
                                } else {
                                    ShowToast.showToast(DialogRecomBussinessPreviewWebViewPay.this, getResources().getString(R.string.fail_json_str));
                                }
                                break;
                        }
                    } else {
                        ShowToast.showToast(DialogRecomBussinessPreviewWebViewPay.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                // Cancel and error show nothing to the user; the loading dialog is handled only in
                // callFinishBack.
                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {

                }

                @Override
                public void callFinishBack() {
                    // This is the only place the loading dialog shown before Post is dismissed.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
        } else {
            // Reached only when NetWrokCheck.isCheck reports no usable network.
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }


}
