/*
 * Shows a static about screen. It inflates the layout, finds the status bar strip and the title
 * bar, tints the strip blue, and makes the title bar's left button close the activity.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class AboutUsActivity extends BaseActivity {

    private TopBarTitle tbt;
    private LinearLayout statebar_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // init must run before the StateBar and title bar calls, because those calls use the
        // fields it fills from the layout.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                AboutUsActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
    }
}
