package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages.
 */
public class ShowToast {

    /**
     * Shows text in a short toast. Nothing is shown without a context (e.g. a detached
     * fragment) or without text (a reply without msg).
     */
    public static void showToast(Context context, String text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
