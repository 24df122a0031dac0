/*
 * Shared app ID, merchant ID and API key strings, readable and reassignable from anywhere.
 */
package com.tellefen.xu.jumai.wxapi;

public class Constants {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String MCH_ID = "YOUR_MERCHANT_ID";
    public static String API_KEY = "YOUR_API_KEY";
}
