/*
 * Hosts the five bottom tabs, showing one tab fragment at a time in a container and creating each
 * on first use, and keeps static state that the rest of the app reads: screen size and the saved
 * login user. setData fills that state and keeps userInfoDTO in step with the user preferences
 * file through a change listener. The Friend and Mine tabs need a login and otherwise open a login
 * prompt. openKey and the broadcast receiver drive deep links into Party and Circle sub-tabs,
 * using the broadcasts 108 and 109 exchanged with PartyMainFragment.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.ExitDialog;

/**
 * 主界面：底部五个标签（首页、活动、圈子、好友、我），并保存全应用读取的主界面状态
 * （屏幕宽高、当前登录用户、刷新标记）。
 */
public class MainFragment extends BaseFragment {

    /**
     * 屏幕宽度(px)
     */
    public static int width;
    /**
     * 屏幕高度(px)
     */
    public static int height;
    /**
     * 当前登录用户（SaveTools 中保存的用户），未登录时 uid 为空
     */
    public static UserInfoDTO userInfoDTO;
    /**
     * 为true时(退出登录后) onResume 重新读取用户并回到首页
     */
    public static boolean isChannel = false;
    /**
     * 自己的资料改变后由各页面设为true；userInfoDTO 随 SaveTools 的保存自动更新，此处不再读取
     */
    public static boolean isMine = false;

    /**
     * Tab indices double as positions in tabButtons and tabFragments, so they must stay 0 to 4.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_PARTY = 1;
    public static final int TAB_CIRCLE = 2;
    public static final int TAB_FRIEND = 3;
    public static final int TAB_MINE = 4;

    /**
     * SaveTools 保存登录用户的文件名
     */
    private static final String USER_PREFERENCES = "JuMaiUserInfo";
    /**
     * Static together with the listener so setData registers at most one listener per preferences
     * instance.
     */
    private static SharedPreferences userPreferences;
    /**
     * 用户资料改变时重新读取 userInfoDTO（强引用，SharedPreferences 只弱引用监听器）
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener userListener;

    private RadioButton[] tabButtons = new RadioButton[5];
    private Fragment[] tabFragments = new Fragment[5];
    /**
     * -1 means no tab shown yet, so the first showTab never equals it and hides nothing.
     */
    private int currentTab = -1;
    private Receiver receiver;
    /**
     * 收到 109 (活动->我 已切换) 后再切到 "我参加的"
     */
    private boolean isOpenPartyMyJoin = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; onDestroy
     * clears its queue.
     */
    private Handler handler = new Handler();

