/*
 * Runs a circle screen: a three-button radio bar swaps three child fragments (recommend, all, my)
 * inside circle_fl_content, a location label opens an address popup, and an add button opens
 * CircleCreatActivity. Every tab switch, whether from a click, from onResume when isChannel is
 * set, or from the inner Receiver, uses the same shared state: uppage/nextpage hold the previous
 * and current tab index, and upfragment/nextfragment hold the matching fragments. Address and
 * industry lists are cached in SplashActivity static fields and filled by a POST when the cache
 * check does not pass. The "my" tab and the add button are gated on MainFragment.userInfoDTO, with
 * a login dialog as the fallback.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleCreatActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;

import org.xutils.http.RequestParams;

/**
 * Tab index 0 is circleRecomFragment, 1 is circleAllFragment and 2 is circleMyFragment. Comparing
 * the old index with the new one picks the slide direction. The child fragments are created
 * lazily, then kept and hidden rather than removed, so each one keeps its state between switches.
 */
public class CircleFragment extends BaseFragment {
    /**
     * fm and transaction are used only by setData for the first add. Later switches each open
     * their own local FragmentTransaction.
     */
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private RadioGroup circle_rg;
    private RadioButton circle_left_rb, circle_middle_rb, circle_right_rb;
    private CircleRecomFragment circleRecomFragment;
    private CircleAllFragment circleAllFragment;
    private CircleMyFragment circleMyFragment;
    /**
     * upfragment is the child being hidden in the current switch, and nextfragment is the child
     * now shown. setData seeds nextfragment so the first switch has something to hide.
     */
    private Fragment upfragment, nextfragment;
    /**
     * Both indices start at 0 because setData shows the recommend tab first. Each switch copies
     * nextpage into uppage before writing the new target.
     */
    private int uppage = 0;
    private int nextpage = 0;
    private TextView circle_location_tv;
    private ImageView circle_add_tv;
    private Animation mFadeIn;// 淡入动画
    private Animation mFadeOut;// 淡出动画
    /**
     * Public flag read only in onResume. While it is true, each resume forces the view back to the
     * recommend tab.
     */
    public boolean isChannel = false;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreateView registered.
     */
    private Receiver receiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content view must be set before init(), because init looks up every widget by id.
        // Listeners, the location text and setData all depend on those widgets, which is why the
        // calls run in this order.
        setFragmentContentView(R.layout.fragment_circle);
        init();
        addListent();
        setLocationText();
        //注册广播接收器
        if (receiver != null) {
            // If a receiver is left from an earlier view creation of this instance, it is
            // unregistered before the replacement is made, so at most one stays registered.
            getFragment().unregisterReceiver(receiver);
        }
        receiver = new Receiver();
        //创建IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        //给IntentFilter添加action，只接收该action的广播
        intentFilter.addAction("com.tellefen.xu.jumai");
        // The receiver listens only for the "com.tellefen.xu.jumai" action, which showPopWindow also
        // sends. It is unregistered in onDestroy.
        getFragment().registerReceiver(receiver, intentFilter);
        // setData runs last, after the receiver is registered, so the first child is added only
        // once the views and listeners exist.
        setData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up the radio bar, its three buttons, the add icon and the location label, and loads
     * the two fade animations that isLocationShow applies when it toggles the label.
     */
    void init() {
        circle_rg = (RadioGroup) findViewById(R.id.circle_rg);
        circle_left_rb = (RadioButton) findViewById(R.id.circle_left_rb);
        circle_middle_rb = (RadioButton) findViewById(R.id.circle_middle_rb);
        circle_right_rb = (RadioButton) findViewById(R.id.circle_right_rb);
        circle_add_tv = (ImageView) findViewById(R.id.circle_add_tv);
        circle_location_tv = (TextView) findViewById(R.id.circle_location_tv);
        mFadeIn = AnimationUtils.loadAnimation(getFragment(),
                R.anim.guide_welcome_fade_in);// 渐显动画
        mFadeOut = AnimationUtils.loadAnimation(getFragment(),
                R.anim.guide_welcome_fade_out);// 渐隐动画
    }

    /**
     * Sends clicks on all three tabs, the add icon and the location label through onBaseClick,
     * which tells them apart by view id.
     */
    void addListent() {
        setOnClick(circle_left_rb);
        setOnClick(circle_middle_rb);
        setOnClick(circle_right_rb);
        setOnClick(circle_add_tv);
        setOnClick(circle_location_tv);

    }

