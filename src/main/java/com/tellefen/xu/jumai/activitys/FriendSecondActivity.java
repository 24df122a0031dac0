/*
 * Shows the message thread between the current user and the user whose id arrives in the intent
 * extra "id", with pull-to-refresh, paged load-more, posting a new message and deleting on long
 * press. onCreate reads the stored user info, binds the views, then loads page 1 with state 0.
 * Refresh uses state 1 and load-more state 2; getMessageListData uses the state to decide whether
 * results replace or extend arrayList, and which finish call the pull layout receives. page is the
 * page sent to the server, and oldpage is the value to fall back to when a request fails or comes
 * back empty. Posting and deleting share the loading dialog and the uid and pwd from userInfoDTO,
 * and a successful post reloads the list from page 1.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.MessageDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MessageDialog;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableListView;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Screen state lives in fields shared by the list, post and delete callbacks, so each request
 * reads page, arrayList and userInfoDTO as they are when it runs.
 */
public class FriendSecondActivity extends BaseActivity {

    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private TextView friend_second_put_message_tv;
    private PullableListView friend_second_plv;
    private PullToRefreshLayout friend_second_refresh_prl;

    /**
     * Backing list for the adapter: a first load or a refresh replaces it, and load-more appends
     * to it.
     */
    private ArrayList<MessageDTO> arrayList = new ArrayList<>();
    private CommonAdapter<MessageDTO> mAdapter;
    private UserInfoDTO userInfoDTO;
    private MessageDialog messageDialog;
    /**
     * User id of the other party, taken from the intent and sent as touid when listing and
     * posting.
     */
    private String id;
    /**
     * Intent extra naming the opening screen; putMessage uses it to pick the endpoint a post goes
     * to.
     */
    private String from;
    private LoadingDialog loadingDialog;
    /**
     * 1-based page number sent with the next list request.
     */
    private int page = 1;
    private ExitDialog exitDialog;
    /**
     * Page value restored when a paging request fails, is cancelled or returns an empty page.
     */
    private int oldpage;
    /**
     * Time of the current load-more attempt, compared with t0.
     */
    private long t1 = 0;
    /**
     * Time of the last accepted load-more; it starts at creation, so a load-more in the first
     * second is rejected.
     */
    private long t0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_sencond);
        id = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        t0 = System.currentTimeMillis();
        // User info must be loaded before the first request, because the request reads uid and pwd
        // from it.
        getUserInfo();
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);//统一状态栏颜色
        // State 0 is the first load: it shows the loading dialog, and setSucceed and setFaile have
        // no case for it, so the pull layout is left alone.
        getMessageListData(0);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("留言信息");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                FriendSecondActivity.this.finish();
            }

            @Override
            public void setRightBack() {
            }
        });
        friend_second_refresh_prl.setPullDownUp(true,true);
        friend_second_refresh_prl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts at page 1 but keeps the old page so that a failure can restore
                // it.
                oldpage = page;
                page = 1;
                getMessageListData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                t1 = System.currentTimeMillis();
                // Throttle: load-more is accepted only if more than 1000 ms have passed since the
                // last accepted one. For example, t0=5000 and t1=5600 differ by 600, so the pull
                // is finished at once and no request is sent.
                if (t1 - t0 > 1000) {
                    t0 = t1;
                    oldpage = page;
                    page++;
                    getMessageListData(2);
                } else {
                    pullToRefreshLayout.refreshFinish(3);
                }
            }
        });
        friend_second_plv.setIsPullUp(true);
        friend_second_plv.setIsPullDown(true);
        friend_second_plv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                exitDialog = new ExitDialog(FriendSecondActivity.this, new DialogInterfaceCallBack() {
                    @Override
                    public void setSureCallBack(Object obj) {
                        // position is read only when the user confirms, so it indexes arrayList as
                        // the list stands at that moment.
                        deleteMessage(arrayList.get(position).getId(),position);
                    }

                    @Override
                    public void setCancleCallBack() {

                    }
                });
                exitDialog.show();
                exitDialog.setTitleText("是否删除该条消息");
                exitDialog.setRightText("删除");
                return true;
            }
        });
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        friend_second_refresh_prl = (PullToRefreshLayout) findViewById(R.id.friend_second_refresh_prl);
        friend_second_plv = (PullableListView) findViewById(R.id.friend_second_plv);
        friend_second_put_message_tv = (TextView) findViewById(R.id.friend_second_put_message_tv);
    }

    void setListent() {
        setOnClick(friend_second_put_message_tv);

    }

    /**
     * 给适配器设置数据
     */
    void setAdapterData(List<MessageDTO> lists, int state) {
        // States 0 and 1 replace arrayList with the parsed list, which must be an ArrayList at
        // runtime or the cast throws ClassCastException. State 2 appends to it. Every handled
        // state builds a fresh adapter over arrayList; any other state does nothing.
        switch (state) {
            case 0:
                arrayList = (ArrayList<MessageDTO>) lists;
                setmAdapter();
                break;
            case 1:
                arrayList = (ArrayList<MessageDTO>) lists;
                setmAdapter();
                break;
            case 2:
                arrayList.addAll(lists);
                setmAdapter();
                break;
        }
    }

    /**
     * 刷新加载成功
     */
    private void setSucceed(int state) {
        // Only refresh (1) and load-more (2) have a pull gesture to close; this method passes 0
        // and setFaile passes 1.
        switch (state) {
            case 1:
                if (friend_second_refresh_prl != null)
                    friend_second_refresh_prl.refreshFinish(0);
                break;
            case 2:
                if (friend_second_refresh_prl != null)
                    friend_second_refresh_prl.loadmoreFinish(0);
                break;
        }
    }

    /**
     * 刷新加载失败
     */
    private void setFaile(int state) {
        switch (state) {
            case 1:
                if (friend_second_refresh_prl != null)
                    friend_second_refresh_prl.refreshFinish(1);
                break;
            case 2:
                if (friend_second_refresh_prl != null)
                    friend_second_refresh_prl.loadmoreFinish(1);
                break;
        }
    }

    /**
     * 设置Adapter
     */
    private void setmAdapter() {
        // Builds a new adapter around the current arrayList on every call; convert fills in one
        // row.
        mAdapter = new CommonAdapter<MessageDTO>(FriendSecondActivity.this, arrayList, R.layout.item_friend_second_listview) {
            @Override
            public void convert(ViewHolder helper, MessageDTO item, int position) {
                // A getTome() of 0 labels the row as going from the current user to the item's
                // name; any other value labels it as coming from that name.
                if (item.getTome() == 0) {
                    helper.setText(R.id.item_friend_second_listview_toname_tv, "我 → " + item.getName());
                } else {
                    helper.setText(R.id.item_friend_second_listview_toname_tv, item.getName() + " → 我");
                }
                SimpleDraweeView headpic_iv = (SimpleDraweeView) helper.getView(R.id.item_friend_second_listview_head_iv);
                // The avatar is a square one eighth of MainFragment.width; for example, 1080 gives
                // 135 by 135.
                headpic_iv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width / 8, MainFragment.width / 8));
                // When TextTools.isNull accepts the head picture URL, xUtils loads it as a circle
                // with the default head as placeholder and failure image. Otherwise, or if binding
                // throws, the default head is set directly.
                if (TextTools.isNull(item.getHeadpic())) {
                    try {
                        ImageOptions options = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                .setFailureDrawableId(R.mipmap.iv_head_defult)
                                .setUseMemCache(true)
                                .setCircular(true)
                                .setIgnoreGif(true)
                                .build();
                        x.image().bind(headpic_iv, item.getHeadpic(), options);
                    } catch (Exception e) {
                        headpic_iv.setImageResource(R.mipmap.iv_head_defult);
                    }
                } else {
                    headpic_iv.setImageResource(R.mipmap.iv_head_defult);
                }
                helper.setText(R.id.item_friend_second_listview_message_tv, item.getContent());
                helper.setText(R.id.item_friend_second_listview_time_tv, item.getCtime());
            }
        };
        friend_second_plv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.friend_second_put_message_tv:
                // The dialog's confirm callback hands back the typed text as obj, which is cast to
                // String and posted to the user held in id.
                messageDialog = new MessageDialog(FriendSecondActivity.this, new DialogInterfaceCallBack() {
                    @Override
                    public void setSureCallBack(Object obj) {
                        putMessage((String) obj, id);
                    }

                    @Override
                    public void setCancleCallBack() {

                    }
                });
                messageDialog.show();
                messageDialog.setCancleText(getResources().getString(R.string.cancle_str));
                messageDialog.setSureText(getResources().getString(R.string.sure_str));
                break;
        }
    }

    /**
     * 获取消息列表数据
     */
    void getMessageListData(final int state) {
        // Without a network connection, the page change made by the caller is undone and the pull
        // gesture ends as a failure.
        if (NetWrokCheck.isCheck(FriendSecondActivity.this)) {
            // Only the first load shows the blocking dialog; refresh and load-more show none.
            if (state == 0) {
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(FriendSecondActivity.this);
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }
            RequestParams params = new RequestParams("https://app.server.example/api5.php/Index/get_lookmessage.html");
            params.addBodyParameter("touid", id);
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            // page is read here, after the caller has already changed it.
            params.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<MessageDTO> messageDTOs = JsonUtils.getMessageList(json);
                        if (TextTools.isNull(messageDTOs)) {
                            if (messageDTOs.getCode() == 200) {
                                setSucceed(state);
                                // Success closes the gesture before the adapter is set, even when
                                // the page is empty.
                                setAdapterData(messageDTOs.getResult(), state);
                                if (messageDTOs.getResult().size() <= 0) {
                                    // An empty load-more page rolls page back; for example, 3 goes
                                    // to 4, comes back empty and returns to 3, so the next pull
                                    // asks for 4 again. An empty first load only shows a toast,
                                    // and an empty refresh shows nothing.
                                    if (state == 2)
                                        page = oldpage;
                                    if (state == 2) {
                                        ShowToast.showToast(FriendSecondActivity.this, "已经到底了");
                                    } else if (state == 0) {
                                        ShowToast.showToast(FriendSecondActivity.this, "暂无数据");
                                    }
                                }
                            } else {
                                // A non-200 code shows the server's message, restores the old page
                                // and fails the gesture.
                                page = oldpage;
                                ShowToast.showToast(FriendSecondActivity.this, messageDTOs.getMsg());
                                setFaile(state);
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(FriendSecondActivity.this, "服务器返回为空");
                            setFaile(state);
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(FriendSecondActivity.this, "服务器返回为空");
                        setFaile(state);
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // Cancel and error are handled like a bad response: the page is restored, a
                    // toast is shown and the gesture fails.
                    page = oldpage;
                    ShowToast.showToast(FriendSecondActivity.this, "连接服务器失败");
                    setFaile(state);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    page = oldpage;
                    ShowToast.showToast(FriendSecondActivity.this, "连接服务器失败");
                    setFaile(state);
                }

                @Override
                public void callFinishBack() {
                }
            });
        } else {
            page = oldpage;
            ShowToast.showToast(FriendSecondActivity.this, "当前网络不可用，请检查网络");
            setFaile(state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored user so that requests made after returning to this screen use the
        // current credentials.
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 取出当前用户信息
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * 留言
     */
    private void putMessage(String str, String touid) {
        if (NetWrokCheck.isCheck(FriendSecondActivity.this)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(FriendSecondActivity.this);
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = null;
            // A from of homeFragment posts to get_add_friend; any other value, or one that
            // TextTools.isNull rejects, posts to get_addmessage.
            if (TextTools.isNull(from)) {
                switch (from) {
                    case "homeFragment":
                        params = new RequestParams("https://app.server.example/api5.php/Index/get_add_friend.html");
                        break;
                    case "friendFragment":
                        params = new RequestParams("https://app.server.example/api5.php/Index/get_addmessage.html");
                        break;
                    default:
                        params = new RequestParams("https://app.server.example/api5.php/Index/get_addmessage.html");
                }
            } else {
                params = new RequestParams("https://app.server.example/api5.php/Index/get_addmessage.html");
            }
            params.addBodyParameter("touid", touid);
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("content", str);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<AlertDTO> alertDTOs = JsonUtils.getAlertDTO(json);
                        if (TextTools.isNull(alertDTOs)) {
                            ShowToast.showToast(FriendSecondActivity.this, alertDTOs.getMsg());
                            // The server's message is shown whatever the code. On 200 the list
                            // reloads from page 1 as a first load, with the loading dialog.
                            if (alertDTOs.getCode() == 200) {
                                oldpage = page;
                                page = 1;
                                getMessageListData(0);
                            }
                        } else {
                            ShowToast.showToast(FriendSecondActivity.this, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(FriendSecondActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(FriendSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(FriendSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(FriendSecondActivity.this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * The id parameter is the message id, and it hides the field that holds the other user's id.
     */
    private void deleteMessage(final String id, final int position) {
        if (NetWrokCheck.isCheck(FriendSecondActivity.this)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(FriendSecondActivity.this);
            loadingDialog.show();
            loadingDialog.setText("删除中...");
            // The row is captured before the request, so the later removal matches this object
            // rather than an index that may have shifted.
            final MessageDTO message = arrayList.get(position);
            RequestParams params = new RequestParams("https://app.server.example/api5.php/Index/del_friend_message.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("id", id);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (TextTools.isNull(json)) {
                        // The reply is parsed with the product-list parser, and only its code and
                        // message are read.
                        JsonOneListObjectDTO<ProductDTO> products = JsonUtils.getProductList(json);
                        if (TextTools.isNull(products)) {
                            ShowToast.showToast(FriendSecondActivity.this, products.getMsg());
                            if (products.getCode() == 200) {
                                // On success the row is removed locally and the adapter is handed
                                // the list and redrawn, without a new list request.
                                arrayList.remove(message);
                                mAdapter.setmDatas(arrayList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(FriendSecondActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(FriendSecondActivity.this, "服务器返回为空");
                    }
                }

                // Cancel and error only close the dialog; no toast is shown and the list is left
                // unchanged.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(FriendSecondActivity.this, "当前网络不可用，请检查网络");
        }
    }
}
