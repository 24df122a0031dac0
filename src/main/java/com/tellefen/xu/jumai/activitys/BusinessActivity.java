/*
 * Shows the stored user's business entries in a swipeable, pull-to-refresh list that is fetched
 * from the server page by page, and lets the user open, add, edit or delete entries. onCreate
 * wires up the top bar, the list listeners, the adapter and the refresh listener, then requests
 * the first page. getData posts the stored uid, pwd and page number, then either replaces or
 * extends the adapter's data; deleteData posts an entry id and removes the row on success. The
 * page and oldpage fields are shared by the refresh listener and the network callbacks: page moves
 * before a request and goes back to oldpage when the request fails or returns nothing.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.SwipeCommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.BusinessDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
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

import org.xutils.http.RequestParams;

/**
 * Acts as its own listener for row clicks, row long-clicks and clicks on child views inside each
 * swipe row, so all these events go through the methods below.
 */
public class BusinessActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, BGAOnItemChildClickListener, BGAOnItemChildLongClickListener {
    private MaterialRefreshLayout business_mrl;
    private ListView mDataLv;
    private TopBarTitle tbt;
    private SwipeCommonAdapter<BusinessDTO> mAdapter;
    private UserInfoDTO userInfoDTO;
    private ExitDialog exitDialog;
    /**
     * The server page currently shown or being requested; it starts at 1 and is raised by
     * load-more.
     */
    private int page = 1;
    /**
     * The page to go back to when a request fails or returns no rows; load-more copies page here
     * before raising it.
     */
    private int oldpage;
    private boolean isLondMore = true;

    /**
     * Action codes that doParty switches on; the child-click handlers pick one by the id of the
     * tapped view.
     */
    private final int DELETE = 0;
    private final int MODIFY = 1;

    private LinearLayout statebar_ll;
    private LoadingDialog loadingDialog;
    /**
     * Checked and cleared in onResume; when it is true on return to this screen, the user info and
     * the first page are reloaded.
     */
    public static boolean isChannel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        // The user info must be loaded before any request, because getData and deleteData read uid
        // and pwd from userInfoDTO.
        getUserInfo();
        init();
        StateBar.setStateBar(BusinessActivity.this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText(getResources().getString(R.string.mine_business_info_str_t));
        tbt.setRightText(getResources().getString(R.string.add_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                BusinessActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                Intent intent = new Intent(BusinessActivity.this, AddBusComActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        mDataLv.setOnItemClickListener(this);
        mDataLv.setOnItemLongClickListener(this);
        mDataLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts a touch scroll, any swipe row that is open closes with an
                // animation, so an opened row does not stay open while the list moves.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Each row shows only the entry title; the adapter is created after the scroll listener,
        // which only reads it once scrolling starts.
        mAdapter = new SwipeCommonAdapter<BusinessDTO>(this, 1, R.layout.item_home_second_business) {
            @Override
            public void convert(BGAViewHolderHelper viewHolderHelper, BusinessDTO item, int position) {
                viewHolderHelper.setText(R.id.item_home_second_business_tv, item.getTitle());
            }
        };
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemChildLongClickListener(this);

        business_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // On pull-to-refresh, page and oldpage are both reset to 1, so a failed refresh
                // still leaves page at 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more saves the current page before raising it. For example, with page 3 it
                // sets oldpage to 3, requests page 4, and returns to 3 if page 4 is empty or
                // fails.
                oldpage = page;
                page++;
                getData(2);

            }
        });
        mDataLv.setAdapter(mAdapter);
        // Type 0 is the first load; it is the only type that shows the loading dialog, and it has
        // no refresh indicator to close.
        getData(0);
    }

    void init() {
        mDataLv = (ListView) findViewById(R.id.business_lv);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        business_mrl = (MaterialRefreshLayout) findViewById(R.id.business_mrl);
    }