    /**
     * 填写主界面状态：屏幕宽高与保存的登录用户，并在用户资料改变时保持最新
     */
    public static void setData(Context context) {
        // The listener below keeps this context, so the application context is used and no
        // activity is held by the static field.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        width = Screen.getWidth(context);
        height = Screen.getHeight(context);
        userInfoDTO = SaveTools.getUserInfo(appContext);
        SharedPreferences preferences = appContext.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // Android returns the same SharedPreferences object for the same name within a process, so
        // repeated setData calls skip this block and do not stack listeners.
        if (preferences != userPreferences) {
            if (userPreferences != null && userListener != null) {
                userPreferences.unregisterOnSharedPreferenceChangeListener(userListener);
            }
            final Context listenContext = appContext;
            userPreferences = preferences;
            userListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Any key change reloads the whole user object from SaveTools.
                    userInfoDTO = SaveTools.getUserInfo(listenContext);
                }
            };
            userPreferences.registerOnSharedPreferenceChangeListener(userListener);
        }
    }

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        // Needs both the user and its uid to pass TextTools.isNull.
        return TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_main_tabs);
        // setData is skipped when another screen has already filled the static state.
        if (width <= 0 || userInfoDTO == null) {
            setData(getContext());
        }
        init();
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tellefen.xu.jumai");
        // Listens on action com.tellefen.xu.jumai, the same action openPartyMy broadcasts on;
        // unregistered in onDestroy.
        getFragment().registerReceiver(receiver, filter);
        showTab(TAB_HOME);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        tabButtons[TAB_HOME] = (RadioButton) findViewById(R.id.main_tab_home_rb);
        tabButtons[TAB_PARTY] = (RadioButton) findViewById(R.id.main_tab_party_rb);
        tabButtons[TAB_CIRCLE] = (RadioButton) findViewById(R.id.main_tab_circle_rb);
        tabButtons[TAB_FRIEND] = (RadioButton) findViewById(R.id.main_tab_friend_rb);
        tabButtons[TAB_MINE] = (RadioButton) findViewById(R.id.main_tab_mine_rb);
        // Each button is routed through setOnClick to onBaseClick, which maps its view id to a
        // tab.
        for (RadioButton button : tabButtons) {
            setOnClick(button);
        }
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.main_tab_home_rb:
                showTab(TAB_HOME);
                break;
            case R.id.main_tab_party_rb:
                showTab(TAB_PARTY);
                break;
            case R.id.main_tab_circle_rb:
                showTab(TAB_CIRCLE);
                break;
            case R.id.main_tab_friend_rb:
                showTab(TAB_FRIEND);
                break;
            case R.id.main_tab_mine_rb:
                showTab(TAB_MINE);
                break;
        }
    }

    /**
     * 切换标签；好友和我需要登录，未登录时留在当前标签并提示登录
     */
    public void showTab(int tab) {
        // currentTab is re-checked to undo the radio button's own check; at -1 every button is
        // cleared.
        if ((tab == TAB_FRIEND || tab == TAB_MINE) && !isLogin()) {
            setChecked(currentTab);
            showExitDialog();
            return;
        }
        // Re-selecting the shown tab only restores the button states.
        if (tab == currentTab) {
            setChecked(tab);
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hidden, not removed, so the old tab keeps its views and state for when it is shown
        // again.
        if (currentTab >= 0 && tabFragments[currentTab] != null) {
            transaction.hide(tabFragments[currentTab]);
        }
        // Each tab fragment is created and added on its first visit only.
        if (tabFragments[tab] == null) {
            tabFragments[tab] = newTabFragment(tab);
            transaction.add(R.id.main_fl_content, tabFragments[tab]);
        } else {
            transaction.show(tabFragments[tab]);
        }
        // 广播或通知可能在保存状态后到达
        transaction.commitAllowingStateLoss();
        // Set once the commit is queued; the fragment change itself runs later unless pending
        // transactions are executed.
        currentTab = tab;
        setChecked(tab);
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_PARTY:
                return new PartyMainFragment();
            case TAB_CIRCLE:
                return new CircleFragment();
            case TAB_FRIEND:
                return new FriendMainFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                // Also covers TAB_HOME and any unknown index.
                return new Home3Fragment();
        }
    }

    private void setChecked(int tab) {
        for (int i = 0; i < tabButtons.length; i++) {
            // Skips slots that init did not fill.
            if (tabButtons[i] == null) {
                continue;
            }
            tabButtons[i].setChecked(i == tab);
            // The selected tab is shown in blue, the others in grey.
            tabButtons[i].setTextColor(getResources().getColor(i == tab ? R.color.blue : R.color.grey_66));
        }
    }

    /**
     * 按 MainActivity 的 "key" 打开对应的标签和子标签：
     * circleMyParty -> 活动/我/我发布的(广播108)；partyMyJoin -> 活动/我/我参加的；
     * circleMyJoinCircle -> 圈子/我的(默认我加入的)
     */
    public void openKey(String key) {
        if (!TextTools.isNull(key)) {
            return;
        }
        // Unknown keys match no case and change nothing.
        switch (key) {
            case "circleMyParty":
                openPartyMy(false);
                break;
            case "partyMyJoin":
                openPartyMy(true);
                break;
            case "circleMyJoinCircle":
                showTab(TAB_CIRCLE);
                // Runs the queued add or show now so CircleFragment's view, and its
                // circle_right_rb button, exist before the lookup.
                getFragmentManager().executePendingTransactions();
                // Searched in the whole activity because the button belongs to the tab fragment's
                // layout.
                View circleMy = getActivity() == null ? null : getActivity().findViewById(R.id.circle_right_rb);
                if (circleMy != null) {
                    circleMy.performClick();
                }
                break;
        }
    }

    /**
     * 打开活动标签的 "我"（PartyMainFragment 收到 108 后切换，并发送 109）
     */
    private void openPartyMy(boolean isJoin) {
        showTab(TAB_PARTY);
        // PartyMainFragment 的接收器在它创建视图时注册，所以先让添加生效再发广播
        getFragmentManager().executePendingTransactions();
        // Remembered until the 109 reply arrives, which then clicks the joined sub-tab.
        isOpenPartyMyJoin = isJoin;
        Intent intent = new Intent();
        intent.setAction("com.tellefen.xu.jumai");
        intent.putExtra("key", 108);
        getFragment().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, covering logins and logouts done in other activities.
        userInfoDTO = SaveTools.getUserInfo(getFragment());
        if (isChannel) {
            // 退出登录：好友和我需要登录，回到首页
            isChannel = false;
            // The shown tab stays as it is when it needs no login.
            if (currentTab == TAB_FRIEND || currentTab == TAB_MINE) {
                showTab(TAB_HOME);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getFragment().unregisterReceiver(receiver);
        }
        // Drops a pending click runnable so it cannot run on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 弹出对话框登录
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                // Confirming opens LoginActivity; cancelling leaves the dialog with no action.
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");
    }

    /**
     * 10：圈子活动的 "管理" -> 活动/我/我发布的；109：活动已切到 "我"，需要时再切到 "我参加的"
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            Object key = intent.getExtras().get("key");
            // A key stored as anything other than an Integer, such as a String, is ignored.
            if (!(key instanceof Integer)) {
                return;
            }
            switch ((Integer) key) {
                case 10:
                    // Same path as openKey's circleMyParty: the Party tab, then broadcast 108.
                    openPartyMy(false);
                    break;
                case 109:
                    if (isOpenPartyMyJoin) {
                        // Cleared first so one request gives one click, even if 109 arrives again.
                        isOpenPartyMyJoin = false;
                        // 等其它接收器处理完 109 后再切换
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached before the posted runnable
                                // runs.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Applies any pending fragment transactions so the join row exists
                                // before it is looked up.
                                getFragmentManager().executePendingTransactions();
                                View join = getActivity().findViewById(R.id.main_party_my_join_rl);
                                if (join != null) {
                                    join.performClick();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }
}
