/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), replacing the vendor's
 * share library (not served; it shares through an outside service and the platforms' apps).
 * Written from the callers, which only call initSDK(Context) before sharing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** Sharing here needs no set-up (see OnekeyShare.show). */
    public static void initSDK(Context context) {
    }
}
