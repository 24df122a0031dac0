/*
 * Shows a paged, pull-to-refresh list of business opportunities fetched by POST and lets the user
 * open the release, search and manage screens from a top-right popup. Refresh, load-more and the
 * first load all go through getListData, which takes a refresh type (0 first load with a loading
 * dialog, 1 pull refresh, 2 load more). The type decides whether results replace or extend the
 * adapter data and which refresh animation is closed. The page and oldpage fields work as a pair:
 * oldpage saves the last good page so any failure can roll page back. The static flags carry the
 * pricing values and a reload request between screens.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.RecomBussinessAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 推广商机
 */
public class RecomBussinessActivity extends BaseActivity {
    private TopBarTitle tbt;
    private MaterialRefreshLayout recom_bussiness_mrl;
    private RecyclerView recom_bussiness_rv;
    private UserInfoDTO userInfoDTO;
    private LoadingDialog loadingDialog;
    private PopupWindow popupWindow_tbt_right;
    private RecomBussinessAdapter recomBussinessAdapter;
    /**
     * page is the page number sent with the next request; oldpage holds the value to restore when
     * that request fails or returns nothing, so a failed load-more does not skip a page.
     */
    private int page, oldpage;
    private LinearLayout statebar_ll;
    /**
     * Overwritten from every list response whose code is 200, before the result list is checked,
     * so it can change even when no items arrive; being static, it is shared by every instance and
     * readable from other screens.
     */
    public static int isFree = 0;//是否发布或刷新商机免费
    /**
     * Stays at 1 until the first successful list response replaces it with the server value.
     */
    public static double cost_money = 1;//发布或刷新造价
    /**
     * Read and cleared in onResume; when true the list is reloaded from page 1 instead of only
     * rebinding the user info.
     */
    public static boolean isChannel = false;//为true时onResume重新加载列表


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_bussiness);
        // The order matters: the views must be found before the listeners are bound to them, and
        // the adapter built in initData must exist before onResume calls refreshData on it.
        initView();
        initListent();
        initData();
    }

    void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        recom_bussiness_rv = (RecyclerView) findViewById(R.id.recom_bussiness_rv);
        recom_bussiness_mrl = (MaterialRefreshLayout) findViewById(R.id.recom_bussiness_mrl);
    }

    void initListent() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("商机");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_circle_add));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                showTbtRight(tbt.getRightBtn());
            }
        });
        recom_bussiness_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull refresh starts over at page 1, and oldpage is set to match so a failed
                // refresh leaves page at 1.
                page = 1;
                oldpage = page;
                getListData(1);
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Saves the current page before advancing; for example, at page 3 this gives
                // oldpage 3 and page 4, and a failure restores page to 3.
                oldpage = page;
                page++;
                getListData(2);
            }
        });
    }

    void initData() {
        recom_bussiness_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recomBussinessAdapter = new RecomBussinessAdapter(this);
        recom_bussiness_rv.setAdapter(recomBussinessAdapter);
        // The stored user info decides whether credentials are sent with the list request and
        // whether the popup actions require login.
        userInfoDTO = SaveTools.getUserInfo(this);
        page = 1;
        oldpage = page;
        getListData(0);
    }


    /**
     * 获取数据
     */
    void getListData(int refreshType) {
        // With no network no request is made, so callFinishBack never runs; the pull or load-more
        // animation for types 1 and 2 is closed here instead. Type 0 has not shown its dialog yet,
        // so it needs no cleanup.
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            page = oldpage;
            if (refreshType == 1) {
                recom_bussiness_mrl.finishRefreshing();
            } else if (refreshType == 2) {
                recom_bussiness_mrl.finishRefreshLoadMore();
            }
            return;
        }
        switch (refreshType) {
            case 0:
                // Only the first load (type 0) shows the blocking dialog; types 1 and 2 rely on
                // the refresh layout's own indicator. The dialog is created once and reused.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                loadingDialog.setText("加载中,请稍候...");
                break;
            case 1:
                break;
            case 2:
                break;
        }
        RequestParams requestParams = new RequestParams("https://api.shop.example/api5.php/Business/getBusinessList.html");
        // Credentials are added only when both uid and pwd are non-null and non-empty; otherwise
        // the list is requested without them.
        if (userInfoDTO != null && userInfoDTO.getUid() != null && userInfoDTO.getPwd() != null && !"".equals(userInfoDTO.getUid()) && !"".equals(userInfoDTO.getPwd())) {
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        }
        requestParams.addBodyParameter("page", String.valueOf(page));
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String result) {
                if (result == null || "".equals(result)) {
                    page = oldpage;
                    ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                // Each early return below restores page from oldpage, so the next load-more asks
                // for the same page number again.
                final JsonOneListObjectDTO<RecomBussinessDTO> jsonOneListObjectDTO = JsonUtils.getRecomBussinessDTOList(result);
                if (jsonOneListObjectDTO == null) {
                    page = oldpage;
                    ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_json_str));
                    return;
                }
                if (jsonOneListObjectDTO.getCode() != 200) {
                    page = oldpage;
                    ShowToast.showToast(RecomBussinessActivity.this, jsonOneListObjectDTO.getMsg());
                    return;
                }
                // These values are taken before the result list is checked, so an empty or missing
                // list still updates the pricing statics.
                isFree = jsonOneListObjectDTO.getIsFree();
                cost_money = jsonOneListObjectDTO.getCost_money();
                if (jsonOneListObjectDTO.getResult() == null) {
                    page = oldpage;
                    return;
                }
                // An empty page rolls page back; for example, after page 2 loaded, a load-more to
                // page 3 that returns nothing sets page to 2, so the next load-more asks for page
                // 3 again. Only load-more shows the no-more-data message.
                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                    page = oldpage;
                    switch (refreshType) {
                        case 0:
                            ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.no_data_str));
                            break;
                        case 1:
                            ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.no_data_str));
                            break;
                        case 2:
                            ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.no_data_more_str));
                            break;
                    }
                } else {
                    switch (refreshType) {
                        case 0:
                            // Types 0 and 1 replace the adapter contents and type 2 appends. The
                            // cast expects the parsed result to be an ArrayList at runtime.
                            recomBussinessAdapter.setData(userInfoDTO, (ArrayList<RecomBussinessDTO>) jsonOneListObjectDTO.getResult());
                            break;
                        case 1:
                            recomBussinessAdapter.setData(userInfoDTO, (ArrayList<RecomBussinessDTO>) jsonOneListObjectDTO.getResult());
                            break;
                        case 2:
                            recomBussinessAdapter.addData(userInfoDTO, (ArrayList<RecomBussinessDTO>) jsonOneListObjectDTO.getResult());
                            break;
                    }
                }
            }

            @Override
            public void callCancelBack() {
                page = oldpage;
                ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                page = oldpage;
                ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callFinishBack() {
                // Runs after success, error or cancel alike. Dismissing is attempted for every
                // type because the dialog may exist from an earlier first load; only the refresh
                // indicator that matches the type is closed.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (refreshType) {
                    case 0:

                        break;
                    case 1:
                        recom_bussiness_mrl.finishRefreshing();
                        break;
                    case 2:
                        recom_bussiness_mrl.finishRefreshLoadMore();
                        break;
                }

            }
        });
    }

    /**
     * 显示右上角popupwindow
     */
    private void showTbtRight(View parent) {
        // A new popup and view are built on every tap, and the field keeps the latest one so the
        // item listeners can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_recom_bussiness_tbt_right, null);
        TextView popupwindow_release_tv = (TextView) view.findViewById(R.id.popupwindow_release_tv);
        TextView popupwindow_seach_tv = (TextView) view.findViewById(R.id.popupwindow_seach_tv);
        TextView popupwindow_manage_tv = (TextView) view.findViewById(R.id.popupwindow_manage_tv);
        popupWindow_tbt_right = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow_tbt_right.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow_tbt_right.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_tbt_right.setFocusable(true);
        popupWindow_tbt_right.setOutsideTouchable(false);
        // A background drawable is set because on older platform versions a PopupWindow without
        // one does not dismiss on the back key; focusable true lets it take that key.
        popupWindow_tbt_right.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup is placed at fixed pixel offsets from the anchor button's on-screen position:
        // 70 to the left and 100 below.
        popupWindow_tbt_right.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - 70, location[1] + 100);
        popupwindow_release_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_tbt_right.dismiss();
                // Releasing requires a non-empty uid; otherwise a dialog offers to open the login
                // screen, and its cancel branch does nothing.
                if (userInfoDTO == null || userInfoDTO.getUid() == null || "".equals(userInfoDTO.getUid())) {
                    ExitDialog exitDialog = new ExitDialog(RecomBussinessActivity.this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object o) {
                            Intent intent = new Intent(RecomBussinessActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    exitDialog.show();
                    exitDialog.setTitleText("尚未登录,是否去登录");
                    exitDialog.setLeftText("取消");
                    exitDialog.setRightText("登录");
                    return;
                }
                Intent intent_release = new Intent(RecomBussinessActivity.this, ReleaseBussinessActvity.class);
                startActivity(intent_release);
            }
        });
        // Search opens without any login check.
        popupwindow_seach_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_tbt_right.dismiss();
                Intent intent_release = new Intent(RecomBussinessActivity.this, RecomBussinessSeacherActivity.class);
                startActivity(intent_release);
            }
        });
        popupwindow_manage_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_tbt_right.dismiss();
                // Managing has the same login gate as releasing before it opens the manage screen.
                if (userInfoDTO == null || userInfoDTO.getUid() == null || "".equals(userInfoDTO.getUid())) {
                    ExitDialog exitDialog = new ExitDialog(RecomBussinessActivity.this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object o) {
                            Intent intent = new Intent(RecomBussinessActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    exitDialog.show();
                    exitDialog.setTitleText("尚未登录,是否去登录");
                    exitDialog.setLeftText("取消");
                    exitDialog.setRightText("登录");
                    return;
                }
                Intent intent_release = new Intent(RecomBussinessActivity.this, RecomBussinessManageActivity.class);
                startActivity(intent_release);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is reloaded on every resume, so a login made on another screen takes
        // effect in the popup checks and in the adapter when the user returns. onResume also runs
        // right after onCreate, so the reload request and the first load can both run at startup.
        userInfoDTO = SaveTools.getUserInfo(this);
        if (isChannel) {
            page = 1;
            oldpage = page;
            // Reloads as a first load with the dialog, then clears the flag so later resumes only
            // rebind the user info.
            getListData(0);
            isChannel = false;
        } else {
            // Without a reload request, the loaded items are kept and the adapter only receives
            // the current user info.
            recomBussinessAdapter.refreshData(userInfoDTO);
        }
    }


    /**
     * 发布或刷新商机
     */
    private void refreshBussiness(RecomBussinessDTO recomBussinessDTO, String pay_type) {
        // Expects userInfoDTO to be non-null, because uid and pwd are read from it without a
        // check.
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(RecomBussinessActivity.this);
        }
        loadingDialog.show();
        RequestParams requestParams = new RequestParams("https://api.shop.example/api5.php/Business/submitOrRefreshBusiness.html");
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        // The business id comes from getId when present, otherwise from getBusiness_id; if both
        // are null, no business_id parameter is sent.
        if (recomBussinessDTO.getId() != null) {
            requestParams.addBodyParameter("business_id", recomBussinessDTO.getId());
        } else if (recomBussinessDTO.getBusiness_id() != null) {
            requestParams.addBodyParameter("business_id", recomBussinessDTO.getBusiness_id());
        }
        requestParams.addBodyParameter("pay_type", pay_type);
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String result) {
                // The server message is shown whether or not the code is 200; a null result and a
                // parse failure each show their own fixed error text.
                if (result != null) {
                    JsonOneStringObjectDTO jsonOneObjectDTO = JsonUtils.getCode(result);
                    if (jsonOneObjectDTO != null) {
                        ShowToast.showToast(RecomBussinessActivity.this, jsonOneObjectDTO.getMsg());
                        if (jsonOneObjectDTO.getCode() == 200) {//成功

                        }
                    } else {
                        ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_json_str));
                    }
                } else {
                    ShowToast.showToast(RecomBussinessActivity.this, getResources().getString(R.string.fail_server_data_str));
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
                // The shared loading dialog is dismissed after every outcome, since the error and
                // cancel callbacks do not dismiss it themselves.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
