/*
 * Shows a list of recommended parties in a single-column RecyclerView. The list comes from a list
 * cached by SaveTools when one exists, and otherwise from a paged POST request. setData builds the
 * request, and its callback passes results to setmAdapter. Type 0 is the first load, 1 a pull-down
 * refresh that replaces the list, and 2 a load-more that appends to it. The page and oldpage
 * fields are shared by the refresh listener and the callbacks: oldpage holds the page from before
 * each request, so a failure or an empty reply can roll page back.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.adapters.PartyRecomRecyclerViewAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 为您推荐的Fragment
 *
 */
public class PartyRecom5Fragment extends BaseFragment implements MyItemClickListener<PartyDTO> {


    private RecyclerView fragment_party_recom_5_recyclerview;
    /**
     * Page number sent with the next request; it starts at 1, goes back to 1 on refresh and only
     * moves up on load-more.
     */
    private int page = 1;
    /**
     * Page in force before the current request, copied back into page on failure. A failed
     * load-more from page 3 (page now 4) leaves page at 3, so the next load-more asks for 4 again.
     */
    private int oldpage;
    /**
     * Built in init; setmAdapter only rebuilds it when it is null.
     */
    private PartyRecomRecyclerViewAdapter partyRecomRecyclerViewAdapter;
    private MaterialRefreshLayout fragment_party_recom_5_refresh;
    private boolean isChannel = false;
    private LayoutInflater layoutInflater;
    /**
     * Created on the first type 0 request and reused after that.
     */
    private LoadingDialog loadingDialog;
    private ExitDialog exitDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before init, which looks up its views by id.
        setFragmentContentView(R.layout.fragment_party_recom_5);


        // Kept so that init and setmAdapter can inflate the footer view with it.
        layoutInflater = inflater;

        init();

        // Each new view starts from page 1 with nothing to roll back.
        this.page = 1;
        oldpage = page;

