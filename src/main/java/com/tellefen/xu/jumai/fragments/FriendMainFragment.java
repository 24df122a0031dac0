/*
 * Hosts two tabbed lists under a radio group, the conversation list and the contact list, and
 * swaps them in one container while keeping both refreshed. onCreateView registers a global
 * receiver, builds the views, adds the conversation list as the first child, wires the clicks and
 * registers a local receiver. onResume and onStop add and remove a chat SDK message listener, and
 * onDestroy unregisters both receivers. The field nextpage records the current tab (0 for
 * conversations, 1 for contacts), and the message and broadcast paths read it to decide what to
 * refresh. A badge image is shown or hidden from a stored read flag.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.chat.DemoHelper;
import com.tellefen.xu.jumai.chat.ui.ContactListFragment;
import com.tellefen.xu.jumai.chat.ui.ConversationListFragment;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class FriendMainFragment extends BaseFragment {

    private RadioGroup friend_rg;
    private RadioButton friend_dialogue_rb;
    private RadioButton friend_friend_rb;
    private int width;
    /**
     * Global receiver for the app's own action string. It is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private Receiver receiver;
    private ImageView message_circle_friend_iv, message_friend_iv;
    /**
     * Tab indexes before and after the last tab tap: 0 is the conversation list and 1 is the
     * contact list. nextpage starts at 0 because setData shows the conversation list first.
     */
    private int uppage = 0, nextpage = 0;
    /**
     * upfragment is the fragment hidden by the last switch and nextfragment is the one now shown.
     * nextfragment is set in setData so that the first tab switch has something to hide.
     */
    private Fragment upfragment, nextfragment;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private ConversationListFragment conversationListFragment;
    /**
     * Created lazily on the first tap of the contacts tab, so it stays null until then; every use
     * of it checks for null.
     */
    private ContactListFragment friendFragment;

    /**
     * Handles broadcasts with action "com.tellefen.xu.jumai", told apart by the int extra "key".
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only keys 2 and 4 act; any other key falls through the switch and is ignored.
            int key = intent.getExtras().getInt("key");

            switch (key) {
                case 2:
                    // Key 2 only shows the badge, and only when the stored read flag is set. It
                    // never hides the badge; onResume does that.
                    if (SaveTools.getIsRead(getFragment())) {
                        if (message_circle_friend_iv.getVisibility() == View.GONE) {
                            message_circle_friend_iv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    LogUtils.i("@@@@ 1   收到广播   4");
                    if (friendFragment != null) {
                        LogUtils.i("@@@@ 2   收到广播   4");
                        // Key 4 refreshes the contact list if it exists, setting isChannel before
                        // the refresh runs.
                        friendFragment.isChannel = true;
                        friendFragment.refresh();
                    }
                    break;

            }
        }
    }

    /**
     * 环信消息监听
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //通知新消息
            for (EMMessage message : messages) {
                // Each incoming message goes to the helper's notifier, and then the list is
                // refreshed once for the whole batch.
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //获取到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //消息被阅读
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //消息送达服务器
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_friend_main);
        width = Screen.getWidth(getContext());
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        // Registered through the object returned by getFragment(), for the action whose int extra
        // "key" Receiver dispatches on.
        getFragment().registerReceiver(receiver, intentFilter);
        // initView must run before setData and addListent, because both use the radio buttons and
        // images it assigns.
        initView();
        setData();
        addListent();
        registerBroadcastReceiver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void initView() {
        friend_rg = (RadioGroup) findViewById(R.id.friend_rg);
        friend_dialogue_rb = (RadioButton) findViewById(R.id.friend_dialogue);
        friend_friend_rb = (RadioButton) findViewById(R.id.friend_friend);
        message_circle_friend_iv = (ImageView) findViewById(R.id.message_circle_friend_iv);
        message_friend_iv = (ImageView) findViewById(R.id.message_friend_iv);
    }

    void setData() {
        fm = getFragmentManager();
        // This transaction is committed once, here. onBaseClick opens a new local transaction for
        // every tap.
        transaction = fm.beginTransaction();

        conversationListFragment = new ConversationListFragment();
        transaction.add(R.id.friend_fl_content, conversationListFragment);
        // Recording the initial child as nextfragment lets the first tab switch hide it.
        nextfragment = conversationListFragment;
        transaction.commit();

        nextpage = 0;
        // The checked tab gets white text and the other tab blue_00. onBaseClick keeps the same
        // pairing when it switches tabs.
        friend_dialogue_rb.setChecked(true);
        friend_dialogue_rb.setTextColor(getResources().getColor(R.color.white));
        friend_friend_rb.setTextColor(getResources().getColor(R.color.blue_00));
    }

    void addListent() {
        setOnClick(friend_dialogue_rb);
        setOnClick(friend_friend_rb);
        setOnClick(message_friend_iv);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // A fresh transaction for each tap, shadowing the field. It is committed only inside a
        // branch that switches tabs.
        FragmentTransaction transaction = null;
        transaction = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.friend_dialogue:
                // Example: on the contacts tab (nextpage 1), tapping conversations gives uppage 1
                // and nextpage 0. Since 1 > 0, the list slides in from the left, the contact list
                // is hidden and the conversation list is added or shown. Tapping conversations
                // again gives 0 and 0, so no branch runs and the view stays as it is, while
                // upfragment and nextfragment both become the conversation list.
                uppage = this.nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (conversationListFragment == null) {
                    conversationListFragment = new ConversationListFragment();
                }
                nextfragment = conversationListFragment;
                if (uppage > nextpage) {
                    transaction.setCustomAnimations(
                            R.anim.slide_in_left, R.anim.slide_out_right);
                    // The fragment is added only the first time. After that it stays in the
                    // container and is only shown again, which keeps its state.
                    if (!conversationListFragment.isAdded()) {
                        transaction.hide(upfragment)
                                .add(R.id.friend_fl_content, conversationListFragment).commit();
                    } else {
                        transaction.hide(upfragment).show(conversationListFragment).commit();
                    }
                    friend_dialogue_rb.setChecked(true);
                    friend_dialogue_rb.setTextColor(getResources().getColor(R.color.white));
                    friend_friend_rb.setTextColor(getResources().getColor(R.color.blue_00));
                } else if (uppage <= nextpage) {

                }
                break;
            case R.id.friend_friend:
                uppage = this.nextpage;
                // Mirrors the conversations case with index 1: coming from tab 0, the test 0 < 1
                // slides the contact list in from the right.
                nextpage = 1;
                upfragment = nextfragment;
                if (friendFragment == null) {
                    friendFragment = new ContactListFragment();
                }
                nextfragment = friendFragment;
                if (uppage < nextpage) {
                    transaction.setCustomAnimations(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    if (!friendFragment.isAdded()) {
                        transaction.hide(upfragment)
                                .add(R.id.friend_fl_content, friendFragment).commit();
                    } else {
                        transaction.hide(upfragment).show(friendFragment).commit();
                    }
                    friend_friend_rb.setChecked(true);
                    friend_dialogue_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    friend_friend_rb.setTextColor(getResources().getColor(R.color.white));
                } else if (uppage <= nextpage) {

                }
                break;
            case R.id.message_friend_iv:
                // Clearing the flag before opening the add-friend screen makes onResume hide the
                // badge when the user comes back.
                SaveTools.setIsRead(getFragment(), false);
                Intent intent = new Intent(getFragment(), AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the badge with the stored flag on every resume. This covers changes made while
        // another screen was in front.
        if (SaveTools.getIsRead(getFragment())) {
            if (message_circle_friend_iv.getVisibility() == View.GONE) {
                message_circle_friend_iv.setVisibility(View.VISIBLE);
            }
        } else {
            if (message_circle_friend_iv.getVisibility() == View.VISIBLE) {
                message_circle_friend_iv.setVisibility(View.GONE);
            }
        }
        //添加消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onStop() {
        // The SDK listener is attached only from onResume to onStop, so messages that arrive while
        // the fragment is stopped trigger no notifier call and no refresh.
        super.onStop();
        //移除监听
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the global receiver registered in onCreateView. The local receiver is released
        // only when both its manager and the receiver are set.
        getFragment().unregisterReceiver(receiver);
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 刷新ui，有新消息时，刷新会话列表
     */
    private void refreshUIWithMessage() {
        // Posts the work to the UI thread before touching the list. Only the conversation list is
        // refreshed, and only while it is the current tab (nextpage 0).
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nextpage == 0) {
                    if (conversationListFragment != null) {
                        conversationListFragment.refresh();
                    }
                }
            }
        });
    }

    /**
     * Local broadcast receiver for contact and group changes, created in registerBroadcastReceiver
     * and released in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * 广播接收
     */
    private void registerBroadcastReceiver() {
        // Uses LocalBroadcastManager, so only broadcasts sent through it inside this app process
        // reach this receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.i("@@@@    FriendMainFragment  广播接收者1");
                // For either tab value, both lists are refreshed whenever they exist, and the
                // contact list gets isChannel set before each refresh.
                if (nextpage == 0) {
                    LogUtils.i("@@@@    FriendMainFragment  广播接收者2");
                    if (conversationListFragment != null) {
                        conversationListFragment.refresh();
                    }
                    if (friendFragment != null) {
                        LogUtils.i("@@@@    FriendMainFragment  广播接收者5");
                        friendFragment.isChannel = true;
                        friendFragment.refresh();
                    }
                } else if (nextpage == 1) {
                    LogUtils.i("@@@@    FriendMainFragment  广播接收者3");
                    if (conversationListFragment != null) {
                        conversationListFragment.refresh();
                    }
                    if (friendFragment != null) {
                        LogUtils.i("@@@@    FriendMainFragment  广播接收者4");
                        friendFragment.isChannel = true;
                        friendFragment.refresh();
                    }
                }

            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }
}
