/*
 * Switches a party screen among three child fragments (online recommendations, offline parties,
 * and the user's own page) inside one container, and keeps a city selection in a static field.
 * Taps on the radio buttons go through onBaseClick, and broadcasts on the app's action go through
 * Receiver. Both paths move the page indices and the fragment pair in the same way: the old page
 * is hidden, the new one is added or shown, and the slide direction comes from comparing the
 * indices. The city list is read from SplashActivity's static lists, or fetched from the server
 * when those lists are absent. Choosing a city from the popup stores it and broadcasts key 102 so
 * that other screens can react.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.PartyCreat5Activity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;

import org.xutils.http.RequestParams;

/**
 * Hosts three child pages in main_party_fl_content (online, offline, me), switched by the radio
 * group or by broadcasts on the "com.tellefen.xu.jumai" action. The location label is only visible on
 * the offline page.
 */
public class PartyMainFragment extends BaseFragment {

    /**
     * Label showing the chosen city. It is visible only while the offline page is shown, and
     * tapping it opens the city popup.
     */
    private TextView main_party_3_location_tv;//地点选择
    private TextView main_praty_3_add_tv;//创建活动
    /**
     * Fade animations attached whenever the label's visibility is toggled, so showing or hiding it
     * is animated rather than abrupt.
     */
    private Animation mFadeIn, mFadeOut;// 地点控件的动画
    private RadioGroup main_party_3_rg;//切换线上/线下/我
    private RadioButton main_party_3_left_rb;
    private RadioButton main_party_3_middle_rb;
    private RadioButton main_party_3_right_rb;
    /**
     * The manager and transaction held in these fields are used only for the first add in
     * addListent. Each later switch begins its own local transaction.
     */
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private PartyRecom5Fragment partyRecom5Fragment;
    private Party3Fragment party3Fragment;
    private PartyMyFragment partyMyFragment;
    private Receiver receiver;
    private ExitDialog exitDialog;
    /**
     * upfragment is the fragment being hidden and nextfragment is the one on screen. Each switch
     * first copies nextfragment into upfragment, so the page that was current is the one that gets
     * hidden.
     */
    private Fragment upfragment, nextfragment;
    /**
     * Page indices are 0 for online, 1 for offline and 2 for me, and both start at 0 to match the
     * default page. nextpage is the current page; uppage is the page before the last switch.
     * Comparing them picks the slide: going from 2 to 1 gives uppage greater than nextpage, so the
     * new page slides in from the left.
     */
    private int uppage = 0;
    private int nextpage = 0;


    // 当前选择的地点
    public static AddressDTO_2 addressDTO_2 = null;

