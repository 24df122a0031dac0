/*
 * Shows a two-tab "my circles" screen that swaps a joined-circles list and a started-circles list
 * inside circle_my_fl_content. setData adds the joined list first and records it as the current
 * fragment. Later clicks on the two tab rows hide the current fragment and add or show the other
 * one with a slide animation, then colour the active label blue and the other grey. A badge icon
 * on the started tab follows the flag from SaveTools.getCircleMyJoinCircle: it is read at start
 * and again when a broadcast with key circleMyPutCircle arrives, and clicking that tab hides it.
 * The receiver is registered in onCreateView and released in onDestroyView.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.TextTools;

public class CircleMyFragment extends BaseFragment {

    // 我加入的圈子
    private RelativeLayout circle_my_join_rl;
    // 我加入的圈子图标
    private ImageView circle_my_join_circle_iv;
    // 我的圈子文本
    private TextView circle_my_join_tv;
    // 我发起的圈子
    private RelativeLayout circle_my_put_rl;
    // 我发起的圈子图标
    private ImageView circle_my_put_circle_iv;
    // 我的圈子文本
    private TextView circle_my_put_tv;


    /**
     * Tab indices: 0 is the joined list and 1 the started list. nextpage is the tab now shown and
     * uppage the tab shown before the latest click, so comparing the two picks the slide
     * direction.
     */
    private int uppage = 0;
    private int nextpage = 0;
    private FragmentManager fm;
    /**
     * upfragment is the fragment to hide on a switch and nextfragment the one now visible. setData
     * seeds nextfragment with the joined list, so the first click has something to hide.
     */
    private Fragment upfragment;
    private Fragment nextfragment;
    private CircleMyJoinFragment circleMyJoinFragment;
    private CircleMyPutFragment circleMyPutFragment;


    private FragmentTransaction transaction;
    private Receiver receiver;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_circle_my);
        init();
        addListent();

        // Registered here and released in onDestroyView, so each created view holds one
        // registration.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        getFragment().registerReceiver(receiver,intentFilter);

        // setData runs after init because it reads the tab label and badge views that init binds.
        setData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        circle_my_put_rl = (RelativeLayout) findViewById(R.id.circle_my_put_rl);
        circle_my_join_rl = (RelativeLayout) findViewById(R.id.circle_my_join_rl);
        circle_my_put_tv = (TextView) findViewById(R.id.circle_my_put_tv);
        circle_my_join_tv = (TextView) findViewById(R.id.circle_my_join_tv);
        circle_my_join_circle_iv = (ImageView) findViewById(R.id.circle_my_join_circle_iv);
        circle_my_put_circle_iv = (ImageView) findViewById(R.id.circle_my_put_circle_iv);
    }


    /**
     * 监听
     */
    void addListent() {
        setOnClick(circle_my_put_rl);
        setOnClick(circle_my_join_rl);
    }


    /**
     * 设置数据
     */
    void setData() {
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        circleMyJoinFragment = new CircleMyJoinFragment();
        // The joined list is added with no hide or animation, so it is the visible page while
        // nextpage starts at 0.
        transaction.add(R.id.circle_my_fl_content, circleMyJoinFragment);
        nextfragment = circleMyJoinFragment;
        transaction.commit();
        circle_my_join_tv.setTextColor(getResources().getColor(R.color.blue));
        circle_my_put_tv.setTextColor(getResources().getColor(R.color.grey_66));
        // The badge on the started tab shows when the saved flag is true and hides otherwise; the
        // visibility checks only skip redundant calls.
        if(SaveTools.getCircleMyJoinCircle(getFragment())){
            if(circle_my_put_circle_iv.getVisibility()==View.GONE){
                circle_my_put_circle_iv.setVisibility(View.VISIBLE);
            }
        }else{
            if(circle_my_put_circle_iv.getVisibility()==View.VISIBLE){
                circle_my_put_circle_iv.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // A new transaction is begun on each click but is committed only when the tab actually
        // changes.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.circle_my_join_rl:
                // Coming from the started tab, uppage becomes 1 and nextpage 0, so 1 > 0 and the
                // joined list slides in from the left. Clicking while already on it gives 0 > 0,
                // and nothing changes.
                uppage = nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (null == circleMyJoinFragment) {
                    circleMyJoinFragment = new CircleMyJoinFragment();
                }
                nextfragment = circleMyJoinFragment;
                if (uppage > nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    // The fragment is added on its first visit and only shown afterwards, so both
                    // lists keep their state while hidden.
                    if (!circleMyJoinFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.circle_my_fl_content, circleMyJoinFragment).commit();
                    } else {
                        t.hide(upfragment).show(circleMyJoinFragment).commit();
                    }

                    circle_my_join_tv.setTextColor(getResources().getColor(R.color.blue));
                    circle_my_put_tv.setTextColor(getResources().getColor(R.color.grey_66));
                } else if (uppage <= nextpage) {
                }
                break;
            case R.id.circle_my_put_rl:
                // Clicking the started tab clears its badge even when that tab is already active.
                if(circle_my_put_circle_iv.getVisibility()==View.VISIBLE){
                    circle_my_put_circle_iv.setVisibility(View.GONE);
                }
                uppage = nextpage;
                nextpage = 1;
                upfragment = nextfragment;
                if (null == circleMyPutFragment) {
                    circleMyPutFragment = new CircleMyPutFragment();
                }
                nextfragment = circleMyPutFragment;
                // Coming from the joined tab, uppage is 0 and nextpage 1, so the started list
                // slides in from the right. Repeated clicks give 1 < 1 and do nothing.
                if (uppage < nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    if (!circleMyPutFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.circle_my_fl_content, circleMyPutFragment).commit();
                    } else {
                        t.hide(upfragment).show(circleMyPutFragment).commit();
                    }

                    circle_my_join_tv.setTextColor(getResources().getColor(R.color.grey_66));
                    circle_my_put_tv.setTextColor(getResources().getColor(R.color.blue));
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        // The null check and reset keep a later call from unregistering the same receiver twice.
        if (receiver != null) {
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }


    /**
     * 广播接收者
     */
    class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            getFragmentManager().beginTransaction();
            LogUtils.i("@@@@    我的圈子------  广播接收者");
            // The switch runs only when TextTools.isNull passes for the intent, its extras and the
            // key string; any other key is ignored.
            if(TextTools.isNull(intent)&&TextTools.isNull(intent.getExtras())&&TextTools.isNull(intent.getExtras().getString("key"))){
                switch (intent.getExtras().getString("key")){
                    case "circleMyPutCircle":
                        // Applies the same badge rule as setData, so another screen can refresh
                        // the badge by sending this action with key circleMyPutCircle.
                        if(SaveTools.getCircleMyJoinCircle(getFragment())){
                            if(circle_my_put_circle_iv.getVisibility()==View.GONE){
                                circle_my_put_circle_iv.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if(circle_my_put_circle_iv.getVisibility()==View.VISIBLE){
                                circle_my_put_circle_iv.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        }
    }
}
