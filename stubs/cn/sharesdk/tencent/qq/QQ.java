/*
 * Stand-in for ShareSDK's QQ platform class (cn.sharesdk.tencent.qq.QQ), replacing the vendor's share library
 * (not served). The app only reads NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
