/*
 * Shows the current user's published circle posts in a paged, pull-to-refresh single-column list.
 * onCreateView binds the views, wires the refresh listener and an adapter with a footer view, then
 * fires the first request. Every load goes through getMyPutCircleData with a type code (0 first
 * load with a dialog, 1 refresh, 2 load more), and its callback either replaces or appends adapter
 * data. The fields page and oldpage are shared between the listener and the callbacks: page is
 * moved before a request and set back to oldpage on any failure or empty result. When the public
 * static isChannel flag is true at onResume, the list reloads from page one.
 */
package com.tellefen.xu.jumai.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CircleMyPutAdapter;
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

/**
 * 个人中心-发布圈
 */
public class CircleMyPutFragment extends BaseFragment {

    private MaterialRefreshLayout circle_my_put_mrl;
    private RecyclerView circle_my_put_rv;

    private CircleMyPutAdapter circleMyPutAdapter;

    /**
     * page is the number sent to the server; oldpage keeps the value from before the last change
     * so it can be restored, e.g. load more from page 3 sets oldpage 3 and page 4, and an empty
     * reply puts page back to 3.
     */
    private int page = 1, oldpage;

    private boolean isLondMore = true;

    /**
     * Created lazily on the first type 0 request and reused after that.
     */
    private LoadingDialog loadingDialog;

    /**
     * Static, so it is shared by every instance; it is cleared here and again after onResume has
     * reloaded.
     */
    public static boolean isChannel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setFragmentContentView(R.layout.fragment_circle_my_put);

        isChannel = false;

        // init must run before setData, because setData uses both views that init looks up.
        init();
        setData();
        addListent();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void addListent() {
    }

    void init() {

        circle_my_put_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_my_put_mrl);
        circle_my_put_rv = (RecyclerView) findViewById(R.id.circle_my_put_rv);
    }

    void setData() {

        circle_my_put_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh sets both page and oldpage to 1, so a failed refresh still leaves page
                // at 1.
                page = 1;

                oldpage = page;

                getMyPutCircleData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);

                // oldpage is saved before the increment so a failed or empty load more can undo
                // it.
                oldpage = page;

                page++;

                getMyPutCircleData(2);
            }
        });

        circleMyPutAdapter = new CircleMyPutAdapter(getFragment());
        // The footer is inflated without a parent and handed to the adapter.
        View view = LayoutInflater.from(getFragment()).inflate(R.layout.circle_my_put_foot, null);
        circleMyPutAdapter.addFootView(view);

        // One span in the vertical direction gives a single column.
        circle_my_put_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        circle_my_put_rv.setAdapter(circleMyPutAdapter);

        // Type 0 shows the loading dialog instead of the refresh layout's own indicator.
        getMyPutCircleData(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads with type 0, so the data is replaced and the dialog is shown; setSucceed and
        // setFaile do nothing for type 0.
        if (isChannel) {
            page = 1;

            oldpage = page;

            getMyPutCircleData(0);
            isChannel = false;
        }
    }

    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        view.getId();
    }

    //请求成功后结束刷新或者加载更多
    private void setSucceed(int type) {
        // Only types 1 and 2 match a case; type 0 starts no refresh animation, so nothing is
        // finished.
        switch (type) {
            case 1://刷新
                circle_my_put_mrl.finishRefresh();
                break;
            case 2://加载更多
                circle_my_put_mrl.finishRefreshLoadMore();
                break;
        }
    }

    //处理刷新失败或者加载更多失败的情况
    private void setFaile(int type) {
        switch (type) {
            case 1://刷新
                circle_my_put_mrl.finishRefresh();
                break;
            case 2://加载更多
                circle_my_put_mrl.finishRefreshLoadMore();
                break;
        }
    }

    //http请求--个人发圈（type: 0 首次加载, 1 刷新, 2 加载更多）
    private void getMyPutCircleData(final int type) {
        //判断网络
        if (NetWrokCheck.isCheck(getFragment())) {


            // Only the first load (type 0) shows the dialog; refresh and load more use the
            // layout's indicator.
            switch (type) {
                case 0:

                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getFragment());
                    }
                    loadingDialog.show();
                    loadingDialog.setText("加载中...");
                    break;
            }


            // The body sends uid and pwd from MainFragment.userInfoDTO, the current page as a
            // string, and a fixed type of "1"; userInfoDTO must not be null here.
            RequestParams params = new RequestParams("https://api.example/api5.php/Circle/get_mycircle.html");
            params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            params.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            params.addBodyParameter("page", String.valueOf(page));
            params.addBodyParameter("type", "1");

            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // The null check matters when the first load found no network, so no dialog
                    // was ever created.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isLondMore = true;
                    // The animation is ended before parsing, so it stops even when the reply is
                    // bad.
                    setSucceed(type);
                    //判断数据
                    if (TextTools.isNull(json)) {
                        //解析json数据
                        JsonOneListObjectDTO<CircleDTO> jsonOneListObjectDTO = JsonUtils.getCircleList(json);
                        //判断数据
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            //判断code
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                //判断result
                                if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                    //处理数据
                                    setCircleMyPutListData(jsonOneListObjectDTO.getResult(), type);

                                    // For type 0 or 1 an empty list has already cleared the
                                    // adapter, and for type 2 nothing was added; page goes back to
                                    // oldpage and a toast tells the user there is no data or the
                                    // end was reached.
                                    if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                        page = oldpage;
                                        switch (type) {
                                            case 0:
                                                ShowToast.showToast(getFragment(), "暂无数据");
                                                break;
                                            case 1://刷新
                                                ShowToast.showToast(getFragment(), "暂无数据");
                                                break;
                                            case 2://加载更多
                                                ShowToast.showToast(getFragment(), "已经到底了");
                                                break;
                                        }
                                    }

                                } else {
                                    // Each failure branch below also restores page, so the next
                                    // load more asks for the same page again.
                                    page = oldpage;
                                    //提示错误信息
                                    ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                                }
                            } else {
                                page = oldpage;
                                //提示错误信息
                                ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                            }
                        } else {
                            page = oldpage;
                            //提示json数据解析错误
                            ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        page = oldpage;
                        //提示服务器数据问题
                        ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    //提示请求失败
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    isLondMore = true;

                    // A cancelled request undoes the page change and ends any running refresh or
                    // load-more animation.
                    page = oldpage;

                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    //提示请求失败
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    isLondMore = true;

                    page = oldpage;

                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            //提示没网络
            ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_network_str));

            // With no network no request is sent; page is restored and the indicator is ended
            // right away.
            page = oldpage;

            setFaile(type);
        }
    }

    //处理圈子列表数据源
    private void setCircleMyPutListData(List<CircleDTO> circleDTOs, int type) {

        //判断数据源
        switch (type) {
            case 0:
                // First load and refresh replace the whole list with the new page.
                circleMyPutAdapter.setData(circleDTOs);
                break;
            case 1:
                circleMyPutAdapter.setData(circleDTOs);
                break;
            case 2:
                // Load more appends only when the page has items, so an empty reply keeps the list
                // as it was.
                if (circleDTOs.size() > 0) {
                    circleMyPutAdapter.addData(circleDTOs);
                }
                break;
        }
    }

    private void setDrawableLeft(TextView tv, int drawableId) {
        // A negative id clears all compound drawables on the view.
        if (drawableId < 0) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(drawableId);
            // setCompoundDrawables draws with the drawable's bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
