/*
 * Shows a shop information screen with the blue status bar and a title bar whose back button
 * closes it, and does nothing else.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class ShopSecondActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_second);
        // init must run first, since the status bar and title bar calls below use the views it
        // finds.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.shop_info_str));
        // The right button is hidden and its callback is empty, so back is the only action.
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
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
