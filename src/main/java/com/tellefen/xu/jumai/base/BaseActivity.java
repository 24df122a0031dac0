package com.tellefen.xu.jumai.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the app's screens. A screen registers its clickable views with setOnClick(v); the
 * clicks then come to its own onClick(View), which calls super.onClick(v) and then dispatches
 * on v.getId(). The content view is set by each screen after super.onCreate.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens draw their own title bar (TopBarTitle), so the window title is removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Makes this screen the click listener of v.
     */
    public void setOnClick(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Common part of the click handling; the screens handle their own ids after calling this.
     * Nothing is common to all screens, so the base does no work of its own here.
     */
    @Override
    public void onClick(View v) {
    }
}
