/*
 * Shows the people who signed up for one circle and lets the viewer agree to or refuse each one,
 * or agree to all pending ones at once. onCreate reads the circle from the intent and the user
 * from SaveTools, wires the views and the refresh layout, then calls getData(0). Pull-to-refresh
 * and load-more come back through the BGARefreshLayout delegate methods, which move page and
 * oldpage and call getData with type 1 or 2. Each parsed response goes to setmAdapter, which
 * builds the list adapter once and then replaces or appends rows. Row buttons and the batch dialog
 * both end in resultCheck, which posts the decision and, on a 200 reply, rewrites the status of
 * the affected rows so they redraw as agreed or refused.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PushDTO;
import com.tellefen.xu.jumai.bean.SignDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHeight;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 报名人员列表
 */
public class CircleCheckActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Reset to 1 on refresh and raised before each load-more request; the callbacks copy oldpage
     * back into it when a page fails or comes back empty.
     */
    private int page = 1;// 分页
    private int oldpage;// 请求失败时恢复的页码
    /**
     * Cleared when a load-more starts and set again by every getData outcome, including the
     * no-network path, so a second load-more cannot start while one is still running.
     */
    private boolean isLondMore = true;// 是否可以加载更多
    private UserInfoDTO userInfoDTO;
    private BGAStickinessRefreshViewHolder bgaStickinessRefreshViewHolder;
    private LoadingDialog loadingDialog;
    private ArrayList<SignDTO> signDTOs = new ArrayList<>();
    private ExitDialog exitDialog;
    /**
     * Stays null until the first setmAdapter call creates it, which is why the batch loop in
     * isSureDoIt tests it before counting rows.
     */
    private CommonAdapter<SignDTO> mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    //公共圈子对象
    private CircleDTO circleDTO;
    //报名用户ids
    private List<String> joinerIdBatch = new ArrayList<>();
    /**
     * Ids and positions for one-row agree or refuse, kept apart from the batch lists that
     * "批量同意" fills from the rows still pending.
     */
    private List<String> joinerIdSolo = new ArrayList<>();
    //用户所在adapter数据的位置
    private List<Integer> positionBatch = new ArrayList<>();
    /**
     * Holds at most the one position of the row being acted on, at the same index as its uid in
     * joinerIdSolo, just as positionBatch lines up with joinerIdBatch; resultCheck uses these
     * positions to find the rows to update.
     */
    private List<Integer> positionSolo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_check);
        // The circle arrives as a Serializable extra named circleDTO, and its id is sent with
        // every request this screen makes.
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        // This branch calls getId() on the object it just tested, the same pattern as every
        // TextTools.isNull branch below, each of which reads the value it tested.
        if (TextTools.isNull(circleDTO)) {
            SaveTools.removeCircleMyPutCircle(CircleCheckActivity.this, circleDTO.getId());
        }
        // Must run before getData, which reads uid and pwd from userInfoDTO.
        getUserInfo();//获取用户信息
        // Looks up the views; tbt and mRefreshLayout are null until this runs, so it has to come
        // before the top-bar and refresh-layout setup below.
        init();
        // 沉浸式状态栏
        StateBar.setStateBar(CircleCheckActivity.this, statebar_ll,
                R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("报名人员");
        tbt.setRightText("批量同意");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();// 关闭Activity
            }

            @Override
            public void setRightBack() {
                // Asks for confirmation first, then approves every user still pending.
                isSureDoIt();
            }
        });
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格 这里使用的是BGAStickinessRefreshViewHolder
        bgaStickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(CircleCheckActivity.this, true);
        // The view holder is kept in a field because getData and the refresh callback switch its
        // load-more flag off and on.
        mRefreshLayout.setRefreshViewHolder(bgaStickinessRefreshViewHolder);
        mRefreshLayout.setCustomHeaderView(getCustomHeaderView(CircleCheckActivity.this), true);
        // Type 0 is the first load: it shows the loading dialog, and setSucceed and setFaile leave
        // the layout alone for it because no refresh gesture is running.
        getData(0);
    }

    void init() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.circle_check_bgrl);
        mDataLv = (ListView) findViewById(R.id.circle_check_lv);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
    }

    /**
     * Type 1 ends a pull-to-refresh and type 2 ends a load-more; type 0, the first load from
     * onCreate, matches neither case.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                // 刷新
                mRefreshLayout.endRefreshing();
                break;
            case 2:
                // 加载更多
                mRefreshLayout.endLoadingMore();
                break;
        }
    }

    /**
     * Called on the cancel, error and no-network paths; it stops the same indicators as
     * setSucceed, so the layout is not left in a refreshing or loading state.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                // 刷新
                mRefreshLayout.endRefreshing();
                break;
            case 2:
                // 加载更多
                mRefreshLayout.endLoadingMore();
                break;
        }
    }

    /**
     * Builds the adapter on the first call whatever the type, using the given list as its data;
     * later calls with type 0 or 1 replace the rows and type 2 appends them, skipping an empty
     * page. Example: a first load of 10 rows builds the adapter, a load-more of 10 brings it to
     * 20, and a refresh replaces all 20 with the new first page.
     */
    private void setmAdapter(int type, List<SignDTO> signDTOs) {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignDTO>(CircleCheckActivity.this, signDTOs, R.layout.item_check_party_listview) {
                @Override
                public void convert(ViewHolder helper, final SignDTO item, final int position) {
                    // The avatar is bound through the xUtils image loader with circular, GIF-free
                    // options and the default head image as loading and failure placeholder; if
                    // binding throws, or the branch is not taken, the default head image is set
                    // directly.
                    SimpleDraweeView imageView = helper.getView(R.id.item_check_party_head_iv);
                    if (TextTools.isNull(item.getHeadpic())) {
                        try {
                            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult).setFailureDrawableId(R.mipmap.iv_head_defult).setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
                            x.image().bind(imageView, item.getHeadpic(), options);
                        } catch (Exception e) {
                            imageView.setImageResource(R.mipmap.iv_head_defult);
                        }
                    } else {
                        imageView.setImageResource(R.mipmap.iv_head_defult);
                    }
                    // A tap on the avatar opens HomeSecondActivity with the item's uid and url and
                    // from set to homeFragment.
                    if (TextTools.isNull(item.getUid())) {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CircleCheckActivity.this, HomeSecondActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.getUid());
                                bundle.putString("userInfoUrl", item.getUrl());
                                bundle.putString("from", "homeFragment");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                    // Name, company, work and time each fall back to an empty string, so a reused
                    // row view does not keep the previous item's text.
                    if (TextTools.isNull(item.getName())) {
                        helper.setText(R.id.item_check_party_name_tv, item.getName());
                    } else {
                        helper.setText(R.id.item_check_party_name_tv, "");
                    }
                    if (TextTools.isNull(item.getCompany())) {
                        helper.setText(R.id.item_check_party_company_tv, item.getCompany());
                    } else {
                        helper.setText(R.id.item_check_party_company_tv, "");
                    }
                    if (TextTools.isNull(item.getWork())) {
                        helper.setText(R.id.item_check_party_work_tv, item.getWork());
                    } else {
                        helper.setText(R.id.item_check_party_work_tv, "");
                    }
                    if (TextTools.isNull(item.getCtime())) {
                        helper.setText(R.id.item_check_party_time_tv, item.getCtime());
                    } else {
                        helper.setText(R.id.item_check_party_time_tv, "");
                    }
                    final TextView item_check_party_tel_tv = helper.getView(R.id.item_check_party_tel_tv);
                    if (TextTools.isNull(item.getUsertel())) {
                        item_check_party_tel_tv.setText(item.getUsertel());
                    } else {
                        item_check_party_tel_tv.setText("");
                    }
                    // A tap on the phone number opens the dialer filled with tel: plus the number
                    // only while the signup is pending (status 0); for -1, 1 and 2 it does
                    // nothing.
                    item_check_party_tel_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (item.getStatus()) {
                                case "0":
                                    if (TextTools.isNull(item.getUsertel())) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_DIAL); //匹配action
                                        intent.setData(Uri.parse("tel:" + item.getUsertel()));
                                        startActivity(intent);
                                    }
                                    break;
                                case "-1":
                                    break;
                                case "1":
                                    break;
                                case "2":
                                    break;
                            }
                        }
                    });
                    // Status decides the action area: 0 shows agree and refuse with the phone
                    // icon; -1 and 1 hide the buttons and show a red 已拒绝 or green 已同意 label
                    // without the icon; another value shows the buttons with empty handlers; a
                    // status that fails the check shows the buttons without setting handlers.
                    final TextView result = helper.getView(R.id.item_check_party_result_tv);
                    final TextView agree = helper.getView(R.id.item_check_party_agree_tv);
                    final TextView refuse = helper.getView(R.id.item_check_party_refuse_tv);
                    if (TextTools.isNull(item.getStatus())) {
                        switch (item.getStatus()) {
                            case "0":
                                result.setVisibility(View.GONE);
                                agree.setVisibility(View.VISIBLE);
                                refuse.setVisibility(View.VISIBLE);
                                setDrawableLeft(item_check_party_tel_tv, R.mipmap.iv_tel);
                                helper.setOnClick(R.id.item_check_party_agree_tv, new ViewHolder.ViewHolderOnClick() {
                                    @Override
                                    public void setOnClickCallBack() {
                                        // Agree resets the solo lists to this one row before
                                        // sending 1.
                                        joinerIdSolo.clear();
                                        positionSolo.clear();
                                        // Both lists were just cleared, so these checks find
                                        // nothing and each list ends up holding only this row's
                                        // uid and position.
                                        if (!isHaveIds(joinerIdSolo, item.getUid())) {
                                            joinerIdSolo.add(item.getUid());
                                        }
                                        if (!isHavePostion(positionSolo, item.getUid())) {
                                            positionSolo.add(position);
                                        }
                                        // Sends status 1 for this single row; on a 200 reply
                                        // resultCheck sets this position's status to 1 and the row
                                        // redraws as 已同意.
                                        resultCheck(String.valueOf(1), positionSolo, joinerIdSolo);
                                    }
                                });
                                helper.setOnClick(R.id.item_check_party_refuse_tv, new ViewHolder.ViewHolderOnClick() {
                                    @Override
                                    public void setOnClickCallBack() {
                                        // Same flow as agree, but with status -1, so on success
                                        // the row redraws as 已拒绝.
                                        joinerIdSolo.clear();
                                        positionSolo.clear();
                                        if (!isHaveIds(joinerIdSolo, item.getUid())) {
                                            joinerIdSolo.clear();
                                            joinerIdSolo.add(item.getUid());
                                        }
                                        if (!isHavePostion(positionSolo, item.getUid())) {
                                            positionSolo.clear();
                                            positionSolo.add(position);
                                        }
                                        resultCheck(String.valueOf(-1), positionSolo, joinerIdSolo);
                                    }
                                });
                                break;
                            case "-1":
                                result.setVisibility(View.VISIBLE);
                                agree.setVisibility(View.GONE);
                                refuse.setVisibility(View.GONE);
                                result.setText("已拒绝");
                                result.setTextColor(getResources().getColor(R.color.red_f9));
                                setDrawableLeft(item_check_party_tel_tv, -1);
                                break;
                            case "1":
                                result.setVisibility(View.VISIBLE);
                                agree.setVisibility(View.GONE);
                                refuse.setVisibility(View.GONE);
                                result.setText("已同意");
                                result.setTextColor(getResources().getColor(R.color.green_12));
                                setDrawableLeft(item_check_party_tel_tv, -1);
                                break;
                            default:
                                result.setVisibility(View.GONE);
                                agree.setVisibility(View.VISIBLE);
                                refuse.setVisibility(View.VISIBLE);
                                setDrawableLeft(item_check_party_tel_tv, R.mipmap.iv_tel);
                                helper.setOnClick(R.id.item_check_party_agree_tv, new ViewHolder.ViewHolderOnClick() {
                                    @Override
                                    public void setOnClickCallBack() {

                                    }
                                });
                                helper.setOnClick(R.id.item_check_party_refuse_tv, new ViewHolder.ViewHolderOnClick() {
                                    @Override
                                    public void setOnClickCallBack() {

                                    }
                                });
                                break;
                        }
                    } else {
                        result.setVisibility(View.GONE);
                        agree.setVisibility(View.VISIBLE);
                        refuse.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The adapter is attached to the list only once; later data changes go through
            // setmDatas or addDatas followed by notifyDataSetChanged.
            mDataLv.setAdapter(mAdapter);
            ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
        } else {
            switch (type) {
                case 0:
                    mAdapter.setmDatas(signDTOs);
                    mAdapter.notifyDataSetChanged();
                    ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
                    break;
                case 1:
                    mAdapter.setmDatas(signDTOs);
                    mAdapter.notifyDataSetChanged();
                    ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
                    break;
                case 2:
                    // An empty load-more page leaves the adapter untouched; getData then switches
                    // load-more off and rolls page back.
                    if (signDTOs.size() > 0) {
                        mAdapter.addDatas(signDTOs);
                        mAdapter.notifyDataSetChanged();
                        ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
                    }
                    break;
            }
        }
    }

    /**
     * 获取报名人员数据
     */
    private void getData(final int type) {
        // With no network nothing is sent; the request state is restored at once.
        if (NetWrokCheck.isCheck(CircleCheckActivity.this)) {
            // The loading dialog is created once and shared with resultCheck; only the first load
            // (type 0) shows it, since refresh and load-more already show the layout's own
            // indicator.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(CircleCheckActivity.this);
            }
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }
            // Posts uid, pwd, circleid and page as form fields; page is the value set by the
            // caller just before, for example 2 on the first load-more after a refresh.
            RequestParams requestParams = new RequestParams("https://app.circleapp.example/api5.php/Circle/get_join_list.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            requestParams.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Load-more is re-enabled as soon as any reply arrives, even an empty or
                    // unreadable one.
                    isLondMore = true;
                    setSucceed(type);
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<SignDTO> jsonOneListObjectDTO = JsonUtils.getSignDTOList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                // Any parsed list, even an empty one, reaches setmAdapter, so on
                                // the first load an empty list still creates the adapter.
                                setmAdapter(type, jsonOneListObjectDTO.getResult());
                                // An empty page means nothing more is left: load-more is switched
                                // off until the next refresh turns it on, the toast reads 到底了 past
                                // page 1 or 尚未添加 on page 1, and page returns to oldpage. Example:
                                // on page 3 a load-more sets oldpage 3 and page 4, and an empty
                                // reply puts page back to 3.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    if (bgaStickinessRefreshViewHolder != null) {
                                        bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
                                    }
                                    if (page > 1) {
                                        ShowToast.showToast(CircleCheckActivity.this, "到底了");//没更多了
                                    } else {
                                        ShowToast.showToast(CircleCheckActivity.this, "尚未添加");
                                    }
                                    page = oldpage;
                                }
                            } else {
                                // A result list that fails the check is treated exactly like an
                                // empty page.
                                if (bgaStickinessRefreshViewHolder != null) {
                                    bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
                                }
                                if (page > 1) {
                                    ShowToast.showToast(CircleCheckActivity.this, "到底了");//没更多了
                                } else {
                                    ShowToast.showToast(CircleCheckActivity.this, "尚未添加");
                                }
                                page = oldpage;
                            }
                        } else {
                            // A reply that does not parse into a list object rolls page back but
                            // leaves load-more enabled.
                            ShowToast.showToast(CircleCheckActivity.this, "服务器返回为空");
                            page = oldpage;
                        }
                    } else {
                        ShowToast.showToast(CircleCheckActivity.this, "服务器返回为空");
                        page = oldpage;
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error run the same steps: dismiss the dialog, report the failure,
                    // roll page back to oldpage and stop the running indicator, so the next
                    // load-more asks for the same page again.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleCheckActivity.this, "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleCheckActivity.this, "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            // With no network no request is sent and no toast is shown; the same rollback as a
            // failed request keeps page, the flag and the indicators consistent.
            isLondMore = true;
            page = oldpage;
            setFaile(type);
        }
    }

    /**
     * 获取自定义刷新头部
     *
     * @param context 上下文
     */
    public static View getCustomHeaderView(Context context) {
        // Inflated with no parent, so the returned view is not attached anywhere until onCreate
        // hands it to setCustomHeaderView.
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * 是否同意或者拒绝参与
     *
     * @param act_type  参与者状态 1:同意;-1:拒绝
     * @param positions adapter内容index
     * @param joinerIds 用户ids
     */
    private void resultCheck(final String act_type, final List<Integer> positions, final List<String> joinerIds) {
        // With no network the method returns without sending anything or showing any message.
        if (NetWrokCheck.isCheck(CircleCheckActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(CircleCheckActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            // The joiner ids go as one JSON array string, for example pending users 12 and 34
            // become ["12","34"], with a single status of 1 or -1 that applies to all of them.
            RequestParams requestParams = new RequestParams("https://app.circleapp.example/api5.php/Circle/get_join_test.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            requestParams.addBodyParameter("userid", new Gson().toJson(joinerIds));
            requestParams.addBodyParameter("status", act_type);
            LogUtils.i("@@@@　　　uid＝" + userInfoDTO.getUid() + "   circle=" + circleDTO.getId() + "   userid=" + new Gson().toJson(joinerIds));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<PushDTO> jsonOneObjectDTO = JsonUtils.getPushDTO(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            // The server's msg is shown whatever the code; the rows change only
                            // when code is 200.
                            ShowToast.showToast(CircleCheckActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                // Each index must still point at the same row: getItem looks it up
                                // and its status is set to act_type, after which convert redraws
                                // it from the status switch. Example: batch positions [0, 3] with
                                // act_type 1 turn rows 0 and 3 into 已同意.
                                for (int position : positions) {
                                    mAdapter.getItem(position).setStatus(act_type);
                                }
                                mAdapter.notifyDataSetChanged();
                                ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
                            }
                        } else {
                            ShowToast.showToast(CircleCheckActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleCheckActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A cancelled or failed request leaves every row's status as it was, so the
                    // agree and refuse buttons stay usable.
                    ShowToast.showToast(CircleCheckActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleCheckActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Read once in onCreate; its uid and pwd go with every request, so it must be set before
        // getData or resultCheck runs.
        userInfoDTO = SaveTools.getUserInfo(CircleCheckActivity.this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always restarts at page 1 with oldpage 1 as the rollback target, and re-enables
        // load-more that an earlier empty page may have switched off.
        page = 1;
        oldpage = page;
        if (bgaStickinessRefreshViewHolder != null) {
            bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(true);
        }
        getData(1);
        LogUtils.i("@@@@    isLondMore=" + isLondMore);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        LogUtils.i("@@@@    isLondMore=" + isLondMore);
        // Only one load-more runs at a time: the flag is cleared here and set back by whichever
        // getData outcome ends the request; the method returns true when a request was started and
        // false otherwise.
        if (isLondMore) {
            isLondMore = false;
            // oldpage keeps the current page so a failed or empty reply can restore it; for
            // example page 2 becomes oldpage 2 and page 3 for this request.
            oldpage = page;
            page++;
            getData(2);
            return true;
        }
        return false;
    }

    /**
     * 设置TextView左方图片
     *
     * @param textView 要设置的Textview
     * @param id       图片资源ID，小于0时清除图片
     */
    private void setDrawableLeft(TextView textView, int id) {
        // A negative id removes all compound drawables, which is how -1 and 1 rows drop the phone
        // icon.
        if (id < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(id);
            // setCompoundDrawables draws a drawable within its own bounds, so they are set to its
            // minimum size first; without bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 判断List里是否有相同的ID
     *
     * @param ids   集合
     * @param party ID
     */
    private boolean isHaveIds(List<String> ids, String party) {
        // A null list counts as not containing the id; party must not be null because equals is
        // called on it.
        if (ids != null) {
            for (String id : ids) {
                if (party.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断List里是否有相同的ID
     *
     * @param positions 集合
     * @param party     ID
     */
    private boolean isHavePostion(List<Integer> positions, String party) {
        // A null list counts as having no match; party must not be null because equals is called
        // on it.
        if (positions != null) {
            for (int id : positions) {
                if (party.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 批量操作
     */
    private void isSureDoIt() {
        // A new confirmation dialog is built on each tap; confirm gathers the pending rows and
        // sends them, cancel does nothing.
        ExitDialog exitDialog = new ExitDialog(CircleCheckActivity.this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object object) {
                // The batch lists are rebuilt from scratch on each confirm, so they never carry
                // rows from an earlier batch.
                joinerIdBatch.clear();
                positionBatch.clear();
                // Only rows whose status is exactly "0" are collected, uid and position at
                // matching indexes; statuses [0, 1, 0, -1] give positions [0, 2]. The loop ends at
                // once if the adapter has not been created yet.
                for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                    if ("0".equals(mAdapter.getItem(i).getStatus())) {
                        joinerIdBatch.add(mAdapter.getItem(i).getUid());
                        positionBatch.add(i);
                    }
                }
                // With no pending row this still sends an empty array, and the server's reply
                // decides the message shown.
                resultCheck(String.valueOf(1), positionBatch, joinerIdBatch);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("确定批量同意？");
    }
}
