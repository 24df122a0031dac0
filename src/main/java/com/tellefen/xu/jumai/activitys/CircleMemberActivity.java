/*
 * Shows the members of one circle in a four-column staggered grid, loaded page by page from the
 * server. A type code drives each load: 0 for the first load with a blocking dialog, 1 for
 * pull-to-refresh, 2 for load-more. The type picks how results reach the adapter and which refresh
 * indicator is stopped. page and oldpage form a rollback pair: every load sets oldpage first, and
 * page is restored to it when the load fails or returns nothing. The stored user's uid and pwd are
 * sent with each request and re-read on resume.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CircleMemberAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.SignDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

import org.xutils.http.RequestParams;

public class CircleMemberActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;

    private MaterialRefreshLayout circle_member_mrl;
    private ExitDialog exitDialog;
    private CircleDTO circleDTO;
    private CircleMemberAdapter circleMemberAdapter;
    private RecyclerView circle_member_rv;
    private LoadingDialog loadingDialog;
    private UserInfoDTO userInfoDTO;

    /**
     * page is the page number sent to the server, starting at 1. oldpage holds the last page known
     * good.
     */
    private int page = 1, oldpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_member);

        Fresco.initialize(getApplicationContext());

        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");

        // User info must be loaded before setData, because setData fires getData(0), which reads
        // uid and pwd from userInfoDTO.
        getUserInfo();
        init();
        setData();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_member_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_member_mrl);
        circle_member_rv = (RecyclerView) findViewById(R.id.circle_member_rv);


    }

    void setData() {
        //状态栏透明和间距处理
        StateBar.setStateBar(this, statebar_ll, R.color.blue);

        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("圈子成员");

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
        circle_member_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts from page 1, so there is nothing to roll back to.
                page = 1;
                oldpage = page;
                getData(1);

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Example: on page 3, load-more sets oldpage=3 and page=4. If page 4 fails or is
                // empty, page goes back to 3, so the next load-more asks for 4 again.
                oldpage = page;
                page++;
                getData(2);
            }
        });


        circleMemberAdapter = new CircleMemberAdapter(this, circleDTO);
        // Four columns stacked vertically.
        circle_member_rv.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        circle_member_rv.setAdapter(circleMemberAdapter);

        page = 1;
        oldpage = page;
        getData(0);
    }


    /**
     * Initial load and refresh replace the adapter's list, while load-more appends to it. An empty
     * result therefore clears the grid on refresh but leaves it unchanged on load-more.
     */
    void setAdapterData(List<SignDTO> signDTOs, int state) {
        switch (state) {
            case 0:
                circleMemberAdapter.setData(signDTOs);
                break;
            case 1:
                circleMemberAdapter.setData(signDTOs);
                break;
            case 2:
                circleMemberAdapter.addData(signDTOs);
                break;
        }
    }

    /**
     * Type 0 has no pull gesture in progress, so there is no indicator to stop for it. This holds
     * here and in setFaile.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                circle_member_mrl.finishRefresh();
                break;
            case 2:
                circle_member_mrl.finishRefreshLoadMore();
                break;
        }
    }

    private void setFaile(int type) {
        switch (type) {
            case 1:
                circle_member_mrl.finishRefresh();
                break;
            case 2:
                circle_member_mrl.finishRefreshLoadMore();
                break;
        }
    }

    private void getData(final int type) {
        if (NetWrokCheck.isCheck(this)) {
            switch (type) {
                case 0:
                    // The dialog is created once and reused. Only the initial load shows it,
                    // because refresh and load-more already have their own indicators.
                    if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    loadingDialog.setText(getResources().getString(R.string.loading_str));
                    break;
            }
            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/Circle/get_circle_member.html");
            // Each request sends the stored credentials, the circle id taken from the intent, and
            // the current page number.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            requestParams.addBodyParameter("page", String.valueOf(page));

            //发送网络请求
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // The indicator is stopped before parsing, so it ends even when the body later
                    // proves invalid.
                    setSucceed(type);
                    if (TextTools.isNull(json)) {
                        LogUtils.i("@@@@    json=" + json);
                        JsonOneListObjectDTO<SignDTO> signListDTO = JsonUtils.getSignDTOList(json);
                        if (TextTools.isNull(signListDTO)) {
                            if (signListDTO.getCode() == 200) {
                                if (TextTools.isNull(signListDTO.getResult())) {
                                    setAdapterData(signListDTO.getResult(), type);
                                    // An empty page rolls page back and shows "no data" for the
                                    // first load or a refresh, or "reached the bottom" for
                                    // load-more.
                                    if (signListDTO.getResult().size() <= 0) {
                                        page = oldpage;
                                        switch (type) {
                                            case 0:
                                                ShowToast.showToast(CircleMemberActivity.this, "暂无数据");
                                                break;
                                            case 1:
                                                ShowToast.showToast(CircleMemberActivity.this, "暂无数据");
                                                break;
                                            case 2:
                                                ShowToast.showToast(CircleMemberActivity.this, "已经到底了");
                                                break;
                                        }

                                    }
                                }
                            } else {
                                // A non-200 code, an unparsable body, or an empty body each roll
                                // page back, so the failed page is asked for again next time.
                                page = oldpage;
                                ShowToast.showToast(CircleMemberActivity.this, signListDTO.getMsg());
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(CircleMemberActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(CircleMemberActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }


                }

                @Override
                public void callCancelBack() {
                    setFaile(type);
                    page = oldpage;
                    ShowToast.showToast(CircleMemberActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    setFaile(type);
                    page = oldpage;
                    ShowToast.showToast(CircleMemberActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    // Also dismisses the dialog after a cancel or an error, since those callbacks
                    // do not dismiss it themselves.
                    if (loadingDialog != null) loadingDialog.dismiss();

                }
            });


        } else {
            // With no network no request is sent, but the rollback still runs because the listener
            // has already moved page.
            setFaile(type);
            page = oldpage;
            ShowToast.showToast(CircleMemberActivity.this, getResources().getString(R.string.fail_network_str));

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored user so the next request uses the current credentials.
        getUserInfo();


    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);


    }

    public View getCustomHeaderView(Context context) {
        // Inflated with no parent, so the caller must attach the returned view itself.
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }
}