    /**
     * The order matters: the layout is set before init looks up views, and addListent needs those
     * views before it adds the first child. The receiver is registered before the location label
     * is filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_party_main);
        init();
        addListent();
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tellefen.xu.jumai");
        // The registration is paired with the unregister in onDestroy. The receiver's own
        // broadcasts (102, 109) come back on this action and fall to its default case.
        getFragment().registerReceiver(receiver, filter);
        //设置地点
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            // The first list entry becomes the default city. An empty list, or a failed isNull
            // check, leaves the label reading 全部 and the shared selection unchanged.
            if (SplashActivity.addressDTOs.size() > 0) {
                if (addressDTO_2 == null) {
                    // The shared selection is created lazily and reused, so a city set earlier is
                    // overwritten in place rather than replaced.
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                main_party_3_location_tv.setText(addressDTO_2.getName());
            } else {
                main_party_3_location_tv.setText("全部");
            }
        } else {
            main_party_3_location_tv.setText("全部");
        }
        // The view returned comes from BaseFragment, which received the layout through
        // setFragmentContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the header and radio views and loads the two fade animations. This must run after
     * setFragmentContentView and before any code touches these fields.
     */
    void init() {
        main_party_3_location_tv = (TextView) findViewById(R.id.main_party_3_location_tv);
        main_praty_3_add_tv = (TextView) findViewById(R.id.main_praty_3_add_tv);
        main_party_3_rg = (RadioGroup) findViewById(R.id.main_party_3_rg);
        main_party_3_left_rb = (RadioButton) findViewById(R.id.main_party_3_left_rb);
        main_party_3_middle_rb = (RadioButton) findViewById(R.id.main_party_3_middle_rb);
        main_party_3_right_rb = (RadioButton) findViewById(R.id.main_party_3_right_rb);
        mFadeIn = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_out);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView. Without this, a destroyed fragment
        // would keep receiving page-switch broadcasts.
        getFragment().unregisterReceiver(receiver);
    }

    /**
     * Registers click handling for the label, the create button and all three radio buttons. It
     * then puts the online page in place as the first child.
     */
    void addListent() {
        setOnClick(main_party_3_location_tv);
        setOnClick(main_praty_3_add_tv);
        setOnClick(main_party_3_left_rb);
        setOnClick(main_party_3_middle_rb);
        setOnClick(main_party_3_right_rb);
        // Online is the start page, and the city label belongs only to the offline page, so it is
        // hidden here.
        if (main_party_3_location_tv.getVisibility() == View.VISIBLE) {
            main_party_3_location_tv.setVisibility(View.GONE);
            main_party_3_location_tv.setAnimation(mFadeOut);
        }
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        partyRecom5Fragment = new PartyRecom5Fragment();
        transaction.add(R.id.main_party_fl_content, partyRecom5Fragment);
        // Marking the first child as current lets the first switch hide it as upfragment.
        nextfragment = partyRecom5Fragment;
        // commitAllowingStateLoss lets this first add go through even if the host's state has
        // already been saved.
        transaction.commitAllowingStateLoss();
        //默认加载线上的
        main_party_3_left_rb.setChecked(true);
        // The checked button is drawn white and the others blue. The same three-colour pattern is
        // repeated after every switch.
        main_party_3_left_rb.setTextColor(getResources().getColor(R.color.white));
        main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
        main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
    }

    /**
     * 设置地点的
     */
    private void setLocationText() {
        // The label is set straight from the cached list when the isNull check on
        // SplashActivity.addressDTOs passes. Otherwise the list is fetched first, which fills both
        // cached lists before the label is set.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            if (TextTools.isNull(SplashActivity.addressDTOs.get(0).getName())) {
                main_party_3_location_tv.setText(SplashActivity.addressDTOs.get(0).getName());
            } else {
                main_party_3_location_tv.setText("全部");
            }
        } else {
            // When the network check fails, no request is made and only the no-network toast is
            // shown.
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams params = new RequestParams("http://app.example/api5.php/User/get_addresbus.html");
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String s) {
                        if (TextTools.isNull(s)) {
                            // The response is parsed into an object holding both the address list
                            // and the business list. The server message is toasted whenever
                            // parsing yields an object.
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(s);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                                // Only code 200 replaces the cached lists. Any other code leaves
                                // them as they were, after the message has been shown.
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The label takes the first entry of the list just stored.
                                    main_party_3_location_tv.setText(SplashActivity.addressDTOs.get(0).getName());
                                }
                            } else {
                                ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_data_str));
                            }
                        }
                    }

                    // Cancel and error both end in the same connection-failure toast, and nothing
                    // is cached.
                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));

                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));

                    }

                    @Override
                    public void callFinishBack() {

                    }
                });

            } else {
                ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_network_str));
            }

        }

    }


    /**
     * Dispatches on the clicked view id. The transaction is begun up front even though only the
     * three page cases use it; the other cases leave it uncommitted.
     */
    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.main_party_3_location_tv://地点选择
                getAddressBusData(view);
                break;
            case R.id.main_party_3_left_rb://底部左侧线上
                if (main_party_3_location_tv.getVisibility() == View.VISIBLE) {
                    main_party_3_location_tv.setVisibility(View.GONE);
                    main_party_3_location_tv.setAnimation(mFadeOut);
                }
                // The current page becomes the previous one before the new index is written, so
                // the comparison below reads the direction of this switch.
                uppage = nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (partyRecom5Fragment == null) {
                    partyRecom5Fragment = new PartyRecom5Fragment();
                }
                nextfragment = partyRecom5Fragment;
                // The online page is shown only when coming from a higher index, so the slide
                // always goes rightward. Tapping it while already on page 0 leaves both indices at
                // 0, and nothing is committed.
                if (uppage > nextpage) {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    if (!partyRecom5Fragment.isAdded()) {
                        // A child is added the first time and only shown afterwards. Hiding rather
                        // than replacing keeps every visited page alive, along with its state.
                        transaction.hide(upfragment).add(R.id.main_party_fl_content, partyRecom5Fragment).commit();
                    } else {
                        transaction.hide(upfragment).show(partyRecom5Fragment).commit();
                    }
                    //设置选中状态
                    main_party_3_left_rb.setChecked(true);
                    main_party_3_left_rb.setTextColor(getResources().getColor(R.color.white));
                    main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                }
                break;
            case R.id.main_party_3_middle_rb://底部中间线下
                // The label appears only on the offline page, so it fades in here.
                if (main_party_3_location_tv.getVisibility() == View.GONE) {
                    main_party_3_location_tv.setVisibility(View.VISIBLE);
                    main_party_3_location_tv.setAnimation(mFadeIn);
                }
                uppage = nextpage;
                nextpage = 1;
                upfragment = nextfragment;
                if (party3Fragment == null) {
                    party3Fragment = new Party3Fragment();
                }
                nextfragment = party3Fragment;
                // The slide direction is chosen from the two indices. When they are equal, the
                // page is already showing and the case ends early, so nothing is committed and the
                // button colours are left alone.
                if (uppage > nextpage) {
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (uppage < nextpage) {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    break;
                }
                if (!party3Fragment.isAdded()) {
                    transaction.hide(upfragment).add(R.id.main_party_fl_content, party3Fragment).commit();
                } else {
                    transaction.hide(upfragment).show(party3Fragment).commit();
                }
                //设置选中状态
                main_party_3_middle_rb.setChecked(true);
                main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.white));
                main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                break;
            case R.id.main_party_3_right_rb://底部右侧我
                // The me page needs a logged-in user, meaning both checks on
                // MainFragment.userInfoDTO and its uid pass. Since && short-circuits, getUid is
                // called only after the first check passes.
                if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                    if (main_party_3_location_tv.getVisibility() == View.VISIBLE) {
                        main_party_3_location_tv.setVisibility(View.GONE);
                        main_party_3_location_tv.setAnimation(mFadeOut);
                    }
                    uppage = nextpage;
                    nextpage = 2;
                    upfragment = nextfragment;
                    if (partyMyFragment == null) {
                        partyMyFragment = new PartyMyFragment();
                    }
                    nextfragment = partyMyFragment;
                    // The me page has the highest index, so any real switch slides in from the
                    // right. When the user is already on it, the indices are equal and nothing
                    // changes.
                    if (uppage < nextpage) {
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        if (!partyMyFragment.isAdded()) {
                            transaction.hide(upfragment).add(R.id.main_party_fl_content, partyMyFragment).commit();
                        } else {
                            transaction.hide(upfragment).show(partyMyFragment).commit();
                        }
                        //设置选中状态
                        main_party_3_right_rb.setChecked(true);
                        main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        main_party_3_right_rb.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    //只需要返回上一个的状态即可
                    switch (nextpage) {
                        // Without a login, the page indices were never advanced, so nextpage still
                        // names the visible page. Its radio button is checked again so the
                        // selection does not jump to the me tab.
                        case 0:
                            //设置选中状态
                            main_party_3_left_rb.setChecked(true);
                            main_party_3_left_rb.setTextColor(getResources().getColor(R.color.white));
                            main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            break;
                        case 1:
                            //设置选中状态
                            main_party_3_middle_rb.setChecked(true);
                            main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.white));
                            main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            break;
                    }
                    // The login prompt opens LoginActivity when confirmed.
                    showExitDialog("是否登录", "去登录");
                }
                break;

            case R.id.main_praty_3_add_tv://创建活动
                // Creating a party needs a login, plus a user record whose intact flag is 1. Any
                // other intact value sends the user to complete their profile.
                if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                    if (MainFragment.userInfoDTO.getIntact() == 1) {
                        Intent intent = new Intent(getFragment(), PartyCreat5Activity.class);
                        startActivity(intent);
                    } else {
                        showUserInfoDialog("您的资料未完善，无法创建活动。您可以前往 '我—>个人资料' 完善信息。", "去完善");
                        // This relies on showUserInfoDialog having just assigned the exitDialog
                        // field. The login prompt uses a local dialog instead, so this field only
                        // ever holds the profile dialog.
                        exitDialog.setTitleTextSize(14);
                    }
                } else {
                    showExitDialog("是否登录", "去登录");
                }
                break;
        }
    }

    /**
     * 获取地址数据
     */
    private void getAddressBusData(final View view) {
        // Opens the city popup from the cached list when it passes the isNull check. Otherwise the
        // list is fetched first and the popup opens in the success callback.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view);
        } else {
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams params = new RequestParams("http://app.example/api5.php/User/get_addresbus.html");
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String s) {
                        if (TextTools.isNull(s)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(s);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                                // On code 200, both cached lists are replaced before the popup is
                                // built, because showPopWindow reads SplashActivity.addressDTOs
                                // directly.
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The popup needs a live window. If the host is finishing by
                                    // the time the response arrives, the popup is skipped but the
                                    // lists are still cached.
                                    if (!getContext().isFinishing()) showPopWindow(view);
                                }
                            } else {
                                // Any failure to parse a non-empty response ends in a toast, and
                                // the cache is left as it was.
                                ShowToast.showToast(getFragment(), "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(getFragment(), "连接服务器失败，请重试");

                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(getFragment(), "连接服务器失败，请重试");

                    }

                    @Override
                    public void callFinishBack() {

                    }
                });

            } else {
                // With no network, no request is made and the popup does not open.
                ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
            }

        }
    }

    /**
     * 展现地址选择的界面
     */
    private void showPopWindow(final View view) {
        // Builds one popup row per cached address, in list order, and anchors the popup below the
        // tapped label.
        PopupWindowListView popupWindowListView = new PopupWindowListView(getFragment());
        for (AddressDTO address : SplashActivity.addressDTOs) {
            popupWindowListView.addAction(new PopupItem(address));
        }
        popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String title) {
            }

            @Override
            public void onItemClick(String title, int position, String ids) {
                // The selection object is created only if absent, so any other holder of the same
                // instance sees the new values.
                if (addressDTO_2 == null) {
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setName(title);
                addressDTO_2.setId(ids);
                main_party_3_location_tv.setText(title);
                Intent intent_send_new = new Intent();
                intent_send_new.setAction("com.tellefen.xu.jumai");
                // Key 102 announces a city change on the app action. This fragment's own receiver
                // ignores it in its default case.
                intent_send_new.putExtra("key", 102);
                context.sendBroadcast(intent_send_new);
            }
        });
        popupWindowListView.showPopDownLeft(view);
    }

    /**
     * 显示登录提示对话框
     */
    private void showExitDialog(String title, String right) {
        // The dialog is local and shadows the exitDialog field, so the field is not changed here.
        // The title and button text are set after show() is called.
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {

            @Override
            public void setSureCallBack(Object o) {
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }

    /**
     * 显示完善用户信息对话框
     */
    private void showUserInfoDialog(String title, String right) {
        // Unlike the login prompt, this dialog is stored in the field, so the caller can adjust it
        // after this returns. Confirming opens UserInfoActivity.
        exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {

            @Override
            public void setSureCallBack(Object o) {
                Intent intent = new Intent(getFragment(), UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }


    // get set


    public static AddressDTO_2 getAddressDTO_2() {
        // Static accessors for the shared city selection, which is set in onCreateView and by the
        // popup.
        return addressDTO_2;
    }

    public static void setAddressDTO_2(AddressDTO_2 addressDTO_2) {
        PartyMainFragment.addressDTO_2 = addressDTO_2;
    }

    /**
     * Handles page switches requested by broadcast on the app action, with the int extra key
     * choosing the target. Key 103 means offline and key 108 means me; any other value is ignored.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("---------    intent    108");
            // Transactions here use commitAllowingStateLoss because a broadcast can arrive after
            // the host has saved its state, and a plain commit would throw at that point.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Each check runs only if the previous one passed, so getExtras and getInt are not
            // reached through a failed check. A missing key reads as 0 from getInt and lands in
            // the default case.
            if (TextTools.isNull(intent) && TextTools.isNull(intent.getExtras()) && TextTools.isNull(intent.getExtras().getInt("key"))) {
                switch (intent.getExtras().getInt("key")) {
                    case 103://接受底部中间线下
                        if (main_party_3_location_tv.getVisibility() == View.GONE) {
                            main_party_3_location_tv.setVisibility(View.VISIBLE);
                            main_party_3_location_tv.setAnimation(mFadeIn);
                        }
                        // This follows the same steps as the offline radio button: the indices
                        // move, the old page is hidden, and the new one is added or shown with a
                        // slide based on index order.
                        uppage = nextpage;
                        nextpage = 1;
                        upfragment = nextfragment;
                        if (party3Fragment == null) {
                            party3Fragment = new Party3Fragment();
                        }
                        nextfragment = party3Fragment;
                        if (uppage > nextpage) {
                            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else if (uppage < nextpage) {
                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            // When the offline page is already showing, the indices are equal and
                            // the case ends without committing or recolouring.
                            break;
                        }
                        if (!party3Fragment.isAdded()) {
                            transaction.hide(upfragment).add(R.id.main_party_fl_content, party3Fragment).commitAllowingStateLoss();
                        } else {
                            transaction.hide(upfragment).show(party3Fragment).commitAllowingStateLoss();
                        }
                        //设置选中状态
                        main_party_3_middle_rb.setChecked(true);
                        main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.white));
                        main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));

                        break;
                    case 108:// 接受底部右侧我
                        // This repeats the me-tab login rule, so a broadcast cannot open the me
                        // page without a logged-in user.
                        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                            if (main_party_3_location_tv.getVisibility() == View.VISIBLE) {
                                main_party_3_location_tv.setVisibility(View.GONE);
                                main_party_3_location_tv.setAnimation(mFadeOut);
                            }
                            uppage = nextpage;
                            nextpage = 2;
                            upfragment = nextfragment;
                            if (partyMyFragment == null) {
                                partyMyFragment = new PartyMyFragment();
                            }
                            nextfragment = partyMyFragment;
                            // The page is switched only when coming from a lower index. Once on
                            // page 2, a repeated 108 leaves the view as it is but still sends 109.
                            if (uppage < nextpage) {
                                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                                if (!partyMyFragment.isAdded()) {
                                    transaction.hide(upfragment).add(R.id.main_party_fl_content, partyMyFragment).commitAllowingStateLoss();
                                } else {
                                    transaction.hide(upfragment).show(partyMyFragment).commitAllowingStateLoss();
                                }
                                //设置选中状态
                                main_party_3_right_rb.setChecked(true);
                                main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                main_party_3_right_rb.setTextColor(getResources().getColor(R.color.white));
                            }
                            // After a logged-in 108, key 109 is broadcast on the same action. This
                            // receiver lets it fall to default, so only other listeners act on it.
                            Intent intent_1 = new Intent();
                            intent_1.setAction("com.tellefen.xu.jumai");
                            intent_1.putExtra("key", 109);
                            getFragment().sendBroadcast(intent_1);
                        } else {
                            //只需要返回上一个的状态即可
                            switch (nextpage) {
                                // When logged out, the button of the visible page is checked again
                                // and the login prompt is shown. The page indices are not touched.
                                case 0:
                                    //设置选中状态
                                    main_party_3_left_rb.setChecked(true);
                                    main_party_3_left_rb.setTextColor(getResources().getColor(R.color.white));
                                    main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                    main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                    break;
                                case 1:
                                    //设置选中状态
                                    main_party_3_middle_rb.setChecked(true);
                                    main_party_3_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                    main_party_3_middle_rb.setTextColor(getResources().getColor(R.color.white));
                                    main_party_3_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                                    break;
                            }
                            showExitDialog("是否登录", "去登录");
                        }
                        break;
                    // Keys other than 103 and 108, including this fragment's own 102 and 109, are
                    // ignored.
                    default:
                        break;
                }
            }
        }
    }
}
