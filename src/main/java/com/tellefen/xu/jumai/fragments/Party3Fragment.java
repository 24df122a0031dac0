/*
 * Shows a paged list of parties in a one-column RecyclerView, loaded by POST and filtered by a
 * sort type, a keyword, and location, address and user values held elsewhere in the app.
 * onCreateView looks up the views, wires the listeners, registers a broadcast receiver and starts
 * the first load. Pull-to-refresh, load-more, the sort tabs, the keyword panel's confirm button
 * and a broadcast with key 102 each set page, oldpage, sort and keyword before calling setData
 * with mode 0, 1 or 2. setData replaces or appends adapter data, and on any failure it rolls page
 * back to oldpage. A second request fills a tag panel, and tapping a tag copies its text into the
 * keyword box.
 */
package com.tellefen.xu.jumai.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.adapters.Party3Adapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.JoinPartyDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MessageDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Party3Fragment extends BaseFragment {

    private boolean isLondMore = true;

    /**
     * Page number sent with each list request. Refresh, sort changes and searches reset it to 1,
     * and load-more increments it. It is restored from oldpage whenever a request fails or a
     * load-more page comes back empty.
     */
    private int page = 1;
    /**
     * Sort type sent as the "type" parameter. The sort tabs set it to TIME or DISTANCE, and a
     * keyword search sets it to 0, in which case setData sends no type at all. It starts as TIME
     * in onCreateView.
     */
    private int sort;

    //    对应话题当前视图
    private RelativeLayout main_party_3_select_rl;
    /**
     * Tab label that the select branch of onBaseClick highlights in blue, and that setRort greys
     * out again.
     */
    private TextView main_party_3_select_tv;
    private ImageView main_party_3_select_iv;

    //    对应话题隐藏视图
    private LinearLayout main_party_3_select_ll;
    /**
     * Keyword box; its trimmed text is copied into keyword on each refresh, load-more, confirm,
     * sort change and broadcast reload.
     */
    private EditText main_party_3_select_et;
    private ImageView main_party_3_select_close_iv;
    /**
     * Holds one TextView per entry in tags and is rebuilt from scratch by setSampleTagFlowLayout.
     */
    private FlowLayout main_party_3_tag_fl;
    private TextView main_party_3_sure_tv;
    private TextView main_party_3_cancle_tv;
    /**
     * Tapping this area hides the keyword panel without reloading, the same as the cancel button.
     */
    private LinearLayout main_party_3_select_dismiss_ll;

    //  时间排序
    private RelativeLayout main_party_3_timesort_rl;
    //    距离排序
    private RelativeLayout main_party_3_distancesort_rl;
    //  时间TextView
    private TextView main_party_3_timesort_tv;
    //    距离TextView
    private TextView main_party_3_distancesort_tv;
    /**
     * setData modes 1 and 2 stop this layout's refresh or load-more indicator through setSucceed
     * and setFaile.
     */
    private MaterialRefreshLayout main_party_3_select_mrl;
    private RecyclerView main_party_3_select_rv;
    /**
     * setData replaces this adapter's data for modes 0 and 1 and appends to it for mode 2.
     */
    private Party3Adapter party3Adapter;

    /**
     * Sort codes; TIME and DISTANCE are stored in sort and sent to the server as the type
     * parameter.
     */
    private static final int RECOMMEND = 1;
    private static final int TIME = 2;
    private static final int DISTANCE = 3;


    /**
     * Loaded once in onCreateView and played on the keyword panel each time it is shown or hidden.
     */
    private Animation mFadeIn;
    private Animation mFadeOut;

    /**
     * Page to fall back to when a request fails. It equals page except during load-more, where it
     * holds the page from before the increment. For example, with page 3 a load-more sets oldpage
     * 3 and page 4; if the result is empty, page returns to 3, so the next load-more asks for 4
     * again.
     */
    private int oldpage;

    /**
     * Search keyword sent with every list request; it may be the empty string.
     */
    private String keyword;

    /**
     * Created on first use and then reused. setData shows it only for mode 0, and putJoin always
     * shows it; every request callback dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds whichever dialog was created last, either the location notice from onCreateView or the
     * one from showUserInfoDialog.
     */
    private ExitDialog exitDialog;

    private MessageDialog messageDialog;

    /**
     * Registered in onCreateView. It is set to null after unregistering so that a second
     * onDestroyView does not unregister it again.
     */
    private Receiver receiver;

    private JoinPartyDialog joinPartyDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_party_3);
        // The first load therefore sends type 2 (TIME).
        sort = TIME;
        mFadeIn = AnimationUtils.loadAnimation(getFragment(),
                R.anim.guide_welcome_fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getFragment(),
                R.anim.guide_welcome_fade_out);
        // init must run before setListent, because the listeners are attached to view fields that
        // init assigns.
        init();
        setListent();
        // Listens for the app's own action string; only extras with key 102 trigger a reload.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        getFragment().registerReceiver(receiver, intentFilter);
        // Clearing the box makes the first request go out with an empty keyword.
        main_party_3_select_et.getText().clear();
        keyword = main_party_3_select_et.getText().toString().trim();
        page = 1;
        oldpage = page;
        // Mode 0 shows the loading dialog and replaces the list instead of appending to it.
        setData(0);
        // The notice is shown when the TextTools.isNull check on the application's bdLocation
        // returns false. Both callbacks are empty, so the dialog only informs the user and changes
        // no state.
        if (!TextTools.isNull(((MyApplication) getFragment().getApplicationContext()).bdLocation)) {
            exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
                @Override
                public void setSureCallBack(Object message) {

                }

                @Override
                public void setCancleCallBack() {

                }
            });
            exitDialog.show();
            exitDialog.setTitleGrave();
            exitDialog.setRightText("知道了");
            exitDialog.setTitleText("定位权限被禁止，请开启定位权限");
        }
        // Fetches the tags up front so that the panel already has them the first time it opens.
        getTagParty();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Unregisters from the same object it was registered on in onCreateView.
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds every view field by id and attaches a fresh adapter. A one-span vertical
     * StaggeredGridLayoutManager lays the items out as a single-column list.
     */
    void init() {
        main_party_3_select_tv = (TextView) findViewById(R.id.main_party_3_select_tv);
        main_party_3_select_rl = (RelativeLayout) findViewById(R.id.main_party_3_select_rl);
        main_party_3_select_iv = (ImageView) findViewById(R.id.main_party_3_select_iv);

        main_party_3_select_ll = (LinearLayout) findViewById(R.id.main_party_3_select_ll);
        main_party_3_select_et = (EditText) findViewById(R.id.main_party_3_select_et);
        main_party_3_select_close_iv = (ImageView) findViewById(R.id.main_party_3_select_close_iv);
        main_party_3_tag_fl = (FlowLayout) findViewById(R.id.main_party_3_tag_fl);
        main_party_3_sure_tv = (TextView) findViewById(R.id.main_party_3_sure_tv);
        main_party_3_cancle_tv = (TextView) findViewById(R.id.main_party_3_cancle_tv);
        main_party_3_select_dismiss_ll = (LinearLayout) findViewById(R.id.main_party_3_select_dismiss_ll);

        main_party_3_timesort_rl = (RelativeLayout) findViewById(R.id.main_party_3_timesort_rl);
        main_party_3_distancesort_rl = (RelativeLayout) findViewById(R.id.main_party_3_distancesort_rl);
        main_party_3_timesort_tv = (TextView) findViewById(R.id.main_party_3_timesort_tv);
        main_party_3_distancesort_tv = (TextView) findViewById(R.id.main_party_3_distancesort_tv);
        main_party_3_select_mrl = (MaterialRefreshLayout) findViewById(R.id.main_party_3_select_mrl);
        main_party_3_select_rv = (RecyclerView) findViewById(R.id.main_party_3_select_rv);

        party3Adapter = new Party3Adapter(getFragment());
        main_party_3_select_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        main_party_3_select_rv.setAdapter(party3Adapter);
    }

    void setListent() {
        main_party_3_select_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh always restarts from page 1 with mode 1, which replaces the
                // list.
                page = 1;
                oldpage = page;
                // The keyword is re-read from the box, so text that was typed but never confirmed
                // also applies to the refresh.
                keyword = main_party_3_select_et.getText().toString().trim();
                setData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // oldpage is captured before the increment, so a failed or empty load-more can
                // roll page back to the page that was already shown.
                oldpage = page;
                page++;
                keyword = main_party_3_select_et.getText().toString().trim();
                setData(2);
            }
        });
        // onBaseClick below switches on the ids of these eight views.
        setOnClick(main_party_3_timesort_rl);
        setOnClick(main_party_3_distancesort_rl);
        setOnClick(main_party_3_select_rl);
        setOnClick(main_party_3_select_ll);
        setOnClick(main_party_3_select_dismiss_ll);
        setOnClick(main_party_3_select_close_iv);
        setOnClick(main_party_3_sure_tv);
        setOnClick(main_party_3_cancle_tv);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.main_party_3_timesort_rl:
                // sort is also written inside setRort, which then hides the panel, clears the
                // keyword and reloads page 1.
                sort = TIME;
                setRort(TIME);
                break;
            case R.id.main_party_3_distancesort_rl:
                sort = DISTANCE;
                setRort(DISTANCE);
                break;
            case R.id.main_party_3_select_rl:
                // isShown reports whether the panel is currently visible, so each tap toggles it
                // with the matching fade animation.
                if (main_party_3_select_ll.isShown()) {
                    main_party_3_select_ll.startAnimation(mFadeOut);
                    main_party_3_select_ll.setVisibility(View.GONE);
                    main_party_3_select_iv.setVisibility(View.GONE);
                } else {
                    main_party_3_select_ll.startAnimation(mFadeIn);
                    main_party_3_select_ll.setVisibility(View.VISIBLE);
                    main_party_3_select_iv.setVisibility(View.VISIBLE);

                    // Asks the server for tags again when this condition holds, so the panel can
                    // be filled if the first fetch brought nothing.
                    if (!TextTools.isNull(tags) || tags.size() <= 0) {
                        getTagParty();
                    }
                }

                // Whether the panel is opening or closing, the select tab is highlighted and both
                // sort tabs are drawn as unselected.
                main_party_3_timesort_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                main_party_3_distancesort_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                setDrawableLeft(main_party_3_timesort_tv, R.mipmap.iv_timesort_left_normal_3);
                setDrawableLeft(main_party_3_distancesort_tv, R.mipmap.iv_distancesort_left_normal_3);

                main_party_3_select_tv.setTextColor(getResources().getColor(R.color.blue));
                setDrawableLeft(main_party_3_select_tv, R.mipmap.iv_party_select_press_ic);
                break;
            case R.id.main_party_3_select_close_iv:
                // Only empties the box; keyword and the list stay as they are until the next
                // refresh or confirm.
                main_party_3_select_et.getText().clear();
                break;
            case R.id.main_party_3_sure_tv:
                // With sort set to 0, setData omits the type parameter, so a keyword search is
                // sent without a sort order.
                sort = 0;
                if (main_party_3_select_ll.isShown()) {
                    main_party_3_select_ll.startAnimation(mFadeOut);
                    main_party_3_select_ll.setVisibility(View.GONE);
                    main_party_3_select_iv.setVisibility(View.GONE);
                }
                // The confirmed text becomes the keyword, and the list restarts at page 1 in mode
                // 0, which shows the loading dialog.
                keyword = main_party_3_select_et.getText().toString().trim();

                page = 1;
                oldpage = page;

                setData(0);
                break;
            case R.id.main_party_3_cancle_tv:
                // Hides the panel and leaves the keyword and the list unchanged.
                if (main_party_3_select_ll.isShown()) {
                    main_party_3_select_ll.startAnimation(mFadeOut);
                    main_party_3_select_ll.setVisibility(View.GONE);
                    main_party_3_select_iv.setVisibility(View.GONE);
                }
                break;
            case R.id.main_party_3_select_dismiss_ll:
                if (main_party_3_select_ll.isShown()) {
                    main_party_3_select_ll.startAnimation(mFadeOut);
                    main_party_3_select_ll.setVisibility(View.GONE);
                    main_party_3_select_iv.setVisibility(View.GONE);
                }
                break;

        }

    }

    /**
     * 设置排序按钮
     *
     * @param sort
     */
    void setRort(int sort) {
        switch (sort) {
            case TIME:
                main_party_3_timesort_tv.setTextColor(getResources().getColor(R.color.blue));
                main_party_3_distancesort_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                main_party_3_select_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                setDrawableLeft(main_party_3_timesort_tv, R.mipmap.iv_timesort_left_press_3);
                setDrawableLeft(main_party_3_distancesort_tv, R.mipmap.iv_distancesort_left_normal_3);
                setDrawableLeft(main_party_3_select_tv, R.mipmap.iv_party_select_ic);
                break;
            case DISTANCE:

                main_party_3_timesort_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                main_party_3_distancesort_tv.setTextColor(getResources().getColor(R.color.blue));
                main_party_3_select_tv.setTextColor(getResources().getColor(R.color.grey_5d));
                setDrawableLeft(main_party_3_timesort_tv, R.mipmap.iv_timesort_left_normal_3);
                setDrawableLeft(main_party_3_distancesort_tv, R.mipmap.iv_distancesort_left_press_3);
                setDrawableLeft(main_party_3_select_tv, R.mipmap.iv_party_select_ic);
                break;
        }
        // Switching the sort closes the keyword panel if it is open.
        if (main_party_3_select_ll.isShown()) {
            main_party_3_select_ll.startAnimation(mFadeOut);
            main_party_3_select_ll.setVisibility(View.GONE);
            main_party_3_select_iv.setVisibility(View.GONE);
        }

        // Writes the parameter into the field that setData reads when it builds the type
        // parameter.
        this.sort = sort;
        // Changing the sort drops any keyword search; the request that follows is sent with an
        // empty keyword.
        main_party_3_select_et.getText().clear();
        keyword = main_party_3_select_et.getText().toString().trim();
        page = 1;
        oldpage = page;
        setData(0);
    }

    /**
     * 退出对话框
     *
     * @param title
     * @param right
     */
    private void showExitDialog(String title, String right) {
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object message) {
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        // Title and button text are set after show().
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }

    /**
     * 跳转用户信息对话框
     *
     * @param title
     * @param right
     */
    private void showUserInfoDialog(String title, String right) {
        exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object message) {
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

    /**
     * 设置TextView的左图片
     *
     * @param textView
     * @param drawable
     */
    private void setDrawableLeft(TextView textView, int drawable) {
        if (drawable < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable leftDrawable = getResources().getDrawable(drawable);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            textView.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    /**
     * 刷新成功
     *
     * @param sort
     */
    private void setSucceed(int sort) {
        switch (sort) {
            case 1:
                main_party_3_select_mrl.finishRefresh();
                break;
            case 2:
                main_party_3_select_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 刷新失败
     *
     * @param sort
     */
    private void setFaile(int sort) {
        switch (sort) {
            case 1:
                main_party_3_select_mrl.finishRefresh();
                break;
            case 2:
                main_party_3_select_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * The parameter mode (0 = initial or reset load with a dialog, 1 = pull-to-refresh, 2 =
     * load-more) hides the field sort inside this method, so this.sort is the sort order and plain
     * sort is the mode. When there is no network, page is restored, the indicator is stopped and a
     * toast is shown.
     */
    void setData(final int sort) {
        if (NetWrokCheck.isCheck(context)) {
            switch (sort) {
                case 0:
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
            }
            RequestParams params = new RequestParams("http://api.party.example/api5.php/Play/get_play.html");
            // Longitude is sent only when the isNull check passes and the value is nonzero, so a
            // zero coordinate leaves the parameter out; latitude below follows the same rule.
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).longitude) && ((MyApplication) context.getApplicationContext()).longitude != 0) {
                params.addBodyParameter("longitude", String.valueOf(((MyApplication) context.getApplicationContext()).longitude));
            }
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).latitude) && ((MyApplication) context.getApplicationContext()).latitude != 0) {
                params.addBodyParameter("latitude", String.valueOf(((MyApplication) context.getApplicationContext()).latitude));
            }
            // Sends the address id from PartyMainFragment when both checks pass, and "0"
            // otherwise; uid below falls back to "0" the same way.
            if (TextTools.isNull(PartyMainFragment.getAddressDTO_2()) && TextTools.isNull(PartyMainFragment.getAddressDTO_2().getId())) {
                params.addBodyParameter("address", PartyMainFragment.getAddressDTO_2().getId());
            } else {
                params.addBodyParameter("address", String.valueOf(0));
            }
            if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            } else {
                params.addBodyParameter("uid", String.valueOf(0));
            }
            params.addBodyParameter("page", String.valueOf(page));
            // this.sort is the sort field, not the mode. A value of 0, left by a keyword search,
            // sends no type.
            if (this.sort != 0) {
                params.addBodyParameter("type", String.valueOf(this.sort));
            }
            params.addBodyParameter("keyword", keyword);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    LogUtils.i("@@@@    json=" + json);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // On a response with code 200, modes 0 and 1 replace the list even when it is
                    // empty, which clears the old items and shows a "no data" toast. Mode 2
                    // appends the items, or on an empty page restores page and shows an
                    // end-of-list toast. Any other outcome restores page, shows a toast and stops
                    // the indicator.
                    isLondMore = true;
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                // The indicator is stopped before the adapter is updated, and this
                                // happens for all three modes.
                                setSucceed(sort);
                                switch (sort) {
                                    case 0:
                                        if (jsonOneListObjectDTO.getResult().size() > 0) {
                                            party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                        } else {
                                            party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                            ShowToast.showToast(getFragment(), "暂无数据");
                                        }
                                        break;
                                    case 1:
                                        if (jsonOneListObjectDTO.getResult().size() > 0) {
                                            party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                        } else {
                                            party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                            ShowToast.showToast(getFragment(), "暂无数据");
                                        }
                                        break;
                                    case 2:
                                        if (jsonOneListObjectDTO.getResult().size() > 0) {
                                            party3Adapter.addData(jsonOneListObjectDTO.getResult());
                                        } else {
                                            // For example, with page 4 from a load-more that
                                            // started at 3, an empty result sets page back to 3.
                                            page = oldpage;
                                            ShowToast.showToast(getFragment(), "已经到底了");
                                        }
                                        break;
                                }
                            } else {
                                page = oldpage;
                                // Shows the message the server sent with its non-200 code.
                                ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                                setFaile(sort);
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                            setFaile(sort);
                        }

                    } else {
                        page = oldpage;
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                        setFaile(sort);
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Cancel and error are handled alike: dismiss the dialog, undo any page
                    // change, and stop the indicator for the mode.
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(sort);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(sort);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            isLondMore = true;
            page = oldpage;
            setFaile(sort);
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
        }

    }

    /**
     * Inner receiver that writes the fragment's fields directly. Key 102 reloads page 1 in mode 0
     * with the keyword cleared and the current sort kept; any other key is ignored.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getExtras().getInt("key")) {
                case 102:
                    main_party_3_select_et.getText().clear();
                    keyword = main_party_3_select_et.getText().toString().trim();
                    page = 1;
                    oldpage = page;
                    setData(0);
                    break;
            }
        }
    }

    /**
     * 参加聚会
     */
    private void putJoin(String playId, String name, String tel) {
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://api.party.example/api5.php/Play/get_play_join.html");
            // The id parameter is added only when the isNull check on playId passes.
            if (TextTools.isNull(playId)) {
                requestParams.addBodyParameter("id", playId);
            }
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("signup_name", name);
            requestParams.addBodyParameter("signup_tel", tel);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(getFragment(), "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
        }
    }

    /**
     * Rebuilds the tag panel from tags. Each tag is inflated with the flow layout as parent but
     * not attached, so it gets that layout's params, and is then added.
     */
    void setSampleTagFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(getFragment());
        main_party_3_tag_fl.removeAllViews();
        for (final String tag : tags) {
            TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white_t00, main_party_3_tag_fl, false);
            item_tv.setText(tag);
            main_party_3_tag_fl.addView(item_tv);
            item_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag only fills the box and puts the cursor at the end; the search
                    // runs when confirm is tapped.
                    main_party_3_select_et.setText(tag);
                    main_party_3_select_et.setSelection(main_party_3_select_et.getText().length());
                }
            });
        }
    }

    /**
     * Filled only by getTagParty, which clears it before refilling, so repeated fetches do not
     * duplicate entries.
     */
    private List<String> tags = new ArrayList<String>();

    /**
     * Fills the given layout with one circular image per URL through the xUtils image loader. The
     * product placeholder is shown while loading and on failure, and GIFs are ignored. A null list
     * leaves the layout empty.
     */
    void setFlowLayout(LinearLayout fl, List<String> pic) {
        LayoutInflater mInflater = LayoutInflater.from(getFragment());
        fl.removeAllViews();
        if (pic != null) {
            for (String url : pic) {
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)// 图片未加载好时显示的图片
                        .setFailureDrawableId(R.mipmap.iv_product_defult)// 图片加载错误时显示的图片
                        .setUseMemCache(true)// 设置是否使用内存缓存
                        .setCircular(true)// 设置是否使用圆形
                        .setIgnoreGif(true)
                        .build();
                x.image().bind(item_bg_image_iv, url, options);
                fl.addView(item_bg_image_iv);
            }
        }
    }

    /**
     * 获取权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        LogUtils.i("getPersiommions   0");
        LogUtils.i("getPersiommions   1    getFragment().checkCallingPermission(Manifest.permission.ACCESS_COARSE_LOCATION)=" + getFragment().checkCallingPermission(Manifest.permission.ACCESS_COARSE_LOCATION) + "   PackageManager.PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);
        // Android 6.0申请权限
        ArrayList<String> permissions = new ArrayList<>();
        if (getFragment().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.i("getPersiommions   2");
            ShowToast.showToast(getFragment(), "木有权限");
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissions.size() > 0) {
            LogUtils.i("getPersiommions   3");
            requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
        }
        LogUtils.i("getPersiommions   4");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (getFragment().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }


    /**
     * Posts a request with type "3" and, on a parsed result, replaces tags with each name that
     * passes the isNull check, then rebuilds the panel. Cancel, error and unparsed responses leave
     * tags and the panel unchanged, without a toast.
     */
    void getTagParty() {
        RequestParams params = new RequestParams("http://api.party.example/api5.php/User/get_taglist.html");
        params.addBodyParameter("type", "3");
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (TextTools.isNull(json)) {
                    JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO = JsonUtils.getTagDTOs(json);
                    if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                        tags.clear();
                        for (TagDTO tagDTO : jsonOneListObjectDTO.getResult()) {
                            if (TextTools.isNull(tagDTO.getTname())) {
                                tags.add(tagDTO.getTname());
                            }
                        }
                        setSampleTagFlowLayout();
                    }
                }
            }

            @Override
            public void callCancelBack() {

            }

            @Override
            public void callErrorBack() {

            }

            @Override
            public void callFinishBack() {

            }
        });
    }

}
