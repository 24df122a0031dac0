package com.tellefen.xu.jumai.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tellefen.xu.jumai.bean.ALiPayDTO;

import java.util.Map;

/**
 * 支付宝支付: pays the signed order string the server made (ALiPayDTO) with the Alipay SDK.
 * The SDK call blocks, so it runs on its own thread; the outcome goes back on the main thread as
 * the broadcast "com.tellefen.xu.jumai" with String extra "key" = "success" (resultStatus
 * "9000") or "faile" (anything else: cancelled, failed, still processing), which the paying
 * screens show in PayResultDialog.
 */
public class ALiPay {
    /** Action of the pay-result broadcast the paying screens listen for. */
    public static final String ACTION_PAY_RESULT = "com.tellefen.xu.jumai";
    /** resultStatus of a completed payment. */
    private static final String STATUS_PAID = "9000";

    private Activity activity;
    private ALiPayDTO order;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ALiPay(Activity activity, ALiPayDTO order) {
        this.activity = activity;
        this.order = order;
    }

    public void pay() {
        final String orderInfo = order == null ? null : order.getOrderInfo();
        if (orderInfo == null || orderInfo.length() == 0) {
            sendResult(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                final boolean paid = result != null && STATUS_PAID.equals(result.get("resultStatus"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(paid);
                    }
                });
            }
        }).start();
    }

    private void sendResult(boolean paid) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.setPackage(activity.getPackageName());
        intent.putExtra("key", paid ? "success" : "faile");
        activity.sendBroadcast(intent);
    }
}
