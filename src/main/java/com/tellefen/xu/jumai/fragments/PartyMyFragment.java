/*
 * Shows the user's own parties in two tabs, published (page 0, MyPutPartyFragment) and joined
 * (page 1, MyJoinPartyFragment), inside main_party_my_fl_content. uppage and nextpage hold the
 * previous and current page, and a click switches children only when they differ in that tab's
 * direction, hiding the old child and adding or showing the new one with a slide. A broadcast
 * receiver lives from onCreateView to onDestroyView and can force a return to the published tab.
 * Opening the joined tab also calls SaveTools to remove a stored marker.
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
import com.tellefen.xu.jumai.tools.SaveTools;

public class PartyMyFragment extends BaseFragment {

    private RelativeLayout main_party_my_put_rl;
    private RelativeLayout main_party_my_join_rl;

    private ImageView main_party_my_put_circle_iv;
    private ImageView main_party_my_join_circle_iv;

    private TextView main_party_my_put_tv;
    private TextView main_party_my_join_tv;

    /**
     * Set while the view exists; reset to null once unregistered, so onDestroyView unregisters it
     * only once.
     */
    private Receiver receiver;

    private MyPutPartyFragment myPutPartyFragment;
    private MyJoinPartyFragment myJoinPartyFragment;
    private FragmentManager fm;
    /**
     * Used only for the first add of the published child in addListent; clicks and broadcasts
     * begin their own transactions.
     */
    private FragmentTransaction transaction;
    private Fragment upfragment;
    private Fragment nextfragment;
    /**
     * Page index of the previous and current tab, published 0 and joined 1.
     */
    private int uppage = 0;
    private int nextpage = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_party_my);
        // init must run first, because addListent uses the text views it looks up.
        init();
        addListent();
        // The receiver is registered on the host activity's context for the action
        // "com.tellefen.xu.jumai".
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        getFragment().registerReceiver(receiver, intentFilter);
        setCircle();

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    void init() {
        main_party_my_put_rl = (RelativeLayout) findViewById(R.id.main_party_my_put_rl);
        main_party_my_join_rl = (RelativeLayout) findViewById(R.id.main_party_my_join_rl);
        main_party_my_put_tv = (TextView) findViewById(R.id.main_party_my_put_tv);
        main_party_my_join_tv = (TextView) findViewById(R.id.main_party_my_join_tv);
        main_party_my_put_circle_iv = (ImageView) findViewById(R.id.main_party_my_put_circle_iv);
        main_party_my_join_circle_iv = (ImageView) findViewById(R.id.main_party_my_join_circle_iv);
    }

    /**
     * Besides wiring the clicks, this adds the published child and colors its tab blue, so the
     * screen opens on page 0.
     */
    void addListent() {
        setOnClick(main_party_my_put_rl);
        setOnClick(main_party_my_join_rl);
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        myPutPartyFragment = new MyPutPartyFragment();
        transaction.add(R.id.main_party_my_fl_content, myPutPartyFragment);
        nextfragment = myPutPartyFragment;
        transaction.commit();
        main_party_my_put_tv.setTextColor(getResources().getColor(R.color.blue));
        main_party_my_join_tv.setTextColor(getResources().getColor(R.color.grey_66));
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.main_party_my_put_rl:
                uppage = nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (myPutPartyFragment == null) myPutPartyFragment = new MyPutPartyFragment();
                nextfragment = myPutPartyFragment;
                // Only a move from joined (1 > 0) switches; clicking the active published tab
                // commits nothing.
                if (uppage > nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    if (!myPutPartyFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.main_party_my_fl_content, myPutPartyFragment).commit();
                    } else {
                        t.hide(upfragment).show(myPutPartyFragment).commit();
                    }
                    main_party_my_put_tv.setTextColor(getResources().getColor(R.color.blue));
                    main_party_my_join_tv.setTextColor(getResources().getColor(R.color.grey_66));
                } else if (uppage <= nextpage) {
                }
                break;
            case R.id.main_party_my_join_rl:
                uppage = nextpage;
                nextpage = 1;
                upfragment = nextfragment;
                if (myJoinPartyFragment == null) myJoinPartyFragment = new MyJoinPartyFragment();
                nextfragment = myJoinPartyFragment;
                // Only a move from published (0 < 1) switches, sliding in from the right.
                if (uppage < nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    if (!myJoinPartyFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.main_party_my_fl_content, myJoinPartyFragment).commit();
                    } else {
                        t.hide(upfragment).show(myJoinPartyFragment).commit();
                    }
                    main_party_my_put_tv.setTextColor(getResources().getColor(R.color.grey_66));
                    main_party_my_join_tv.setTextColor(getResources().getColor(R.color.blue));
                }
                // Runs on every click of this tab, even when the joined tab is already showing.
                SaveTools.removeMyJoinPartyCircle(getFragment());

                break;
        }

    }

    void setCircle(){
    }

    @Override
    public void onResume() {
        super.onResume();
        setCircle();
    }

    @Override
    public void onDestroyView() {
        // Unregisters on the same context used in onCreateView, so a rebuilt view does not leave
        // an extra receiver registered.
        if (receiver != null) {
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            // Values other than 104 and 109, including the 0 that getInt returns when the key is
            // missing, are ignored.
            int what = intent.getExtras().getInt("key");
            switch (what) {
                case 104:
                    setCircle();
                    break;
                case 109:
                    // switch back to the "my put" page
                    uppage = nextpage;
                    nextpage = 0;
                    upfragment = nextfragment;
                    if (myPutPartyFragment == null) myPutPartyFragment = new MyPutPartyFragment();
                    nextfragment = myPutPartyFragment;
                    if (uppage > nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        if (!myPutPartyFragment.isAdded()) {
                            // commitAllowingStateLoss lets the switch go through when the
                            // broadcast arrives after the host has saved its state, where commit()
                            // would throw IllegalStateException.
                            t.hide(upfragment).add(R.id.main_party_my_fl_content, myPutPartyFragment).commitAllowingStateLoss();
                        } else {
                            t.hide(upfragment).show(myPutPartyFragment).commitAllowingStateLoss();
                        }
                        main_party_my_put_tv.setTextColor(getResources().getColor(R.color.blue));
                        main_party_my_join_tv.setTextColor(getResources().getColor(R.color.grey_66));
                    } else if (uppage <= nextpage) {

                    }
                    break;
            }
        }
    }
}