        // A cached first page is shown without any request. Only when nothing is cached does a
        // type 0 request run, with the loading dialog.
        if (SaveTools.getPartyRecom(getFragment()) != null) {

            setmAdapter(SaveTools.getPartyRecom(getFragment()), 0);

        } else {
            setData(0);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void init() {

        fragment_party_recom_5_refresh = (MaterialRefreshLayout) findViewById(R.id.fragment_party_recom_5_refresh);
        fragment_party_recom_5_refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onfinish() {

            }

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                // Refresh always restarts at page 1. Type 1 makes setmAdapter replace the list and
                // makes setSucceed or setFaile stop the refresh animation.
                page = 1;
                oldpage = page;
                setData(1);


            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // oldpage is saved before page moves on. If page 2 returns nothing, page drops
                // back from 3 to 2.
                oldpage = page;
                page = page + 1;
                setData(2);
            }
        });


        fragment_party_recom_5_recyclerview = (RecyclerView) findViewById(R.id.fragment_party_recom_5_recyclerview);
        partyRecomRecyclerViewAdapter = new PartyRecomRecyclerViewAdapter();
        partyRecomRecyclerViewAdapter.setMyOnItemClickListener(this);
        // The footer click broadcasts an intent with the app's action string and extra "key" set
        // to 103. setmAdapter sets the same listener again when it rebuilds the adapter.
        partyRecomRecyclerViewAdapter.setRecyclerViewFootOnClickListener(new PartyRecomRecyclerViewAdapter.RecyclerViewFootOnClickListener() {
            @Override
            public void callBack() {
                Intent intent = new Intent();
                intent.setAction("com.tellefen.xu.jumai");
                intent.putExtra("key", 103);
                getFragment().sendBroadcast(intent);
            }
        });


        // The footer is inflated without a parent and added to the adapter before the adapter is
        // attached.
        View view = layoutInflater.inflate(R.layout.recyclerview_foot, null);
        partyRecomRecyclerViewAdapter.addFootView(view);
        // One span in the vertical direction, so the staggered grid lays items out as a single
        // column.
        fragment_party_recom_5_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        fragment_party_recom_5_recyclerview.setAdapter(partyRecomRecyclerViewAdapter);


    }

    @Override
    public void onResume() {


        super.onResume();
    }

    /**
     * type names the caller: 0 is the first load with a loading dialog, 1 a pull-down refresh, 2 a
     * load-more. The callbacks read page, oldpage and type, so page must already hold the wanted
     * value when this is called.
     */
    void setData(final int type) {

        if (NetWrokCheck.isCheck(context)) {

            switch (type) {
                case 0:

                    // Only type 0 shows the dialog; refresh and load-more open none.
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(context);

                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
            }
            RequestParams requestParams = new RequestParams("http://app.partyapp.example/api5.php/Play/get_play.html");

            // Coordinates come from the MyApplication fields. Each is sent only when it passes
            // TextTools.isNull and is not 0; otherwise the parameter is left out.
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).longitude) && ((MyApplication) context.getApplicationContext()).longitude != 0) {
                requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) context.getApplicationContext()).longitude));
            }
            if (TextTools.isNull(((MyApplication) context.getApplicationContext()).latitude) && ((MyApplication) context.getApplicationContext()).latitude != 0) {
                requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) context.getApplicationContext()).latitude));
            }


            // address falls back to "0" unless the PartyMainFragment address and its id both pass
            // the check. uid below falls back the same way for MainFragment.userInfoDTO.
            if (TextTools.isNull(PartyMainFragment.getAddressDTO_2()) && TextTools.isNull(PartyMainFragment.getAddressDTO_2().getId())) {
                requestParams.addBodyParameter("address", PartyMainFragment.getAddressDTO_2().getId());
            } else {

                requestParams.addBodyParameter("address", String.valueOf(0));
            }


            if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
                requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            } else {

                requestParams.addBodyParameter("uid", String.valueOf(0));
            }

            // Only page varies between calls; type is always 1 and keyword always empty.
            requestParams.addBodyParameter("page", String.valueOf(this.page));
            requestParams.addBodyParameter("type", String.valueOf(1));
            requestParams.addBodyParameter("keyword", "");


            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {

                    // Dismissed here and again in callFinishBack; both places guard against a
                    // dialog that was never made.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.i("json=" + json);
                    // The refresh or load-more animation is stopped before the body is checked, so
                    // it ends even when the reply turns out empty.
                    setSucceed(type);
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);

                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                if (page == 1) {
                                    // Only page 1 is cached, as the raw json; onCreateView reads
                                    // it back through getPartyRecom the next time the view is
                                    // made.
                                    SaveTools.setPartyRecom(getFragment(), json);
                                    if (jsonOneListObjectDTO.getResult().size() > 20) {
                                    }
                                }
                                // The adapter is updated before the size check. An empty list on
                                // refresh (type 1) therefore clears the shown items, while on
                                // load-more (type 2) it appends nothing.
                                setmAdapter(jsonOneListObjectDTO.getResult(), type);
                                if (jsonOneListObjectDTO.getResult().size() > 0) {

                                } else {

                                    // An empty page past the first means the end was reached; on
                                    // page 1 it means there is no data. In both cases page returns
                                    // to oldpage.
                                    if (page > 1) {
                                        ShowToast.showToast(getFragment(), "到底了");
                                    } else {
                                        ShowToast.showToast(getFragment(), "暂无数据");
                                    }
                                    page = oldpage;

                                }

                            } else {
                                if (page > 1) {
                                    ShowToast.showToast(getFragment(), "到底了");
                                } else {
                                    ShowToast.showToast(getFragment(), "暂无数据");
                                }
                                page = oldpage;

                            }


                        } else {


                            // A reply that gives no usable DTO from JsonUtils is reported as an
                            // empty server reply, and the page is rolled back.
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                            page = oldpage;
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled alike: page rolls back, a toast is shown, and
                    // the animation for this type is ended.
                    page = oldpage;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    page = oldpage;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

        } else {
            // Without a network no request is sent. The page still rolls back and any refresh or
            // load-more animation is closed, so the user can pull again.
            page = oldpage;
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
            setFaile(type);
        }
    }

    /**
     * Each call builds a new dialog in a local variable, not in the exitDialog field. Confirming
     * opens LoginActivity; cancelling does nothing.
     */
    private void showExitDialog(String title, String right) {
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
     * 弹出用户界面的弹出框
     */
    private void showUserInfoDialog(String title, String right) {
        // Unlike showExitDialog, this keeps the dialog in the exitDialog field; confirming opens
        // UserInfoActivity.
        this.exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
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

    /**
     * Type 0 has no case because the first load starts no refresh animation. setFaile below does
     * the same for failures.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:

                fragment_party_recom_5_refresh.finishRefresh();
                break;
            case 2:
                fragment_party_recom_5_refresh.finishRefreshLoadMore();
                break;
        }
    }

    private void setFaile(int type) {
        switch (type) {
            case 1:

                fragment_party_recom_5_refresh.finishRefresh();
                break;
            case 2:
                fragment_party_recom_5_refresh.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * When the adapter is null it is rebuilt as in init, with the list set directly and type
     * ignored. Otherwise types 0 and 1 replace the list and type 2 appends to it.
     */
    void setmAdapter(List<PartyDTO> list, int type) {
        if (partyRecomRecyclerViewAdapter == null) {
            partyRecomRecyclerViewAdapter = new PartyRecomRecyclerViewAdapter();
            partyRecomRecyclerViewAdapter.setMyOnItemClickListener(this);
            partyRecomRecyclerViewAdapter.setRecyclerViewFootOnClickListener(new PartyRecomRecyclerViewAdapter.RecyclerViewFootOnClickListener() {
                @Override
                public void callBack() {
                    Intent intent = new Intent();
                    intent.setAction("com.tellefen.xu.jumai");
                    intent.putExtra("key", 103);
                    getFragment().sendBroadcast(intent);
                }
            });

            View view = layoutInflater.inflate(R.layout.recyclerview_foot, null);
            partyRecomRecyclerViewAdapter.addFootView(view);
            fragment_party_recom_5_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            partyRecomRecyclerViewAdapter.setData(list);
            fragment_party_recom_5_recyclerview.setAdapter(partyRecomRecyclerViewAdapter);

        } else {

            switch (type) {
                case 0:

                    partyRecomRecyclerViewAdapter.setData(list);
                    break;

                case 1:

                    partyRecomRecyclerViewAdapter.setData(list);
                    break;
                case 2:
                    partyRecomRecyclerViewAdapter.addData(list);
                    break;

            }
        }
    }

    @Override
    public void onItemClick(View view, PartyDTO item, int postion) {

        // All three checks on MainFragment.userInfoDTO must pass to open the party; otherwise the
        // user is asked to log in.
        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid())
                && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {

            Intent intent2 = new Intent(context, WebActivity.class);
            Bundle bundle2 = new Bundle();
            // The party is passed to WebActivity as a Serializable under "partyDTO", with "from"
            // set to "partyFragment".
            bundle2.putSerializable("partyDTO", item);
            bundle2.putString("from", "partyFragment");
            intent2.putExtras(bundle2);
            context.startActivity(intent2);

        } else {

            showExitDialog("是否登录", "去登录");

        }

    }
}
