/*
 * Shows the intro pager. onCreate first marks the intro as seen in the private preferences file.
 * It then fills the ViewPager with four MyFragment pages through MyViewPagerAdapter. The write
 * happens as soon as the screen is created, before any page is viewed, so leaving early still
 * counts as seen.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.MyViewPagerAdapter;
import com.tellefen.xu.jumai.base.BaseFragmentActivity;
import com.tellefen.xu.jumai.fragments.MyFragment;
import com.tellefen.xu.jumai.tools.APPTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：MyFragment 1~4，最后一页点击回到 SplashActivity。
 * 打开时记录已看过引导和当前版本（SplashActivity 读取的 "Splash": isFirst, version），使引导只出现一次。
 */
public class YinDaoYeActivity extends BaseFragmentActivity {

    private ViewPager yindaoye_vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yindaoye);
        saveShown();
        yindaoye_vp = (ViewPager) findViewById(R.id.yindaoye_vp);
        List<Fragment> pages = new ArrayList<>();
        // Page numbers start at 1, not 0, so i runs 1, 2, 3, 4.
        for (int i = 1; i <= 4; i++) {
            pages.add(MyFragment.newInstance(i));
        }
        yindaoye_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), pages));
    }

    /**
     * 记录引导已显示及当前版本
     */
    private void saveShown() {
        SharedPreferences sp = getSharedPreferences("Splash", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        editor.putString("version", APPTools.getVersion(this));
        // commit() writes synchronously and returns only once the values are stored, so they are
        // saved before the pages are set up.
        editor.commit();
    }
}
