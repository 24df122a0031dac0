/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), replacing the vendor's map
 * library (not served; it needs an API key, native libraries and the vendor's servers). The
 * stand-in map needs no set-up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Called once with the Application before any map class is used; nothing to set up here. */
    public static void initialize(Context context) {
    }
}
