package com.tellefen.xu.jumai.wxapi;

import android.content.Context;
import android.content.Intent;

import com.tellefen.xu.jumai.bean.WXPayDTO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付: sends the WeChat Pay request for the order the server made (WXPayDTO).
 * The screens learn the outcome from the broadcast "com.tellefen.xu.jumai" with String extra
 * "key" = "success" / "faile" (they show PayResultDialog). When the request cannot reach WeChat
 * (not installed, or refused) the payment has failed and "faile" is sent at once; otherwise
 * WeChat answers its callback screen, which sends the result the same way.
 */
public class WXPay {
    /** Action of the pay-result broadcast the paying screens listen for. */
    public static final String ACTION_PAY_RESULT = "com.tellefen.xu.jumai";

    private Context context;
    private WXPayDTO order;
    private IWXAPI api;

    public WXPay(Context context, WXPayDTO order) {
        this.context = context;
        this.order = order;
        String appId = order != null && order.getAppid() != null && order.getAppid().length() > 0
                ? order.getAppid() : Constants.APP_ID;
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public void pay() {
        if (order == null || !api.isWXAppInstalled()) {
            sendResult(context, false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.getAppid() != null && order.getAppid().length() > 0 ? order.getAppid() : Constants.APP_ID;
        req.partnerId = order.getPartnerid() != null && order.getPartnerid().length() > 0 ? order.getPartnerid() : Constants.MCH_ID;
        req.prepayId = order.getPrepayid();
        req.packageValue = order.getPackageValue();
        req.nonceStr = order.getNoncestr();
        req.timeStamp = order.getTimestamp();
        req.sign = order.getSign();
        if (!req.checkArgs() || !api.sendReq(req)) {
            sendResult(context, false);
        }
    }

    /** Tells the paying screen the outcome: "success" when paid, otherwise "faile". */
    static void sendResult(Context context, boolean paid) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", paid ? "success" : "faile");
        context.sendBroadcast(intent);
    }
}
