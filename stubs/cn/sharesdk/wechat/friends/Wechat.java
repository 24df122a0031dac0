/*
 * Stand-in for ShareSDK's Wechat platform class (cn.sharesdk.wechat.friends.Wechat), replacing the vendor's share library
 * (not served). The app only reads NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
