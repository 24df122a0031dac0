/*
 * Shows a paged list of friend requests fetched from the server for the stored user, with
 * pull-to-refresh and load-more. Every fetch goes through getData with a type code: 0 for the
 * first load with a loading dialog, 1 for refresh and 2 for load-more. That code decides how the
 * adapter takes the rows and which spinner is closed. The page and oldpage fields are shared
 * between the refresh listener and the HTTP callbacks, so a fetch that fails or returns nothing
 * can roll the page number back. On open the activity also posts a request that clears the stored
 * unread flag when the reply has code 200.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.AddFriendAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AddFriendDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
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
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.List;

import org.xutils.http.RequestParams;

public class AddFriendActivity extends BaseActivity {
    private AddFriendAdapter addFriendAdapter;
    /**
     * Page number sent with the next request. It starts at 1, is reset to 1 on refresh and goes up
     * by one on each load-more.
     */
    private int page = 1;
    private MaterialRefreshLayout add_friend_refresh;
    private RecyclerView add_friend_recyclerview;
    private LoadingDialog loadingDialog;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private UserInfoDTO userInfoDTO;
    private ExitDialog exitDialog;
    private long t0;
    /**
     * Page value from before the current request, copied back into page when a request fails or
     * returns no rows.
     */
    private int oldpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // The stored user must be loaded first, because both setIsMessage and getData read its uid
        // and pwd.
        getUserInfo();
        t0 = System.currentTimeMillis();
        init();
        setIsMessage();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("验证消息");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                AddFriendActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        // Initial load with type 0. It runs after init, so the adapter and refresh layout exist
        // when the reply arrives.
        getData(0);
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        add_friend_refresh = (MaterialRefreshLayout) findViewById(R.id.add_friend_refresh);
        add_friend_recyclerview = (RecyclerView) findViewById(R.id.add_friend_recyclerview);
        //添加刷新监听
        add_friend_refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts from page 1 and sets oldpage to match, so a failed refresh
                // still leaves page at 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Remember the current page before stepping forward. For example, on page 3 this
                // sets oldpage to 3 and page to 4, and an empty or failed reply puts page back to
                // 3.
                oldpage = page;
                page++;
                getData(2);
            }
        });

        addFriendAdapter = new AddFriendAdapter(this);
        //实例化一个LayoutManager
        add_friend_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        //设置RecyclerView适配器
        add_friend_recyclerview.setAdapter(addFriendAdapter);
    }

    /**
     * Types 0 and 1 replace the adapter contents, so an empty reply clears the list. Type 2
     * appends the new rows after the existing ones, and any other value is ignored.
     */
    void setAdapterData(List<AddFriendDTO> addFriendDTOList, int state) {
        switch (state) {
            case 0:
                //加载
                addFriendAdapter.setData(addFriendDTOList);
                break;
            case 1:
                //刷新
                addFriendAdapter.setData(addFriendDTOList);
                break;
            case 2:
                //加载
                addFriendAdapter.addData(addFriendDTOList);
                break;
            default:
                break;
        }
    }

    private void setmAdapter() {


    }

    /**
     * Closes the refresh or load-more spinner that matches the request type once a reply arrives.
     * Type 0 has no spinner; the callbacks dismiss its loading dialog instead.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 0:
                //加载

                break;
            case 1:
                //刷新
                add_friend_refresh.finishRefresh();
                break;
            case 2:
                add_friend_refresh.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same spinner handling as setSucceed, on a connection failure or with no network, so
     * the refresh layout stops spinning after a failed request.
     */
    private void setFaile(int type) {
        switch (type) {
            case 0:
                //加载

                break;
            case 1:
                //刷新
                add_friend_refresh.finishRefresh();
                break;
            case 2:
                add_friend_refresh.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user's credentials and the current page to the friend request endpoint, then
     * routes the reply by type. With no network nothing is sent and no toast is shown; only a
     * load-more gets its page number restored, and the matching spinner is closed.
     */
    private void getData(final int type) {
        if (NetWrokCheck.isCheck(this)) {
            // The dialog is created once and reused by later fetches. Only type 0 shows it;
            // refresh and load-more rely on the layout's own spinners.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            switch (type) {
                case 0:
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
                case 1:

                    break;
                case 2:

                    break;
                default:
                    break;
            }
            RequestParams requestParams = new RequestParams("https://app.mall.example/api5.php/Index/get_friendrequest_list.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // Dismissed here and again in callFinishBack, so the dialog goes away
                    // whichever callback runs.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    setSucceed(type);
                    // The parsing path is the branch where TextTools.isNull returns true, so here
                    // it acts as the has-content check; the nested checks below work the same way.
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<AddFriendDTO> jsonOneListObjectDTO = JsonUtils.getAddFriendList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                // Rows reach the adapter before the size check, so an empty page
                                // still replaces the list for types 0 and 1.
                                setAdapterData(jsonOneListObjectDTO.getResult(), type);
                                // An empty page shows a no-data toast on first load and refresh,
                                // or an end-of-list toast on load-more. It also rolls page back,
                                // so the next load-more asks for the same page again.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    switch (type) {
                                        case 0:
                                            ShowToast.showToast(AddFriendActivity.this, "暂无数据");
                                            break;
                                        case 1:
                                            ShowToast.showToast(AddFriendActivity.this, "暂无数据");
                                            break;
                                        case 2:
                                            ShowToast.showToast(AddFriendActivity.this, "到底了");
                                            break;
                                        default:
                                            break;
                                    }
                                    page = oldpage;

                                }
                            } else {
                                switch (type) {
                                    case 0:
                                        ShowToast.showToast(AddFriendActivity.this, "暂无数据");
                                        break;
                                    case 1:
                                        ShowToast.showToast(AddFriendActivity.this, "暂无数据");
                                        break;
                                    case 2:
                                        ShowToast.showToast(AddFriendActivity.this, "到底了");
                                        break;
                                    default:
                                        break;
                                }
                                page = oldpage;

                            }
                        } else {
                            ShowToast.showToast(AddFriendActivity.this, "服务器返回为空");
                            page = oldpage;

                        }
                    } else {
                        ShowToast.showToast(AddFriendActivity.this, "服务器返回为空");
                        page = oldpage;

                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled the same way: a connection toast, a page
                    // rollback and closing the spinner, so a retry asks for the same page.
                    ShowToast.showToast(AddFriendActivity.this, "连接服务器失败");
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(AddFriendActivity.this, "连接服务器失败");
                    page = oldpage;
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
            if (type == 2) {
                page = oldpage;
            }
            setFaile(type);
        }
    }

    /**
     * Tells the server the messages were seen, sending if_clearmessage as 0. On a 200 reply the
     * local unread flag is set to false; failures are ignored and leave the flag unchanged.
     */
    private void setIsMessage() {
        RequestParams requestParams = new RequestParams("https://app.mall.example/api5.php/Index/del_ismessage.html");
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        requestParams.addBodyParameter("if_clearmessage", "0");
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (TextTools.isNull(json)) {
                    // The reply is parsed with the user info parser, but only its code is read.
                    JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                    if (TextTools.isNull(jsonOneObjectDTO)) {
                        if (jsonOneObjectDTO.getCode() == 200) {
                            SaveTools.setIsRead(AddFriendActivity.this, false);
                        }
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

    /**
     * Reads the saved user from SaveTools; getData and setIsMessage read its fields directly.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
