/*
 * Shows a recommend list as this home page's content and opens a full home screen from a select
 * icon. init looks up the icon, routes its click through the base class and commits a transaction
 * that adds a RecommendFragment to the content container. A private helper builds a login prompt
 * dialog whose confirm action starts the login screen.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeAllActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.views.ExitDialog;

public class Home3Fragment extends BaseFragment {
    private ImageView main_home_3_select_iv;
    private SelectFragment selectFragment;
    private RecommendFragment recommendFragment;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private int uppage = 0, nextpage = 0;
    private Fragment upfragment, nextfragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_home_3);
        init();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        main_home_3_select_iv = (ImageView) findViewById(R.id.main_home_3_select_iv);
        setOnClick(main_home_3_select_iv);
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        recommendFragment = new RecommendFragment();
        transaction.add(R.id.main_home_3_fl_content, recommendFragment);
        // Kept as nextfragment, the child currently shown in the container.
        nextfragment = recommendFragment;
        transaction.commit();
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.main_home_3_select_iv:
                // The only click handled here; any other view id falls through the switch.
                Intent intent = new Intent(getFragment(), HomeAllActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 弹出对话框登录
     */
    private void showExitDialog() {
        // Confirming opens LoginActivity. The cancel callback is empty, so nothing is done here on
        // cancel.
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        // The title and button texts are set on the dialog after show() is called.
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");
    }

    /**
     * Static, so a single value is shared by every instance and can be read without one.
     */
    public static String key;


}
