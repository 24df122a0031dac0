/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), replacing the vendor's
 * share library (not served; it shares through an outside service and the platforms' apps).
 * Written from the callers, which only call initSDK(Context) before sharing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context appContext;

    /** Remembers the application context; sharing needs nothing else here. */
    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Whether initSDK has been called (read by the one-key share stand-in and by tests). */
    public static boolean isInited() {
        return appContext != null;
    }
}
