/*
 * Shows a paged, pull-to-refresh list of parties the logged-in user joined, and lets the user
 * delete entries from it. onCreate binds the views, the refresh layout delegate and the swipe
 * adapter, then calls getData(0) for the first page. The refresh and load-more callbacks set page
 * and oldpage and call getData with type 1 or 2. Each network callback either fills the adapter or
 * rolls page back to oldpage, and ends the refresh animation through setSucceed or setFaile. Taps
 * open a detail screen, while long presses and the delete child view go through doParty and
 * deleteDialog to deleteParty, which removes the row when the server answers code 200.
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

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.SwipeAdapterViewAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 我参与的活动
 */

public class MyJoinActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        BGAOnItemChildClickListener, BGAOnItemChildLongClickListener {

    /**
     * Loaded once in onCreate from SaveTools; its uid and pwd are sent with every list and delete
     * request, so it must be set before getData or deleteParty run.
     */
    private UserInfoDTO userInfoDTO;

    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private LoadingDialog loadingDialog;

    private SwipeAdapterViewAdapter myAdapter;
    private BGAStickinessRefreshViewHolder bgaStickinessRefreshViewHolder;

    /**
     * Page number sent to the server; it starts at 1, is reset to 1 by refresh and is incremented
     * by load-more.
     */
    private int page = 1;
    /**
     * Page to fall back to when a request fails or returns nothing; it defaults to 0, so a failed
     * first load (type 0) sets page to 0 and the next load-more then asks for page 1.
     */
    private int oldpage;
    /**
     * Keeps a second load-more from starting while one is in flight: it is cleared when load-more
     * starts and set back to true in the success, cancel, error and no-network paths of getData.
     */
    private boolean isLondMore = true;