    /**
     * Sets the initial state: the location label is hidden, the recommend child is added as the
     * visible fragment, and the left button is checked. The checked button is drawn white and the
     * other two blue_00, the same colour rule every switch follows.
     */
    void setData() {
        isLocationShow(false);
        // The transaction is committed right away, so nextfragment points to an added fragment
        // before any click can hide it.
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        circleRecomFragment = new CircleRecomFragment();
        transaction.add(R.id.circle_fl_content, circleRecomFragment);
        nextfragment = circleRecomFragment;
        transaction.commit();
        circle_left_rb.setChecked(true);
        circle_left_rb.setTextColor(getResources().getColor(R.color.white));
        circle_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
        circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This repeats the left-button branch of onBaseClick. With nextpage forced to 0, a
        // transition happens only if the previous tab was 1 or 2. If the recommend tab is already
        // current, only the index and fragment fields are updated.
        if (isChannel) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            isLocationShow(false);
            uppage = nextpage;
            nextpage = 0;
            upfragment = nextfragment;
            if (circleRecomFragment == null) {
                circleRecomFragment = new CircleRecomFragment();
            }
            nextfragment = circleRecomFragment;
            // Example: coming back from tab 2 gives uppage=2 and nextpage=0. Since 2 > 0, the
            // recommend child slides in from the left.
            if (uppage > nextpage) {
                t.setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                if (!circleRecomFragment.isAdded()) {
                    t.hide(upfragment).add(R.id.circle_fl_content, circleRecomFragment).commit();
                } else {
                    t.hide(upfragment).show(circleRecomFragment).commit();
                }
                circle_left_rb.setChecked(true);
                circle_left_rb.setTextColor(getResources().getColor(R.color.white));
                circle_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
            } else if (uppage <= nextpage) {
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreateView. A second unregister of the same receiver
        // would make the framework throw.
        getFragment().unregisterReceiver(receiver);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // A transaction is opened for every click, including the location label, but it is
        // committed only inside the tab branches that actually switch.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            // The location label either shows the cached address popup or fetches the addresses
            // first. See getAddressBusData.
            case R.id.circle_location_tv:
                getAddressBusData(v);
                break;
            // The recommend tab has index 0, so it can only be reached from a higher index, and
            // the only handled case is a slide in from the left. Clicking it while it is already
            // current changes nothing on screen.
            case R.id.circle_left_rb:
                isLocationShow(false);
                uppage = nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (circleRecomFragment == null) {
                    circleRecomFragment = new CircleRecomFragment();
                }
                nextfragment = circleRecomFragment;
                // add is used the first time the fragment is shown and show on later visits.
                // Adding an already-added fragment again would make the fragment manager throw.
                if (uppage > nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    if (!circleRecomFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.circle_fl_content, circleRecomFragment).commit();
                    } else {
                        t.hide(upfragment).show(circleRecomFragment).commit();
                    }
                    circle_left_rb.setChecked(true);
                    circle_left_rb.setTextColor(getResources().getColor(R.color.white));
                    circle_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));

                } else if (uppage <= nextpage) {

                }
                break;
            // The "all" tab is the only one that shows the location label, because the address
            // choice applies to it. From index 0 it slides in from the right, and from index 2 it
            // slides in from the left.
            case R.id.circle_middle_rb:
                isLocationShow(true);
                uppage = nextpage;
                nextpage = 1;
                upfragment = nextfragment;
                if (circleAllFragment == null) {
                    circleAllFragment = new CircleAllFragment();
                }
                nextfragment = circleAllFragment;
                // Example: from tab 2, uppage=2 and nextpage=1, so 2 > 1 gives
                // slide_in_left/slide_out_right. From tab 0, 0 < 1 takes the next branch instead.
                // When uppage equals 1, neither branch runs.
                if (uppage > nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    if (!circleAllFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                    } else {
                        t.hide(upfragment).show(circleAllFragment).commit();
                    }
                    circle_middle_rb.setChecked(true);
                    circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                    circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));

                } else if (uppage < nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    if (!circleAllFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                    } else {
                        t.hide(upfragment).show(circleAllFragment).commit();
                    }
                    circle_middle_rb.setChecked(true);
                    circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                    circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                }
                break;
            // The "my" tab has the highest index, so only the case uppage < 2 is handled, always
            // with a slide in from the right. A repeated click while it is current does nothing.
            case R.id.circle_right_rb:
                // The switch goes ahead only when both TextTools.isNull checks return true, on the
                // shared user object and on its uid. Otherwise the login dialog path runs. Note
                // that getUid() is called on MainFragment.userInfoDTO before the second check.
                if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                    isLocationShow(false);
                    uppage = nextpage;
                    nextpage = 2;
                    upfragment = nextfragment;

                    if (circleMyFragment == null) {
                        circleMyFragment = new CircleMyFragment();
                    }
                    nextfragment = circleMyFragment;
                    if (uppage < nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        if (!circleMyFragment.isAdded()) {
                            t.hide(upfragment).add(R.id.circle_fl_content, circleMyFragment).commit();
                        } else {
                            t.hide(upfragment).show(circleMyFragment).commit();
                        }
                        circle_right_rb.setChecked(true);
                        circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_right_rb.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    // The click has already checked the right button through the RadioGroup, so it
                    // is unchecked here. The button matching the still-visible tab (nextpage 0 or
                    // 1) is then re-checked and recoloured, leaving the bar consistent with the
                    // content.
                    showExitDialog("是否登录？", "去登录");
                    circle_right_rb.setChecked(false);
                    switch (nextpage) {
                        case 0:
                            circle_left_rb.setChecked(true);
                            circle_left_rb.setTextColor(getResources().getColor(R.color.white));
                            circle_middle_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            break;
                        case 1:
                            circle_middle_rb.setChecked(true);
                            circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                            circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                            break;
                        default:
                            break;
                    }
                }
                break;
            // The add icon uses the same two-step login check as the "my" tab. If it passes, the
            // creation screen opens; if not, the login dialog is shown.
            case R.id.circle_add_tv:
                if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                    Intent intent = new Intent(getFragment(), CircleCreatActivity.class);
                    startActivity(intent);
                } else {
                    showExitDialog("是否登录？", "去登录");
                }
                break;
        }
    }

    /**
     * Fills the location label at startup. It uses the first cached address name when one is
     * present and falls back to the literal "全部". If the cache check fails, it fetches the address
     * and industry lists first.
     */
    private void setLocationText() {
        // Everything below depends on what TextTools.isNull returns. The first element is read
        // only on the true branch, and the network fetch runs on the false branch.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            if (TextTools.isNull(SplashActivity.addressDTOs.get(0).getName())) {
                circle_location_tv.setText(SplashActivity.addressDTOs.get(0).getName());
            } else {
                circle_location_tv.setText("全部");
            }
        } else {
            // The POST is sent only when NetWrokCheck reports connectivity. Otherwise a
            // network-failure toast is shown and the label keeps its layout text.
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams requestParams = new RequestParams("http://app.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                                // The server message is toasted whatever the code is. Only code
                                // 200 replaces the two shared SplashActivity lists and sets the
                                // label to the first address name. Any other code leaves the cache
                                // and the label unchanged.
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    circle_location_tv.setText(SplashActivity.addressDTOs.get(0).getName());
                                }
                            } else {
                                ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_data_str));
                            }
                        }
                    }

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
     * Opens the address popup under the clicked view. If the SplashActivity cache check fails, it
     * first fetches the lists with the same endpoint and parsing as setLocationText, then opens
     * the popup from the fresh data.
     */
    private void getAddressBusData(final View view) {
        // This is the same cache check as in setLocationText, so after a successful code-200 fetch
        // in either method, later clicks open the popup with no network call.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view);

        } else {
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams requestParams = new RequestParams("http://app.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The response can arrive after the host screen has started
                                    // closing. The popup is skipped in that case, because it would
                                    // be attached to a window that is going away.
                                    if (!getContext().isFinishing()) showPopWindow(view);
                                }
                            } else {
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
                ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
            }

        }

    }

    /**
     * Static, so the last address picked from the popup outlives this fragment instance and can be
     * read by other classes. It is created on the first pick and then reused, with its name and id
     * overwritten each time.
     */
    public static  AddressDTO_2 addressDTO_2;//用来保存地址信息；

    /**
     * Builds one popup row for each cached AddressDTO, in list order, and anchors the list below
     * and to the left of the clicked view. Callers must make sure SplashActivity.addressDTOs has
     * been filled before calling it.
     */
    private void showPopWindow(final View view) {
        // 显示PopupWindow
        PopupWindowListView popupWindowListView = new PopupWindowListView(getFragment());
        for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
            popupWindowListView.addAction(new PopupItem(addressDTO));
        }

        // The three-argument onItemClick handles a pick. The single-argument overload is required
        // by the listener interface but does nothing here.
        popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int position, String id) {
                if (addressDTO_2 == null) {
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setName(item);
                addressDTO_2.setId(id);
                circle_location_tv.setText(item);
                // The pick is announced with the same action this fragment's Receiver listens for.
                // Its key "circle_all_seacher" hits that Receiver's default case, so the broadcast
                // has no effect here.
                Intent intent_send_new = new Intent();
                intent_send_new.setAction("com.tellefen.xu.jumai");
                intent_send_new.putExtra("key", "circle_all_seacher");
                context.sendBroadcast(intent_send_new);
            }
            @Override
            public void onItemClick(String title) {
            }
        });
        popupWindowListView.showPopDownLeft(view);
    }

    /**
     * Shows the shared confirm dialog. Only the confirm button does anything: it starts
     * LoginActivity. Cancel only closes the dialog.
     */
    private void showExitDialog(String title, String right) {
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
        // show() runs before the title and right-button text are set, so the custom texts are
        // applied to a dialog that is already showing.
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }

    /**
     * Toggles the location label. It changes visibility and applies a fade only when the state
     * actually flips, so repeated calls with the same flag leave the label and its animation
     * alone.
     */
    void isLocationShow(boolean isShow) {
        if (isShow) {
            // GONE becomes VISIBLE with the fade-in animation, and VISIBLE becomes GONE with the
            // fade-out. A label that is INVISIBLE is never changed by either branch.
            if (circle_location_tv.getVisibility() == View.GONE) {
                circle_location_tv.setVisibility(View.VISIBLE);
                circle_location_tv.setAnimation(mFadeIn);
            }
        } else {
            if (circle_location_tv.getVisibility() == View.VISIBLE) {
                circle_location_tv.setVisibility(View.GONE);
                circle_location_tv.setAnimation(mFadeOut);
            }
        }
    }
