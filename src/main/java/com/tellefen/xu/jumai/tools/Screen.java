package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display metrics of the device.
 */
public class Screen {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Screen width in px.
     */
    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Screen height in px.
     */
    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Status bar height in px, from the system dimension "status_bar_height"; when the system
     * does not have it, the usual 25dp.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = context.getResources().getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return dip2px(context, 25.0f);
    }

    /**
     * Display density (px per dp).
     */
    public static float getScale(Context context) {
        return metrics(context).density;
    }

    /**
     * dp to px, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * getScale(context) + 0.5f);
    }
}
