/*
 * Shows the user's joined circles in a single-column RecyclerView with pull-to-refresh and
 * load-more. Every load goes through getMyJoinCircleData with a type: 0 for the first load behind
 * a loading dialog, 1 for refresh and 2 for load more. The request posts the user id, password and
 * current page. On a 200 response with a result list, types 0 and 1 replace the adapter data and
 * type 2 appends to it. page is moved before a request, and on any failure or empty result it is
 * set back to oldpage, which the refresh listener saves first.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CircleMyJoinAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.List;

import org.xutils.http.RequestParams;

public class CircleMyJoinFragment extends BaseFragment {

    private MaterialRefreshLayout circle_my_join_mrl;
    private RecyclerView circle_my_join_rv;

    /**
     * page is the page number sent to the server and starts at 1. oldpage holds the value to fall
     * back to when a request fails or returns nothing.
     */
    private int page = 1;
    private int oldpage;
    private LayoutInflater layoutInflater;
    private LoadingDialog loadingDialog;
    private CircleMyJoinAdapter circleMyJoinAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_circle_my_join);
        // Kept for setData, which inflates the list footer with it.
        layoutInflater = inflater;
        init();
        // setData fires the first request, so init must have bound the refresh layout and the list
        // before it.
        setData();
        addListent();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        circle_my_join_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_my_join_mrl);
        circle_my_join_rv = (RecyclerView) findViewById(R.id.circle_my_join_rv);
    }


    void setData() {
        circle_my_join_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh always restarts at page 1, so page and oldpage both become 1.
                page = 1;
                oldpage = page;
                getMyJoinCircleData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Example: on page 3, load more saves oldpage 3 and requests page 4. An empty or
                // failed reply sets page back to 3.
                oldpage = page;
                page++;
                getMyJoinCircleData(2);
            }
        });
        circleMyJoinAdapter = new CircleMyJoinAdapter(getFragment());
        View footView = layoutInflater.inflate(R.layout.recyclerview_foot, null);
        // The footer is attached before the adapter is set on the list.
        circleMyJoinAdapter.addFootView(footView);
        // One span in a vertical staggered grid lays the items out as a plain single-column list.
        circle_my_join_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        circle_my_join_rv.setAdapter(circleMyJoinAdapter);
        // The initial load, type 0, uses the loading dialog instead of the refresh spinner.
        getMyJoinCircleData(0);
    }


    /**
     * 监听
     */
    void addListent() {

    }


    /**
     * Inflates view_custom_header with no parent, so the caller must attach it.
     */
    public View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * 成功
     */
    private void setSucceed(int type) {
        // Only types 1 and 2 start a spinner on the refresh layout, so type 0 needs nothing here;
        // setFaile does the same on the failure paths.
        switch (type) {
            case 1:
                circle_my_join_mrl.finishRefresh();
                break;
            case 2:
                circle_my_join_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 失败
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                circle_my_join_mrl.finishRefresh();
                break;
            case 2:
                circle_my_join_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 获取我加入的圈子列表
     */
    private void getMyJoinCircleData(final int type) {
        // With no network the request is skipped, page rolls back and the spinner stops, as on a
        // failed request.
        if (NetWrokCheck.isCheck(getFragment())) {
            switch (type) {
                case 0:
                    // The dialog is created once and reused by later type 0 loads.
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(getFragment());
                    loadingDialog.show();
                    loadingDialog.setText("加载中...");
                    break;
            }
            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/Circle/get_mycircle.html");
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            // The type body parameter is a fixed "2" and is not this method's type argument.
            requestParams.addBodyParameter("type", "2");
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // The dialog and spinner are closed before parsing, so they stop even when the
                    // reply is rejected.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    setSucceed(type);
                    // Each check that fails (TextTools.isNull on the reply, on the parsed object
                    // or on the code 200 test) rolls page back. It then toasts a server-data
                    // message, a JSON message or the server's msg.
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<CircleDTO> jsonOneListObjectDTO = JsonUtils.getCircleList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                    // The list is applied before the empty check, so an empty
                                    // refresh clears the adapter while an empty load more leaves
                                    // it untouched.
                                    setCircleMyJoinListData(jsonOneListObjectDTO.getResult(), type);
                                    if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                        page = oldpage;
                                        // On an empty result, types 0 and 1 report no data and
                                        // type 2 reports the end of the list.
                                        switch (type) {
                                            case 0:
                                                ShowToast.showToast(getFragment(), "暂无数据");
                                                break;
                                            case 1:
                                                ShowToast.showToast(getFragment(), "暂无数据");
                                                break;
                                            case 2:
                                                ShowToast.showToast(getFragment(), "已经到底了");
                                                break;
                                        }
                                    }
                                } else {
                                    page = oldpage;
                                    ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                                }

                            } else {
                                page = oldpage;
                                ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled alike: a connection toast, a page rollback and
                    // the spinner stopped.
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {
                    // Finish dismisses the dialog for the cancel and error paths, which do not
                    // dismiss it themselves.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
        } else {
            ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_network_str));
            page = oldpage;
            setFaile(type);
        }
    }

    /**
     * 设置我加入的圈子列表数据
     */
    private void setCircleMyJoinListData(List<CircleDTO> list, int type) {
        // Types 0 and 1 replace the whole list; type 2 appends, and only when the page had items.
        switch (type) {
            case 0:
                circleMyJoinAdapter.setData(list);
                break;
            case 1:
                circleMyJoinAdapter.setData(list);
                break;
            case 2:
                if (list.size() > 0) {
                    circleMyJoinAdapter.addData(list);
                }
                break;
        }
    }
}