    /**
     * Closes the indicator that started the request: type 1 ends the pull-to-refresh, type 2 ends
     * load-more, and type 0 needs nothing.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                business_mrl.finishRefresh();
                break;
            case 2:
                business_mrl.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the same type codes as setSucceed and closes the same indicators when a request ends
     * without data.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                business_mrl.finishRefresh();
                break;
            case 2:
                business_mrl.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }


    /**
     * 获取数据
     */
    private void getData(final int type) {
        // Requests the current page; type tells the callbacks whether to replace the list (0 and
        // 1) or append to it (2). With no network, only page is rolled back and the indicator
        // closed, with no toast.
        if (NetWrokCheck.isCheck(BusinessActivity.this)) {
            // The loading dialog is created lazily once and then shared with deleteData.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(BusinessActivity.this);
            }
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }
            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/User/get_user_info.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            // pid is always sent as 2 for this list.
            requestParams.addBodyParameter("pid", String.valueOf(2));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The response is parsed only when TextTools.isNull accepts the raw json and
                    // then the parsed object and its result list; each rejection shows a toast and
                    // rolls page back.
                    isLondMore = true;
                    setSucceed(type);
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<BusinessDTO> jsonOneListObjectDTO = JsonUtils.getBusinessList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                // A non-empty result replaces the adapter data on the first load
                                // and on refresh, and is appended on load-more.
                                if (jsonOneListObjectDTO.getResult().size() > 0) {
                                    mAdapter.isFillDate = true;
                                    switch (type) {
                                        case 0:
                                            mAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 1:
                                            mAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 2:
                                            mAdapter.addMoreDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        default:
                                            break;
                                    }

                                } else {
                                    // An empty result past page 1 means there are no more pages.
                                    // On page 1 the adapter is given the empty list, so old rows
                                    // disappear.
                                    if (page > 1) {
                                        ShowToast.showToast(BusinessActivity.this, "到底了");
                                    } else {
                                        mAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                        ShowToast.showToast(BusinessActivity.this, "尚未添加");
                                    }
                                    // Rolls back a load-more that found nothing, so the next
                                    // load-more asks for the same page again.
                                    page = oldpage;
                                }
                            } else {
                                // When the result list itself is rejected, the toast still depends
                                // on whether a later page was being loaded, and page is rolled
                                // back the same way.
                                if (page > 1) {
                                    ShowToast.showToast(BusinessActivity.this, "到底了");

                                } else {
                                    ShowToast.showToast(BusinessActivity.this, "尚未添加");
                                }
                                page = oldpage;
                                setSucceed(type);
                            }
                        } else {
                            ShowToast.showToast(BusinessActivity.this, "服务器返回为空");
                            page = oldpage;
                            setFaile(type);
                        }
                    } else {
                        ShowToast.showToast(BusinessActivity.this, "服务器返回为空");
                        page = oldpage;
                        setFaile(type);
                    }
                }

                // Cancel and error are handled alike: the dialog closes, a connection-failure
                // toast shows, page rolls back and the indicator closes.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BusinessActivity.this, "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BusinessActivity.this, "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            page = oldpage;
            setFaile(type);
        }
    }


    /**
     * 删除数据
     */
    private void deleteData(String id, final int position) {
        // Deletes the entry with this id on the server and, on success, removes the adapter row at
        // position. Nothing happens when the network check fails.
        if (NetWrokCheck.isCheck(BusinessActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(BusinessActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/User/dele_user_info.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("id", id);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        // The delete response is parsed as a user-info object, and its message is
                        // shown whatever the code is.
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(BusinessActivity.this, jsonOneObjectDTO.getMsg());
                            // Only code 200 changes the list: the open swipe row is closed first
                            // and then the row at position is removed.
                            if (jsonOneObjectDTO.getCode() == 200) {
                                mAdapter.closeOpenedSwipeItemLayout();
                                mAdapter.removeItem(position);
                                // When the response carries companyinfo, that value is stored
                                // through SaveTools under the companyinfo key.
                                if (TextTools.isNull(jsonOneObjectDTO.getResult().getCompanyinfo())) {
                                    SaveTools.modfiyUserInfo(BusinessActivity.this, "companyinfo", jsonOneObjectDTO.getResult().getCompanyinfo());
                                }
                            }

                        } else {
                            ShowToast.showToast(BusinessActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(BusinessActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BusinessActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(BusinessActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload sets page and oldpage to 1 and uses type 0, so the list is replaced and the
        // loading dialog shows; clearing the flag afterwards stops the reload from running on
        // every resume.
        if (isChannel) {
            getUserInfo();
            page = 1;
            oldpage = page;
            getData(0);
            isChannel = false;
        }
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(BusinessActivity.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped entry in WebActivity with a PartyDTO holding only its title and url,
        // plus a from marker naming this screen.
        Intent intent = new Intent(this, WebActivity.class);
        Bundle bundle = new Bundle();
        PartyDTO partyDTO = new PartyDTO();
        partyDTO.setTitle(mAdapter.getItem(position).getTitle());
        partyDTO.setUrl(mAdapter.getItem(position).getUrl());
        bundle.putSerializable("partyDTO", partyDTO);
        bundle.putString("from", "BusinessActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so it does not also count as a normal click; the
        // delete still needs confirming in the dialog.
        deleteDialog(mAdapter.getItem(position), position);
        return true;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // The delete and modify buttons inside a swipe row are told apart by view id; other child
        // views are ignored.
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete:
                doParty(DELETE, mAdapter.getItem(position), position);
                break;
            case R.id.item_my_join_party_modify:
                doParty(MODIFY, mAdapter.getItem(position), position);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
        // Returns true only for the delete and modify buttons, so long presses on other child
        // views are not consumed.
        boolean result = false;
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete:
                doParty(DELETE, mAdapter.getItem(position), position);
                result = true;
                break;
            case R.id.item_my_join_party_modify:
                doParty(MODIFY, mAdapter.getItem(position), position);
                result = true;
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Inflates the custom header layout without a parent and returns it to the caller.
     */
    public static View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }


    /**
     * DELETE goes through the confirmation dialog. MODIFY opens AddBusComActivity with the entry,
     * a from marker and type 2, unlike the top-bar add button, which sends type 2 with no entry.
     */
    private void doParty(int type, BusinessDTO businessDTO, int position) {
        switch (type) {
            case DELETE:
                deleteDialog(businessDTO, position);
                break;
            case MODIFY:
                Intent intent = new Intent(BusinessActivity.this, AddBusComActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("businessDTO", businessDTO);
                bundle.putString("from", "BusinessActivity");
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    void deleteDialog(final BusinessDTO businessDTO, final int position) {
        // A new dialog is built on each call; confirming deletes the entry at position, and
        // cancelling does nothing.
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object o) {
                deleteData(businessDTO.getId(), position);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        // The title is set after show().
        exitDialog.setTitleText("确定要删除该信息");
    }

}