    /**
     * Action code passed to doParty; it is the only action the switches there handle.
     */
    private final int DELETE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_join);

        // Must run before getData at the end of onCreate, because the request reads userInfoDTO.
        getUserInfo();

        // Views must be bound here before the status bar, title bar and list setup below use them.
        init();//初始化

        StateBar.setStateBar(MyJoinActivity.this, statebar_ll, R.color.blue);//设置状态栏颜色

        tbt.setLeft(true);
        tbt.setRight(false);

        tbt.setTitleText(getResources().getString(R.string.mine_my_join_str_t));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                MyJoinActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        mRefreshLayout.setDelegate(this);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mDataLv.getLayoutParams();//Listview 布局
        // 按屏幕高度调整 Listview 高度
        if (MainFragment.height == 854)
        {
            // Each branch subtracts a fixed amount from the stored screen height: a height of 854
            // gives a list 742 tall and 800 gives 692, and any height not listed falls to the last
            // branch, so 1280 gives 1136.
            p.height = MainFragment.height - 112;
            LogUtils.i("   联想  Listview.height=" + p.height);
        }
        else if (MainFragment.height == 800)
        {
            p.height = MainFragment.height - 108;
        }
        else if (MainFragment.height == 960)
        {
            p.height = MainFragment.height - 108;
        }
        else
        {
            p.height = MainFragment.height - 144;
        }
        // Width is forced to match the parent after the height is picked, and the params are set
        // again so the list uses both values.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mDataLv.setLayoutParams(p);

        mDataLv.setOnItemClickListener(this);//普通点击监听器事件代理
        mDataLv.setOnItemLongClickListener(this);//普通长按监听器事件代理

        // The listener reads myAdapter only when the user starts dragging, which is after onCreate
        // has assigned it below.
        mDataLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {//开始拖动时关闭已打开的滑动项
                    myAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        myAdapter = new SwipeAdapterViewAdapter(MyJoinActivity.this, 3);
        myAdapter.setOnItemChildClickListener(this);
        myAdapter.setOnItemChildLongClickListener(this);

        // The holder is kept in a field so getData can switch load-more off when the server has no
        // more rows and the refresh callback can switch it back on.
        bgaStickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(MyJoinActivity.this, true);
        mRefreshLayout.setRefreshViewHolder(bgaStickinessRefreshViewHolder);

        View customHeaderView = getCustomHeaderView(this);
        mRefreshLayout.setCustomHeaderView(customHeaderView, true);

        mRefreshLayout.setIsShowLoadingMoreView(true);

        mDataLv.setAdapter(myAdapter);

        // Type 0 is the first fill: it is the only type that shows the loading dialog, and on
        // success it replaces the adapter's data like a refresh.
        getData(0);
    }

    void init() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.my_join_bgrl);
        mDataLv = (ListView) findViewById(R.id.my_join_lv);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
    }

    /**
     * 请求成功后的UI状态恢复
     *
     * @param type
     */
    private void setSucceed(int type) {
        // Type 0 falls to default because the first load is started from onCreate, not by the
        // refresh layout, so there is no refresh animation to end.
        switch (type) {
            case 1://刷新
                mRefreshLayout.endRefreshing();//控件恢复
                break;
            case 2://加载更多
                mRefreshLayout.endLoadingMore();//控件恢复
                break;
            default:
                break;
        }
    }

    /**
     * 请求失败后的UI状态恢复
     *
     * @param type
     */
    private void setFaile(int type) {

        // Ends the same animations as setSucceed, with 1 meaning refresh and 2 meaning load-more.
        switch (type) {
            case 1://刷新
                mRefreshLayout.endRefreshing();//控件恢复
                break;
            case 2://加载更多
                mRefreshLayout.endLoadingMore();//控件恢复
                break;
            default:
                break;
        }

    }

    /**
     * Requests one page of joined parties for the current page value. Type 0 is the first fill, 1
     * a refresh and 2 a load-more, and the type decides both how results reach the adapter and
     * which animation is ended. Callers set page and oldpage beforehand, and every failure path
     * restores page from oldpage.
     */
    private void getData(final int type) {

        // Without a network nothing is sent, but page, the load-more flag and the animation are
        // still reset so the list does not stay stuck in a loading state.
        if (NetWrokCheck.isCheck(MyJoinActivity.this)) {
            // The dialog is created on first use and shared with deleteParty.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MyJoinActivity.this);
            }
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            RequestParams requestParams = new RequestParams("https://api.partyapp.example/api5.php/Play/get_my_join_play.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            // Location is read from the application object at the moment the request is built.
            requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication)getApplication()).longitude));
            requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication)getApplication()).latitude));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    isLondMore = true;
                    // The animation is ended before parsing, so it stops even when the body turns
                    // out unusable; some branches below call setSucceed or setFaile again.
                    setSucceed(type);
                    // Parsing continues only when TextTools.isNull returns true for the body;
                    // otherwise the outer else treats it as an empty reply.
                    if (TextTools.isNull(json)) {

                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getMyJoinPartyList(json);

                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {

                                if (jsonOneListObjectDTO.getResult().size() > 0) {

                                    myAdapter.isFillDate = true;

                                    // First fill and refresh replace the list; load-more appends
                                    // to it.
                                    switch (type) {
                                        case 0://填充
                                            myAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 1://刷新
                                            myAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 2://加载更多
                                            myAdapter.addMoreDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // An empty page replaces the list only on refresh, so a
                                    // refresh that finds nothing clears the old rows, while a
                                    // first fill or load-more keeps what is shown.
                                    if (type == 1) myAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                    if (bgaStickinessRefreshViewHolder != null)
                                        bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
                                    // Example: load-more from page 2 asks for page 3, gets no
                                    // rows, shows the end-of-list toast, switches load-more off
                                    // and sets page back to 2; when page is 1 the toast says
                                    // nothing has been added instead.
                                    if (page > 1) {
                                        ShowToast.showToast(MyJoinActivity.this, "到底了");
                                    } else {
                                        ShowToast.showToast(MyJoinActivity.this, "尚未添加");
                                    }
                                    page = oldpage;
                                }
                            } else {
                                if (bgaStickinessRefreshViewHolder != null)
                                    bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
                                if (page > 1) {
                                    ShowToast.showToast(MyJoinActivity.this, "到底了");
                                } else {
                                    ShowToast.showToast(MyJoinActivity.this, "尚未添加");
                                }
                                page = oldpage;
                                setSucceed(type);
                            }
                        } else {
                            ShowToast.showToast(MyJoinActivity.this, "服务器返回为空");
                            page = oldpage;
                            setFaile(type);
                        }
                    } else {
                        // Load-more is switched off on an unusable body too, so only a refresh
                        // turns it back on.
                        bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(false);
                        ShowToast.showToast(MyJoinActivity.this, "服务器返回为空");
                        page = oldpage;
                        setFaile(type);
                    }

                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled the same way: page is rolled back, load-more is
                    // allowed again and the animation is ended.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(MyJoinActivity.this, "连接服务器失败");
                    page = oldpage;
                    isLondMore = true;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(MyJoinActivity.this, "连接服务器失败");
                    page = oldpage;
                    isLondMore = true;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });

        } else {
            page = oldpage;
            isLondMore = true;
            setFaile(type);
        }

    }

    /**
     * Asks the server to delete one joined party by id; position is the index captured when the
     * user acted and is used unchanged when the reply arrives.
     */
    private void deleteParty(String id, final int position) {
        // With no network nothing in this method runs.
        if (NetWrokCheck.isCheck(MyJoinActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(MyJoinActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("https://api.partyapp.example/api5.php/Play/del_myjoin_play.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("id", id);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (TextTools.isNull(json)) {
                        // The reply is parsed with the product-list parser, and only its msg and
                        // code are read.
                        JsonOneListObjectDTO<ProductDTO> jsonOneListObjectDTO = JsonUtils.getProductList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            // The server message is shown whatever the code is; only code 200
                            // closes the open swipe row and removes the item.
                            ShowToast.showToast(MyJoinActivity.this, jsonOneListObjectDTO.getMsg());
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                myAdapter.closeOpenedSwipeItemLayout();
                                myAdapter.removeItem(position);//删除成功了，要删除一条数据
                            }
                        } else {
                            ShowToast.showToast(MyJoinActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(MyJoinActivity.this, "服务器返回为空");
                    }

                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(MyJoinActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    ShowToast.showToast(MyJoinActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(MyJoinActivity.this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;//刷新回到第一页
        // oldpage equals page so a failed refresh stays on page 1; load-more is re-enabled because
        // an earlier empty page may have switched it off.
        oldpage = page;
        if (bgaStickinessRefreshViewHolder != null)
            bgaStickinessRefreshViewHolder.setmIsLoadingMoreEnabled(true);
        getData(1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returning false tells the layout no load-more started, which happens while an earlier
        // load-more has not yet called back.
        if (isLondMore) {
            isLondMore = false;
            oldpage = page;
            // oldpage keeps the current page so getData can roll back; for example page 2 gives
            // oldpage 2 and a request for page 3.
            page++;

            getData(2);
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens WebActivity with the tapped PartyDTO and a from marker naming this screen.
        Intent intent = new Intent(MyJoinActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("partyDTO", myAdapter.getItem(position));
        bundle.putString("from", "MyJoinActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Long press on a row leads to the same delete flow as the delete child view; returning
        // true consumes the press.
        doParty(DELETE, myAdapter.getItem(position), position);
        return true;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Only the delete view is handled; taps on other child views do nothing.
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete:
                doParty(DELETE, myAdapter.getItem(position), position);
                break;
        }
    }

    @Override
    public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
        // Reports the long press as consumed only for the delete view, so other child views keep
        // their default handling.
        boolean isConsumed = false;
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete:
                doParty(DELETE, myAdapter.getItem(position), position);
                isConsumed = true;
                break;
        }
        return isConsumed;
    }

    /**
     * Inflated with no parent, so the refresh layout receives a detached view; being static, it
     * needs only a Context.
     */
    public static View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * Decides by the party's status string whether the action may go ahead. For DELETE, status "3"
     * does nothing, status "1" also needs a date, and every other status opens the confirm dialog.
     * The status switch is reached only when TextTools.isNull returns true for both the party and
     * its status.
     */
    private void doParty(int type, PartyDTO partyDTO, int position) {

        if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getStatus())) {

            switch (partyDTO.getStatus()) {
                case "-2":
                    switch (type) {
                        case DELETE:
                            deleteDialog(partyDTO, position);
                            break;
                    }
                    break;
                case "0":
                    switch (type) {
                        case DELETE:
                            deleteDialog(partyDTO, position);
                            break;
                    }
                    break;
                case "1":
                    switch (type) {
                        case DELETE:
                            // For status "1" a date is required; DateUtils.isOverParty is called,
                            // and either result opens the same dialog.
                            if (TextTools.isNull(partyDTO.getDate())) {
                                if (DateUtils.isOverParty(partyDTO.getDate())) {
                                    deleteDialog(partyDTO, position);
                                } else {
                                    deleteDialog(partyDTO, position);
                                }
                            } else {
                                ShowToast.showToast(this, "该活动少日期参数，无法删除");
                            }
                            break;
                    }
                    break;
                case "2":
                    switch (type) {
                        case DELETE:
                            deleteDialog(partyDTO, position);
                            break;
                    }
                    break;
                case "3":
                    break;
                // Statuses not listed above are handled like the deletable ones.
                default:
                    switch (type) {
                        case DELETE:
                            deleteDialog(partyDTO, position);
                            break;
                    }
                    break;
            }
        } else {
            ShowToast.showToast(this, "该活动少参数，无法删除");
        }
    }

    /**
     * Shows a confirm dialog; only the sure button sends the delete, and only when
     * TextTools.isNull returns true for the party's playid, which is the id sent to the server.
     */
    void deleteDialog(final PartyDTO partyDTO, final int position) {
        ExitDialog exitDialog = new ExitDialog(MyJoinActivity.this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object o) {
                if (TextTools.isNull(partyDTO.getPlayid())) {
                    deleteParty(partyDTO.getPlayid(), position);
                }
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        // The title is set after show(), on the dialog already displayed.
        exitDialog.setTitleText("确定要删除该活动");
    }

}
