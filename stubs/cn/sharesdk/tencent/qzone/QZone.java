/*
 * Stand-in for ShareSDK's QZone platform class (cn.sharesdk.tencent.qzone.QZone), replacing the vendor's share library
 * (not served). The app only reads NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