/**
 * 内部类Receiver继承BroadCastReceiver
 */
class Receiver extends BroadcastReceiver {

    @Override
    //当接受到广播时回调onReceive方法
    public void onReceive(Context context, Intent intent) {
        // An inner receiver, so it reads and writes the enclosing fragment's tab state directly.
        // It switches to the "all" tab on request from other screens.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // The chained checks guard each step (intent, extras, then the "key" string) before the
        // switch. A switch on a null String would throw a NullPointerException.
        if (TextTools.isNull(intent) && TextTools.isNull(intent.getExtras()) && TextTools.isNull(intent.getExtras().getString("key")))
            switch (intent.getExtras().getString("key")) {
                // Both handled keys run the same steps: show the location label and move to tab 1,
                // sliding in from the left when coming from tab 2 and from the right when coming
                // from tab 0.
                case "circle_recom_more":
                    isLocationShow(true);
                    uppage = nextpage;
                    nextpage = 1;
                    upfragment = nextfragment;
                    if (circleAllFragment == null) {
                        circleAllFragment = new CircleAllFragment();
                    }
                    nextfragment = circleAllFragment;
                    if (uppage > nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        if (!circleAllFragment.isAdded()) {
                            t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                        } else {
                            t.hide(upfragment).show(circleAllFragment).commit();
                        }
                        circle_middle_rb.setChecked(true);
                        circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                        circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));

                    } else if (uppage < nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        if (!circleAllFragment.isAdded()) {
                            t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                        } else {
                            t.hide(upfragment).show(circleAllFragment).commit();
                        }
                        circle_middle_rb.setChecked(true);
                        circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                        circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    }
                    break;
                // This key duplicates "circle_recom_more" step for step. If either copy changes,
                // the other needs the same change, along with the middle-button branch in
                // onBaseClick.
                case "circle_my_join":
                    isLocationShow(true);
                    uppage = nextpage;
                    nextpage = 1;
                    upfragment = nextfragment;
                    if (circleAllFragment == null) {
                        circleAllFragment = new CircleAllFragment();
                    }
                    nextfragment = circleAllFragment;
                    if (uppage > nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        if (!circleAllFragment.isAdded()) {
                            t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                        } else {
                            t.hide(upfragment).show(circleAllFragment).commit();
                        }
                        circle_middle_rb.setChecked(true);
                        circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                        circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));

                    } else if (uppage < nextpage) {
                        t.setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        if (!circleAllFragment.isAdded()) {
                            t.hide(upfragment).add(R.id.circle_fl_content, circleAllFragment).commit();
                        } else {
                            t.hide(upfragment).show(circleAllFragment).commit();
                        }
                        circle_middle_rb.setChecked(true);
                        circle_left_rb.setTextColor(getResources().getColor(R.color.blue_00));
                        circle_middle_rb.setTextColor(getResources().getColor(R.color.white));
                        circle_right_rb.setTextColor(getResources().getColor(R.color.blue_00));
                    }
                    break;
                default:
                    break;
            }
    }
}
}
