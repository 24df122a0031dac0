/*
 * Stand-in for ShareSDK's WechatMoments platform class (cn.sharesdk.wechat.moments.WechatMoments), replacing the vendor's share library
 * (not served). The app only reads NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
