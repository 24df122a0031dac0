package com.tellefen.xu.jumai.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's dialogs. A dialog registers its clickable views with setOnClick(v); the
 * clicks then come to its own onClick(View), which calls super.onClick(v) and then dispatches
 * on v.getId(). Each dialog sets its content view in onCreate after super.onCreate.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs draw their own title text, so the window title is removed (this has to
        // happen before the subclass sets its content view).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Makes this dialog the click listener of v.
     */
    public void setOnClick(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Common part of the click handling; the dialogs handle their own ids after calling this.
     * Nothing is common to all dialogs, so the base does no work of its own here.
     */
    @Override
    public void onClick(View v) {
    }
}
