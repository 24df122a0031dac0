/*
 * Shows a product screen whose top-bar title comes from the launching intent's title extra, with a
 * string resource used when that extra is null. The right top-bar button opens a
 * ProductBusinessAddModifyDialog whose confirm and cancel callbacks do nothing.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.views.ProductBusinessAddModifyDialog;
import com.tellefen.xu.jumai.views.SlideShowView;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class ProductSecondActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private SlideShowView switch_ssv;
    private TopBarTitle tbt;
    private String title;
    private ProductBusinessAddModifyDialog productBusinessAddModifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_second);
        // getExtras() returns null for an intent without extras, so this screen has to be started
        // with at least one extra or this line throws.
        title = getIntent().getExtras().getString("title");
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);

        tbt.setLeft(true);
        tbt.setRight(true);
        if (title == null) {
            tbt.setTitleText(getResources().getString(R.string.mine_product_str_t));
        } else {
            tbt.setTitleText(title);
        }
        tbt.setRightText(getResources().getString(R.string.modify_str));
        tbt.setLeftDrawable(this.getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ProductSecondActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // A new dialog is created on every tap and stored in the field, replacing any
                // earlier one.
                productBusinessAddModifyDialog = new ProductBusinessAddModifyDialog(ProductSecondActivity.this, new DialogInterfaceCallBack() {
                    @Override
                    public void setSureCallBack(Object obj) {

                    }

                    @Override
                    public void setCancleCallBack() {

                    }
                });
                productBusinessAddModifyDialog.show();
            }
        });
    }

    /**
     * Binds the status-bar container and the top bar that onCreate configures.
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
    }
}
