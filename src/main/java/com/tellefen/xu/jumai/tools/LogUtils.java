/*
 * Writes log lines through android.util.Log under the fixed tag "@@@@", with each message prefixed
 * by the same marker. It logs only while JuMaiData.isTest is true; otherwise every call does
 * nothing.
 */
package com.tellefen.xu.jumai.tools;

import android.util.Log;

import com.tellefen.xu.jumai.base.JuMaiData;

/**
 * 作用描述：打印日志的工具类
 */

public class LogUtils {

    public static void i(String tag) {

        if (JuMaiData.isTest) {
            Log.i("@@@@", "@@@@    " + tag);
        }
    }

    public static void d(String tag) {

        if (JuMaiData.isTest) {
            Log.d("@@@@", "@@@@    " + tag);
        }
    }

    public static void e(String tag) {
        if (JuMaiData.isTest) {
            Log.e("@@@@", "@@@@    " + tag);
        }
    }

    public static void v(String tag) {
        if (JuMaiData.isTest) {
            Log.v("@@@@", "@@@@    " + tag);
        }
    }
}
