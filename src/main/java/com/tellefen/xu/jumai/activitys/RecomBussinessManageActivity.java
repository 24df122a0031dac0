/*
 * Shows the signed-in user's RecomBussinessDTO records in a one-column list that supports
 * pull-to-refresh and load-more. onCreate binds the views, wires the top bar and refresh listener,
 * then initData reads the stored user and asks for page 1. Every load goes through getListData.
 * Its refreshType (0 first load, 1 refresh, 2 load more) decides whether a loading dialog shows,
 * whether results replace or extend the adapter, which toast appears and which refresh indicator
 * is closed. The page and oldpage fields are shared across calls: page moves ahead before a
 * request and is restored from oldpage when a request fails or returns nothing.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.RecomBussinessAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class RecomBussinessManageActivity extends BaseActivity {
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private RecyclerView recom_bussiness_rv;
    private RecomBussinessAdapter recomBussinessAdapter;
    private MaterialRefreshLayout recom_bussiness_mrl;
    private UserInfoDTO userInfoDTO;
    /**
     * page is the number sent with the next request, and oldpage is the last page that loaded. For
     * example, at page 3 a load-more sets oldpage to 3 and page to 4; an empty or failed reply
     * puts page back to 3, so the next load-more asks for 4 again.
     */
    private int page, oldpage;
    /**
     * Created lazily on the first initial load and reused after that; callFinishBack dismisses it.
     */
    private LoadingDialog loadingDialog;
    private PopupWindow popupWindow_tbt_right;
    public static boolean isChannel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom_bussiness_manage);
        // The order matters: initListent and initData use the views found by initView, and
        // initData must build the adapter before getListData fills it.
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
        // Only the back button is shown, so the right-click handler below stays empty.
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("商机管理");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));

        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();

            }

            @Override
            public void setRightBack() {
            }
        });

        recom_bussiness_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh resets both counters to 1, so a failed refresh still leaves page at 1
                // rather than at some later page.
                page = 1;
                oldpage = page;
                getListData(1);

            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Save the current page before advancing, so the reply handlers can undo the step
                // if nothing arrives.
                oldpage = page;
                page++;
                getListData(2);
            }
        });
    }

    void initData() {
        // A staggered grid with a span count of 1 lays the items out as a single vertical column.
        recom_bussiness_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recomBussinessAdapter = new RecomBussinessAdapter(this);
        recom_bussiness_rv.setAdapter(recomBussinessAdapter);
        // getListData reads the uid and pwd from this object, so it must be loaded before the
        // first request.
        userInfoDTO = SaveTools.getUserInfo(this);
        page = 1;
        oldpage = page;
        getListData(0);
    }

    /**
     * Posts the user's credentials and the current page, then routes the reply by refreshType: 0
     * and 1 replace the list, 2 appends to it. With no network, no request is sent.
     */
    void getListData(final int refreshType) {
        if (NetWrokCheck.isCheck(RecomBussinessManageActivity.this)) {
            switch (refreshType) {
                case 0:
                    // Only the first load shows the modal dialog; refresh and load-more rely on
                    // the refresh layout's own indicator.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(RecomBussinessManageActivity.this);

                    }
                    loadingDialog.show();
                    loadingDialog.setText("加载中,请稍候...");
                    break;
            }
            String url = "https://app.shop.example/api5.php/Business/manageBusinessList.html";
            RequestParams requestParams = new RequestParams(url);
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // A null or empty body counts as a server-data failure, and the page step is
                    // undone.
                    if (json != null && !"".equals(json)) {
                        JsonOneListObjectDTO<RecomBussinessDTO> recomBussinessDTOJsonOneListObjectDTO = JsonUtils.getRecomBussinessDTOList(json);
                        if (recomBussinessDTOJsonOneListObjectDTO != null) {
                            if (recomBussinessDTOJsonOneListObjectDTO.getCode() == 200) {
                                // On code 200 these two static fields on RecomBussinessActivity
                                // are updated before the result list is checked, so they change
                                // even when the list is empty.
                                RecomBussinessActivity.isFree = recomBussinessDTOJsonOneListObjectDTO.getIsFree();
                                RecomBussinessActivity.cost_money = recomBussinessDTOJsonOneListObjectDTO.getCost_money();
                                if (recomBussinessDTOJsonOneListObjectDTO.getResult() != null) {
                                    if (recomBussinessDTOJsonOneListObjectDTO.getResult().size() <= 0) {
                                        // An empty page undoes the step. A load-more gets the "no
                                        // more data" message, while a first load or refresh gets
                                        // the plain "no data" one.
                                        page = oldpage;
                                        switch (refreshType) {
                                            case 0:
                                                ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.no_data_str));
                                                break;
                                            case 1:
                                                ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.no_data_str));
                                                break;
                                            case 2:
                                                ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.no_data_more_str));
                                                break;
                                        }
                                    } else {
                                        // Cases 0 and 1 replace the adapter contents with this
                                        // page; case 2 appends it after the rows already shown.
                                        switch (refreshType) {
                                            case 0:
                                                recomBussinessAdapter.setData(userInfoDTO, (ArrayList<RecomBussinessDTO>) recomBussinessDTOJsonOneListObjectDTO.getResult());
                                                break;
                                            case 1:
                                                recomBussinessAdapter.setData(userInfoDTO, (ArrayList<RecomBussinessDTO>) recomBussinessDTOJsonOneListObjectDTO.getResult());
                                                break;
                                            case 2:
                                                recomBussinessAdapter.addData(userInfoDTO, (ArrayList<RecomBussinessDTO>) recomBussinessDTOJsonOneListObjectDTO.getResult());
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // A non-200 code shows the message text sent back by the server.
                                page = oldpage;
                                ShowToast.showToast(RecomBussinessManageActivity.this, recomBussinessDTOJsonOneListObjectDTO.getMsg());
                            }
                        } else {
                            // A null result from JsonUtils means the body could not be parsed.
                            page = oldpage;
                            ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled the same way: undo the page step and report a
                    // connection failure.
                    page = oldpage;
                    ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    page = oldpage;
                    ShowToast.showToast(RecomBussinessManageActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    // The null check covers refresh and load-more calls made before any first load
                    // created the dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Closes the indicator that started this request. Type 0 has no refresh-layout
                    // indicator open, so it needs no case here.
                    switch (refreshType) {
                        case 1:
                            recom_bussiness_mrl.finishRefreshing();
                            break;
                        case 2:
                            recom_bussiness_mrl.finishRefreshLoadMore();
                            break;
                    }
                }
            });
        } else {
            // No callbacks are registered on this path, so the page roll-back and the indicator
            // cleanup that callFinishBack would do must happen here directly.
            page = oldpage;
            switch (refreshType) {
                case 1:
                    recom_bussiness_mrl.finishRefreshing();
                    break;
                case 2:
                    recom_bussiness_mrl.finishRefreshLoadMore();
                    break;
            }
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

}
