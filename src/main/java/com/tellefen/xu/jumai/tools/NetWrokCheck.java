/*
 * Reports whether an active network is connected, answering false when there is no context, no
 * connectivity service or no active network.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check.
 */
public class NetWrokCheck {

    /**
     * true when a network connection is available.
     */
    public static boolean isCheck(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is present but not yet connected still gives false.
        return info != null && info.isConnected();
    }
}
