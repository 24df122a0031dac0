/*
 * Shows the signed-in user's friend list with keyword search, pull-down refresh, paged load-more,
 * delete on long press and a marker icon for new friend messages. setData posts the keyword and
 * the page field together with MainFragment's uid and pwd. Its callbacks finish the pull animation
 * through setSucceed or setFaile and hand the rows to setmAdapter, which builds the adapter once
 * and later replaces or appends rows. The refresh, load-more and search paths record oldpage
 * before requesting, so an empty answer or a failure can roll page back. isNetWork lets only one
 * search run at a time, and searchAgainIfChanged catches up with text typed meanwhile, while the
 * broadcast receiver and onResume tie the marker icon to the stored read flag.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.activitys.FriendSecondActivity;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.FriendDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PullToRefreshLayout;
import com.tellefen.xu.jumai.views.PullableListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendFragment extends BaseFragment {
    /**
     * Public and static, so the value is shared by every instance; a row click sets it, and
     * onResume, seeing it set, reloads page 1 and clears it.
     */
    public static boolean isChannl = false;
    // 最上方的状态
    private LinearLayout main_friend_statebar_ll;
    private EditText main_friend_select_et;

    private PullToRefreshLayout friend_refresh_prl;
    private PullableListView friend_plv;
    private TextView friend_message_tv;
    private ImageView friend_message_c_iv;
    /**
     * Created on the first delete and reused for later deletes.
     */
    private LoadingDialog loadingDialog;

    // 屏幕的宽度
    private int width;
    // 请求的页码
    private int page = 1;
    // 关键词
    private String keyWord = "";

    // 适配器
    private CommonAdapter<FriendDTO> mAdapter;
    // 上一次的页码，请求失败时恢复
    private int oldpage;
    // 广播
    private Receiver receiver;

    // 搜索请求是否已返回，未返回时不再发起新的搜索
    private boolean isNetWork = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before init so that init's findViewById lookups can find the ids of
        // fragment_friend.
        setFragmentContentView(R.layout.fragment_friend);
        width = Screen.getWidth(getContext());
        isChannl = false;
        init();
        // Shows the marker when the stored read flag is true and hides it otherwise; the
        // visibility checks skip calls that would change nothing, and onResume repeats the same
        // test.
        if (SaveTools.getIsRead(getFragment())) {
            if (friend_message_c_iv.getVisibility() == View.GONE) {
                friend_message_c_iv.setVisibility(View.VISIBLE);
            }
        } else {
            if (friend_message_c_iv.getVisibility() == View.VISIBLE) {
                friend_message_c_iv.setVisibility(View.GONE);
            }
        }
        StateBar.setStateBar(getContext(), main_friend_statebar_ll, R.color.blue);

        // 设置搜索框
        main_friend_select_et.setPadding(width / 40, width / 40, width / 40, width / 40);

        // 注册广播
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        // Paired with the unregister in onDestroyView.
        getFragment().registerReceiver(receiver, intentFilter);

        // 设置上啦和下拉
        friend_refresh_prl.setPullDownUp(true, true);
        friend_refresh_prl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts at page 1 with type 1, so the result replaces the rows
                // and setSucceed or setFaile ends the pull-down animation.
                page = 1;
                oldpage = page;
                setData(keyWord, 1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // oldpage is saved before the increment so that a failed or empty load-more can
                // restore it; type 2 makes setmAdapter append instead of replace.
                oldpage = page;
                page++;
                setData(keyWord, 2);
            }
        });
        // The first load uses type 0, which has no pull animation to finish, and its first good
        // answer creates the adapter.
        setData(keyWord, 0);
        friend_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 根据id去看详情
                TextView num = (TextView) view.findViewById(R.id.item_friend_second_listview_message_tv);
                // Hides the badge in the tapped row right away; the reload that isChannl triggers
                // on return redraws badges from server data.
                if (TextTools.isNull(num)) {
                    if (num.getVisibility() == View.VISIBLE) {
                        num.setVisibility(View.GONE);
                    }
                }
                isChannl = true;
                Intent intent = new Intent(getFragment(), FriendSecondActivity.class);
                Bundle bundle = new Bundle();
                // The row's touid goes out as id, and from tells FriendSecondActivity which screen
                // opened it.
                bundle.putString("id", ((FriendDTO) mAdapter.getItem(position)).getTouid());
                bundle.putString("from", "friendFragment");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        friend_plv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position captured at long-press time is the row that deleteFriend removes
                // once the server confirms.
                ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
                    @Override
                    public void setSureCallBack(Object result) {
                        deleteFriend(((FriendDTO) mAdapter.getItem(position)).getTouid(), position);
                    }

                    @Override
                    public void setCancleCallBack() {

                    }
                });
                exitDialog.show();
                exitDialog.setTitleText("确定要删除该好友");
                // Returning true consumes the long press, so the row click does not also fire and
                // open the chat.
                return true;
            }
        });
        main_friend_select_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // keyWord always gets the latest text, even when no search is sent, so
                // searchAgainIfChanged can compare against it later.
                keyWord = main_friend_select_et.getText().toString();
                // While a search is pending, keystrokes only update keyWord. Example: typing a,
                // then b, before the search for a returns sends only a; when it returns,
                // searchAgainIfChanged sees that ab differs and searches ab.
                if (isNetWork) {
                    page = 1;
                    oldpage = page;
                    isNetWork = false;
                    setData(keyWord, 0);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化
     */
    void init() {
        main_friend_statebar_ll = (LinearLayout) findViewById(R.id.main_friend_statebar_ll);
        main_friend_select_et = (EditText) findViewById(R.id.main_friend_select_et);

        friend_refresh_prl = (PullToRefreshLayout) findViewById(R.id.friend_refresh_prl);
        friend_plv = (PullableListView) findViewById(R.id.friend_plv);

        friend_message_tv = (TextView) findViewById(R.id.friend_message_tv);

        friend_message_c_iv = (ImageView) findViewById(R.id.friend_message_c_iv);

        // Only friend_message_tv is routed to onBaseClick.
        setOnClick(friend_message_tv);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.friend_message_tv:
                // Clearing the flag before opening AddFriendActivity makes onResume hide the
                // marker when the user comes back.
                SaveTools.setIsRead(getFragment(), false);
                Intent intent = new Intent(getFragment(), AddFriendActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 下拉刷新成功
     *
     * @param type
     */
    private void setSucceed(int type) {
        // Type 1 is a pull-down refresh and type 2 a load-more; argument 0 here and 1 in setFaile
        // tell the layout about success or failure. Type 0, the first load or a search, has no
        // animation to stop.
        switch (type) {
            case 1:
                if (null != friend_refresh_prl) {
                    friend_refresh_prl.refreshFinish(0);
                }
                break;
            case 2:
                if (null != friend_refresh_prl) {
                    friend_refresh_prl.loadmoreFinish(0);
                }
                break;
            default:

                break;
        }
    }

    /**
     * 刷新或加载失败
     */
    private void setFaile(int type) {
        // Uses the same type mapping as setSucceed, passing 1 to report failure.
        switch (type) {
            case 1:
                if (null != friend_refresh_prl) {
                    friend_refresh_prl.refreshFinish(1);
                }
                break;
            case 2:
                if (null != friend_refresh_prl) {
                    friend_refresh_prl.loadmoreFinish(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求成功设置适配器
     */
    private void setmAdapter(List<FriendDTO> userInfoListDTOs, int type) {
        // The first good answer creates the adapter whatever its type; later answers replace the
        // rows for types 0 and 1 and append them for type 2.
        if (null == mAdapter) {
            mAdapter = new CommonAdapter<FriendDTO>(getFragment(), userInfoListDTOs, R.layout.item_friend_listview) {
                @Override
                public void convert(ViewHolder helper, final FriendDTO item, final int position) {
                    // 设置人物头像
                    SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_addfriend_head_iv);
                    // The square avatar is a sixth of the screen width, e.g. 180 on a screen 1080
                    // wide.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 6, width / 6));
                    // 加载图片
                    if (TextTools.isNull(item.getHeadpic())) {
                        try {
                            ImageOptions options = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_head_defult)//加载中默认显示图片
                                    .setFailureDrawableId(R.mipmap.iv_head_defult)//加载失败后默认显示图片
                                    .setUseMemCache(true)//使用内存缓存
                                    .setCircular(true)//设置圆形图片
                                    .setIgnoreGif(true)//忽略gif图片
                                    .build();
                            x.image().bind(imageView, item.getHeadpic(), options);
                        } catch (Exception e) {
                            imageView.setImageResource(R.mipmap.iv_head_defult);
                        }
                    } else {
                        imageView.setImageResource(R.mipmap.iv_head_defult);
                    }
                    // Name and company each fall back to 未设置 when TextTools.isNull returns false.
                    if (TextTools.isNull(item.getName())) {
                        helper.setText(R.id.item_friend_listview_name_tv, item.getName());
                    } else {
                        helper.setText(R.id.item_friend_listview_name_tv, "未设置");
                    }
                    if (TextTools.isNull(item.getCompany())) {
                        helper.setText(R.id.item_friend_listview_other_tv, item.getCompany());
                    } else {
                        helper.setText(R.id.item_friend_listview_other_tv, "未设置");
                    }
                    TextView num = (TextView) helper.getView(R.id.item_friend_second_listview_message_tv);
                    // A count of "0" hides the badge, any other present value is shown as text,
                    // and a missing count hides it; both directions are set so a reused row never
                    // keeps an old badge.
                    if (TextTools.isNull(item.getMessagenum())) {
                        if (item.getMessagenum().equals("0")) {
                            if (num.getVisibility() == View.VISIBLE) {
                                num.setVisibility(View.GONE);
                            }
                        } else {
                            if (num.getVisibility() == View.GONE) {
                                num.setVisibility(View.VISIBLE);
                            }
                            num.setText(item.getMessagenum());
                        }
                    } else {
                        if (num.getVisibility() == View.VISIBLE) {
                            num.setVisibility(View.GONE);
                        }
                    }
                    // Tapping the avatar opens HomeSecondActivity with the friend's touid and
                    // profile URL, while tapping the rest of the row opens the chat.
                    helper.setOnClick(R.id.item_addfriend_head_iv, new ViewHolder.ViewHolderOnClick() {
                        @Override
                        public void setOnClickCallBack() {
                            Intent intent = new Intent(FriendFragment.this.getContext(), HomeSecondActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("id", item.getTouid());
                            bundle.putString("userInfoUrl", item.getUser_url());
                            bundle.putString("from", "friendFragment");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            };
            friend_plv.setAdapter(mAdapter);
        } else {
            switch (type) {
                case 0:
                    // Types 0 and 1 both replace the rows, so an empty answer clears the list.
                    mAdapter.setmDatas(userInfoListDTOs);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mAdapter.setmDatas(userInfoListDTOs);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // An empty load-more page leaves the rows as they are; setData then rolls page
                    // back and shows 已经到底了.
                    if (userInfoListDTOs.size() > 0) {
                        mAdapter.addDatas(userInfoListDTOs);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 设置数据
     */
    void setData(final String keyword, final int type) {
        // 判断当前是否有网
        if (NetWrokCheck.isCheck(getFragment())) {
            // Each call sends the page field, not a parameter, so callers set page before calling.
            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Index/get_friend.html");
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("keywords", keyword);
            requestParams.addBodyParameter("page", String.valueOf(page));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // Any server answer frees the search lock before parsing.
                    isNetWork = true;
                    // The animation finishes as a success even when the body later proves empty or
                    // unparsable.
                    setSucceed(type);
                    // Parsing continues only when TextTools.isNull(result) is true; every other
                    // branch restores page and shows a message.
                    if (TextTools.isNull(result)) {
                        JsonOneListObjectDTO<FriendDTO> jsonOneListObjectDTO = JsonUtils.getFriendList(result);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                setmAdapter(jsonOneListObjectDTO.getResult(), type);
                                // A 200 with no rows still goes through setmAdapter first, then
                                // restores page and picks the message by type: 已经到底了 for
                                // load-more, 还没有好友 for types 0 and 1.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    page = oldpage;
                                    if (type == 2) {
                                        ShowToast.showToast(getFragment(), "已经到底了");
                                    } else if (type == 0) {
                                        // 没有任何结果
                                        ShowToast.showToast(getFragment(), "还没有好友");
                                    } else if (type == 1) {
                                        ShowToast.showToast(getFragment(), "还没有好友");
                                    }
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
                    // Runs after every success outcome, so a keyword typed during the request is
                    // not lost.
                    searchAgainIfChanged(keyword);
                }

                @Override
                public void callCancelBack() {
                    isNetWork = true;
                    // Cancel and error are handled alike: free the lock, roll page back, end the
                    // animation as failed and check for a newer keyword.
                    page = oldpage;
                    setFaile(type);
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    searchAgainIfChanged(keyword);
                }

                @Override
                public void callErrorBack() {
                    isNetWork = true;
                    page = oldpage;
                    setFaile(type);
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    searchAgainIfChanged(keyword);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            // Without network no request is sent and searchAgainIfChanged is not called, but the
            // lock is freed so the next keystroke can search.
            isNetWork = true;
            page = oldpage;
            setFaile(type);
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
        }
    }

    /**
     * 关键词在请求期间改变时重新搜索
     */
    private void searchAgainIfChanged(String keyword) {
        // Fires only when the lock is free and the box text differs from the keyword this answer
        // was for; it restarts at page 1 with type 0, replacing the rows.
        if (isNetWork && !keyword.equals(keyWord)) {
            page = 1;
            oldpage = page;
            isNetWork = false;
            setData(keyWord, 0);
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriend(String id, final int position) {
        // 判断当前是否有网
        if (NetWrokCheck.isCheck(getFragment())) {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            // The loading dialog stays up until one of the callbacks dismisses it.
            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Index/del_my_friend.html");
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("touid", id);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            // The server message is shown for any parsed answer; only code 200
                            // removes the row at the position captured by the long press.
                            ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                mAdapter.removeData(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Setting receiver to null afterwards keeps a second onDestroyView from unregistering
            // it again.
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the flag again each time the fragment returns, so clearing it in onBaseClick hides
        // the marker.
        if (SaveTools.getIsRead(getFragment())) {
            if (friend_message_c_iv.getVisibility() == View.GONE) {
                friend_message_c_iv.setVisibility(View.VISIBLE);
            }
        } else {
            if (friend_message_c_iv.getVisibility() == View.VISIBLE) {
                friend_message_c_iv.setVisibility(View.GONE);
            }
        }
        // A reload at page 1 with type 0 refreshes the unread counts after a row was opened.
        if (isChannl) {
            page = 1;
            oldpage = page;
            setData(keyWord, 0);
            isChannl = false;
        }
    }

    /**
     * 广播
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the com.tellefen.xu.jumai action registered in onCreateView; key 2 can only
            // show the marker, when the stored flag is set, and never hides it.
            switch (intent.getExtras().getInt("key")) {
                case 2:
                    if (SaveTools.getIsRead(getFragment())) {
                        if (friend_message_c_iv.getVisibility() == View.GONE) {
                            friend_message_c_iv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }
}
