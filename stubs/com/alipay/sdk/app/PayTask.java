/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), replacing the vendor's library,
 * which pays through the Alipay app or page and the vendor's payment service. This is a billing
 * stand-in: every payment ends as cancelled by the user (resultStatus "6001"); no payment can
 * succeed through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Result code of a payment the user cancelled. */
    public static final String RESULT_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order string. Answers a map with "resultStatus", "result" and "memo"; here
     * always the user-cancelled answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", RESULT_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
