// Stand-in for the Hyphenate chat SDK's EMLog (com.hyphenate.util): writes to the Android log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
