package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 极光推送工具: checks used before and after setting the push alias and tags.
 */
public class JPushUtil {
    /** Letters, digits, Chinese characters, '_' and the symbols a push alias or tag may hold. */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    /** Whether a network connection is up (alias/tag timeouts are retried only then). */
    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether s may be used as a push alias or tag; null and empty are not. */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
