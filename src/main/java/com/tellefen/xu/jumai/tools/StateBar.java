/*
 * Sets the given bar's height to the status-bar height when MainActivity.isStateBar is set; in
 * both branches the bar ends up with visibility GONE.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.activitys.MainActivity;

/**
 * 状态栏
 */
public class StateBar {

    /**
     * 设置状态栏
     */
    public static void setStateBar(Context context, LinearLayout state_bar_ll, int color) {
        if (MainActivity.isStateBar) {
            state_bar_ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Screen.getStatusBarHeight(context)));
            state_bar_ll.setVisibility(View.GONE);
        } else {
            state_bar_ll.setVisibility(View.GONE);
        }
    }
}
