/*
 * Shows the party list screen: a header with a region picker, a create button and three sort tabs
 * (recommend, time, distance), each with its own child fragment in main_party_content_fl. The tabs
 * are page indices 0, 1 and 2. uppage and nextpage hold the previous and current index, and
 * comparing them decides whether a switch happens and which way it slides. The chosen region is
 * kept in the static addressDTO_2, filled from the SplashActivity address cache or from the popup,
 * and each pick fires the registered list callbacks. The create button checks the cached user
 * info, re-read on every resume, before opening the create screen or a dialog.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;

import org.xutils.http.RequestParams;

public class PartyFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final int SORT_ROM = 1;
    public static final int SORT_TIME = 2;
    public static final int SORT_DIS = 3;
    /**
     * Active tab, one of the SORT_ constants; setTabColor reads it to highlight the matching tab.
     */
    private int sort = SORT_ROM;

    private TextView main_party_location_tv;
    private TextView main_praty_add_tv;
    private TextView main_party_recommendsort_tv;
    private TextView main_party_timesort_tv;
    private TextView main_party_distancesort_tv;
    private LinearLayout main_party_recommendsort_ll;
    private LinearLayout main_party_timesort_ll;
    private LinearLayout main_party_distancesort_ll;
    private LinearLayout main_party_statebar_ll;

    private RecommendPartyFragment recommendPartyFragment;
    private TimePartyFragment timePartyFragment;
    private DistancePartyFragment distancePartyFragment;
    /**
     * The child showing before the latest tab click and the one showing after it; a switch hides
     * upfragment and then adds or shows nextfragment.
     */
    private Fragment upfragment;
    private Fragment nextfragment;

    /**
     * Page index of the previous and current tab (recommend 0, time 1, distance 2); comparing them
     * decides whether a click switches children and which slide animation is used.
     */
    private int uppage = 0;
    private int nextpage = 0;

    private UserInfoDTO userInfoDTO;

    /**
     * Callbacks fired after a region is picked in the popup; each stays null until its setter
     * receives a non-null value.
     */
    protected RomFragmentListener romFragmentListener;
    protected DisFragmentListener disFragmentListener;
    protected TimeFragmentListener timeFragmentListener;

    /**
     * Region chosen for the party lists, static so it outlives this fragment's instances and can
     * be read as PartyFragment.addressDTO_2; stays null until a region is known.
     */
    public static AddressDTO_2 addressDTO_2;


    /**
     * Dialog from the last showUserInfoDialog call, kept in a field so the caller can change its
     * title size after it is shown.
     */
    private ExitDialog exitDialog;

    /**
     * The arguments bundle is empty, so onCreate's argument check has nothing to read.
     */
    public static PartyFragment newInstance() {
        PartyFragment fragment = new PartyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PartyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setFragmentContentView(R.layout.fragment_party);
        // Tab state is reset on every view creation, so a rebuilt view starts on the recommend tab
        // with no pending slide.
        sort = SORT_ROM;
        uppage = 0;
        nextpage = 0;
        getUserInfo();
        // init must run before setListent, StateBar and setTabColor, which all use the views it
        // looks up.
        init();
        setListent();
        StateBar.setStateBar(getFragment(),main_party_statebar_ll,R.color.blue);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The child that was current for an earlier view of this fragment is removed before a new
        // recommend child is added to the container.
        if (nextfragment != null && nextfragment.isAdded()) transaction.remove(nextfragment);
        recommendPartyFragment = new RecommendPartyFragment();
        transaction.add(R.id.main_party_content_fl, recommendPartyFragment);
        // nextfragment starts as the recommend child, so the first tab switch hides it.
        nextfragment = recommendPartyFragment;
        transaction.commit();
        setTabColor(sort);

        // When TextTools.isNull reports true for the cached address list and it has entries, its
        // first entry becomes the selected region; otherwise a fixed label is shown and
        // addressDTO_2 is left as it was.
        if (TextTools.isNull(SplashActivity.addressDTOs)){
            if (SplashActivity.addressDTOs.size() > 0){
                if (addressDTO_2 == null) addressDTO_2 = new AddressDTO_2();
                addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                main_party_location_tv.setText(addressDTO_2.getName());
            }else {
                main_party_location_tv.setText("全部");
            }
        }else {
            main_party_location_tv.setText("全部");
        }


        return super.onCreateView(inflater, container, savedInstanceState);

    }

    void init() {
        main_party_statebar_ll = (LinearLayout) findViewById(R.id.main_party_statebar_ll);
        main_party_location_tv = (TextView) findViewById(R.id.main_party_location_tv);
        main_praty_add_tv = (TextView) findViewById(R.id.main_praty_add_tv);
        main_party_recommendsort_ll = (LinearLayout) findViewById(R.id.main_party_recommendsort_ll);
        main_party_recommendsort_tv = (TextView) findViewById(R.id.main_party_recommendsort_tv);
        main_party_timesort_ll = (LinearLayout) findViewById(R.id.main_party_timesort_ll);
        main_party_timesort_tv = (TextView) findViewById(R.id.main_party_timesort_tv);
        main_party_distancesort_ll = (LinearLayout) findViewById(R.id.main_party_distancesort_ll);
        main_party_distancesort_tv = (TextView) findViewById(R.id.main_party_distancesort_tv);
    }

    void setListent() {
        setOnClick(main_party_location_tv);
        setOnClick(main_praty_add_tv);
        setOnClick(main_party_recommendsort_ll);
        setOnClick(main_party_timesort_ll);
        setOnClick(main_party_distancesort_ll);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a login or profile change made in another screen is seen by
        // the next create click.
        getUserInfo();
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // One transaction is begun per click; it is committed only when a tab switch happens and
        // is left unused otherwise.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.main_party_location_tv:
                // v is passed on as the anchor the region popup drops down from.
                getAddressBusData(v);
                break;
            case R.id.main_praty_add_tv:

                // Both the user info and its uid must pass TextTools.isNull; an intact value of 1
                // opens the create screen, any other value shows a dialog leading to the profile
                // screen, and failing the check offers a login dialog.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    //跳转 创建活动
                    if (userInfoDTO.getIntact() == 1) {
                        Intent intent = new Intent(getFragment(), PartyCreat5Activity.class);
                        startActivity(intent);
                    } else {
                        showUserInfoDialog("您的资料未完善，无法创建活动。您可以前往 '我—>个人资料' 完善信息。","去完善");
                        // This reaches the dialog just created because showUserInfoDialog stores
                        // it in the exitDialog field, while showExitDialog uses a local variable.
                        exitDialog.setTitleTextSize(14);

                    }

                } else {


                    showExitDialog("是否登录","去登录");

                }
                break;
            case R.id.main_party_recommendsort_ll://推荐
                sort = SORT_ROM;
                // Example: coming from time, uppage becomes 1 and nextpage 0, so 1 > 0 and the
                // child slides in from the left; when recommend is already active both are 0 and
                // nothing is committed.
                uppage = nextpage;
                nextpage = 0;
                upfragment = nextfragment;
                if (recommendPartyFragment == null) recommendPartyFragment = new RecommendPartyFragment();
                nextfragment = recommendPartyFragment;

                if (uppage > nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    // isAdded tells whether this child has been attached yet: the first visit adds
                    // it, later visits only show the hidden instance, which keeps its state.
                    if (!recommendPartyFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.main_party_content_fl, recommendPartyFragment).commit();//fragment切换
                    } else {
                        t.hide(upfragment).show(recommendPartyFragment).commit();
                    }
                    setTabColor(sort);
                }
                break;
            case R.id.main_party_timesort_ll://时间
                sort = SORT_TIME;
                uppage = nextpage;
                nextpage = 1;
                upfragment = nextfragment;
                if (timePartyFragment == null) timePartyFragment = new TimePartyFragment();
                nextfragment = timePartyFragment;

                // Time sits in the middle, so it is reached from either side: from distance (2 >
                // 1) it slides in from the left, from recommend (0 < 1) from the right.
                if (uppage > nextpage) {//判断左划 右划动画
                    t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (uppage < nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (uppage == nextpage) {
                    // Clicking the active time tab again leaves the switch without committing the
                    // transaction or touching the tab colors.
                    break;
                }
                if (!timePartyFragment.isAdded()) {
                    t.hide(upfragment).add(R.id.main_party_content_fl, timePartyFragment).commit();//fragment切换
                } else {
                    t.hide(upfragment).show(timePartyFragment).commit();
                }
                setTabColor(sort);
                break;

            case R.id.main_party_distancesort_ll://距离
                sort = SORT_DIS;
                uppage = nextpage;
                nextpage = 2;
                upfragment = nextfragment;
                if (distancePartyFragment == null) distancePartyFragment = new DistancePartyFragment();
                nextfragment = distancePartyFragment;

                // Distance is the last page, so only a smaller previous index (0 or 1) triggers a
                // switch, always sliding in from the right.
                if (uppage < nextpage) {
                    t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    if (!distancePartyFragment.isAdded()) {
                        t.hide(upfragment).add(R.id.main_party_content_fl, distancePartyFragment).commit();//fragment切换
                    } else {
                        t.hide(upfragment).show(distancePartyFragment).commit();
                    }
                    setTabColor(sort);
                }
                break;
        }

    }

    /**
     * 设置顶部tab的文字颜色
     *
     * @param sort
     */
    private void setTabColor(int sort) {
        // One tab gets blue text and its pressed icon, the other two grey text and normal icons; a
        // value outside the three constants changes nothing.
        switch (sort) {
            case SORT_ROM:
                main_party_recommendsort_tv.setTextColor(getResources().getColor(R.color.blue));
                setDrawableLeft(main_party_recommendsort_tv, R.mipmap.iv_recommendsort_left_press);
                main_party_timesort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_timesort_tv, R.mipmap.iv_timesort_left_normal);
                main_party_distancesort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_distancesort_tv, R.mipmap.iv_distancesort_left_normal);

                break;
            case SORT_TIME:
                main_party_recommendsort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_recommendsort_tv, R.mipmap.iv_recommendsort_left_normal);
                main_party_timesort_tv.setTextColor(getResources().getColor(R.color.blue));
                setDrawableLeft(main_party_timesort_tv, R.mipmap.iv_timesort_left_press);
                main_party_distancesort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_distancesort_tv, R.mipmap.iv_distancesort_left_normal);
                break;
            case SORT_DIS:
                main_party_recommendsort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_recommendsort_tv, R.mipmap.iv_recommendsort_left_normal);
                main_party_timesort_tv.setTextColor(getResources().getColor(R.color.grey_66));
                setDrawableLeft(main_party_timesort_tv, R.mipmap.iv_timesort_left_normal);
                main_party_distancesort_tv.setTextColor(getResources().getColor(R.color.blue));
                setDrawableLeft(main_party_distancesort_tv, R.mipmap.iv_distancesort_left_press);
                break;
        }
    }

    /**
     * 设置TextView左图标
     *
     * @param view
     * @param id
     */
    private void setDrawableLeft(TextView view, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing without bounds, so they are first set from the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置地区，行业PopWindow
     *
     * @param view
     */
    private void getAddressBusData(final View view) {
        // A cached address list is shown at once; otherwise the lists are fetched, stored and then
        // shown.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view);
        } else {
            // Without a network only a toast is shown and no request is made.
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams requestParams = new RequestParams("http://app.party-host.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String s) {
                        if (TextTools.isNull(s)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(s);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                // The server message is shown whatever the code; only code 200
                                // replaces the address and industry lists cached in
                                // SplashActivity.
                                ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The response can arrive after the host has begun finishing,
                                    // so the popup is shown only while it has not.
                                    if (!getContext().isFinishing()) showPopWindow(view);
                                }
                            } else {
                                ShowToast.showToast(getFragment(), "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        // Cancel and error show the same retry toast and leave the cached lists
                        // unchanged, so the next click sends the request again.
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
     * 显示PopWindow
     *
     * @param view
     */
    private void showPopWindow(View view) {
        PopupWindowListView popupWindowListView = new PopupWindowListView(getFragment());
        // One popup row per cached address, in list order.
        for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
            popupWindowListView.addAction(new PopupItem(addressDTO));
        }


        popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
            @Override
            public void onItemClick(String item, int position, String id) {
                // A pick stores the row's name and id, shows the name in the header, then fires
                // each registered callback in recommend, distance, time order.
                if (addressDTO_2 == null) addressDTO_2 = new AddressDTO_2();
                addressDTO_2.setName(item);
                addressDTO_2.setId(id);
                main_party_location_tv.setText(item);
                if (romFragmentListener != null) {
                    romFragmentListener.setRomFragmentBack();
                }
                if (disFragmentListener != null) {
                    disFragmentListener.setDisFragmentBack();
                }
                if (timeFragmentListener != null) {
                    timeFragmentListener.setTimeFragmentBack();
                }
            }

            @Override
            public void onItemClick(String s) {

            }
        });


        popupWindowListView.showPopDownLeft(view);
    }


    public interface RomFragmentListener {
        void setRomFragmentBack();
    }

    /**
     * A null argument is ignored, so a callback that has been set can't be cleared through this
     * setter.
     */
    public void setRomFragmentlistener(RomFragmentListener romFragmentListener) {
        if (romFragmentListener != null) {
            this.romFragmentListener = romFragmentListener;
        }
    }

    public interface DisFragmentListener {
        void setDisFragmentBack();
    }

    /**
     * Same null rule as setRomFragmentlistener.
     */
    public void setDisFragmentlistener(DisFragmentListener disFragmentListener) {
        if (disFragmentListener != null) {
            this.disFragmentListener = disFragmentListener;
        }
    }

    public interface TimeFragmentListener {
        void setTimeFragmentBack();
    }

    /**
     * Same null rule as setRomFragmentlistener.
     */
    public void setTimeFragmentlistener(TimeFragmentListener timeFragmentListener) {
        if (timeFragmentListener != null) {
            this.timeFragmentListener = timeFragmentListener;
        }
    }


    private void getUserInfo() {
        // SaveTools supplies the stored user info that the create click checks.
        userInfoDTO = SaveTools.getUserInfo(getFragment());
    }

    private void showExitDialog(String s,String right) {
        // The dialog lives only in this local; confirming opens the login screen and cancel does
        // nothing here.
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
        exitDialog.setTitleText(s);
        exitDialog.setRightText(right);
    }

    private void showUserInfoDialog(String s,String right) {
        // Confirming opens the profile screen; the cancel callback does nothing here.
        exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {

                Intent intent = new Intent(getFragment(), UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(s);
        exitDialog.setRightText(right);
    }

}
