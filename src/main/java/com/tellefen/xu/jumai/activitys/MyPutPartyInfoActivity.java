/*
 * Shows the details of a party that the user launched. It loads a web page into a WebView, built
 * from the party's URL plus id, uid, longitude and latitude query parameters, and shows a
 * pull-door poster when the party has one. From the top-bar popup the user can share or edit the
 * party, and from a message button they can post a message to the server, which reloads the page
 * when the server answers with code 200. onCreate must run in order: it reads partyDTO from the
 * intent, loads the user info, finds the views in init, and only then calls addListent, which
 * depends on both. The id, longitude and latitude fields are shared by the first load, the title
 * check in onPageFinished and the reload after posting, so all three rebuild the same URL string.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MessageDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowMore;
import com.tellefen.xu.jumai.views.PullDoorView;
import com.tellefen.xu.jumai.views.ShareDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/*我发起的活动详情*/
public class MyPutPartyInfoActivity extends ActionBarActivity {

    private TopBarTitle my_put_party_info_il;
    private WebView my_put_party_info_wv;
    private PartyDTO partyDTO;
    private UserInfoDTO userInfoDTO;
    private TextView my_put_party_message_tv;
    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;
    /**
     * Static reference that onCreate sets and getActivity/setActivity expose; onDestroy clears it
     * only while it still points at the instance being destroyed, so a newer instance's reference
     * survives an older one's teardown.
     */
    private static Activity activity;
    private PullDoorView pullDoorView;
    private ImageView gif;
    private LinearLayout gif_ll;
    /**
     * These three default to empty strings, so when the checks in addListent don't fill them the
     * URL still carries the keys with empty values, e.g. "&uid=&longitude=".
     */
    String id = "";
    String longitude = "";
    String latitude = "";
    /**
     * Holds the last URL seen by shouldOverrideUrlLoading or onPageStarted; onPageFinished
     * compares it with the start URL to decide whether to replace the top-bar title.
     */
    String urlStr = "";//标识当前的网页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_put_party_info);
        activity = this;
        // Uses the same "partyDTO" extra key that intentClass writes when it opens the edit
        // screen.
        partyDTO = (PartyDTO) getIntent().getSerializableExtra("partyDTO");
        // Must run before addListent, which reads userInfoDTO for the uid parameter and for the
        // message-button check.
        getUserInfo();
        init();
        addListent();
        setData();

    }

    void init() {
        my_put_party_info_il = (TopBarTitle) findViewById(R.id.tbt);
        my_put_party_info_il.setRight(true);
        my_put_party_info_il.setLeft(true);
        my_put_party_info_il.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        my_put_party_info_il.setRightDrawable(getResources().getDrawable(R.mipmap.iv_more));
        my_put_party_info_il.setTitleText("我发起活动详情");
        // The left button closes this screen; the right button opens the share/edit popup anchored
        // to that same button.
        my_put_party_info_il.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                MyPutPartyInfoActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                showPopWindow(my_put_party_info_il.getRightBtn());
            }
        });
        my_put_party_info_wv = (WebView) findViewById(R.id.my_put_party_info_wv);
        my_put_party_message_tv = (TextView) findViewById(R.id.my_put_party_message_tv);
    }

    void addListent() {

        // The whole WebView setup depends on this check; when it fails only a toast is shown, but
        // the message-button listener below is still attached.
        if (TextTools.isNull(partyDTO)) {
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid()) && TextTools.isNull(((MyApplication) getApplicationContext()).longitude) && TextTools.isNull(((MyApplication) getApplicationContext()).latitude)) {
            }
            if (TextTools.isNull(userInfoDTO)&& TextTools.isNull(userInfoDTO.getUid())) {
                id = userInfoDTO.getUid();
            }
            // MyApplication's coordinate fields are turned into strings by concatenating with "",
            // so whatever their type they end up as text in the query string.
            if (TextTools.isNull(((MyApplication) getApplicationContext()).longitude)) {
                longitude = ((MyApplication) getApplicationContext()).longitude + "";
            }
            if (TextTools.isNull(((MyApplication) getApplicationContext()).latitude)) {
                latitude = ((MyApplication) getApplicationContext()).latitude + "";
            }
            pullDoorView = (PullDoorView) findViewById(R.id.pullDoorView);
            gif_ll = (LinearLayout) findViewById(R.id.gif_ll);
            gif = (ImageView) findViewById(R.id.gif);
            // The poster is shown only when it is non-null and non-empty; then the pull-door view
            // and the gif hint are made visible, otherwise all three views are hidden. Visibility
            // is only changed when isShown reports a different state.
            if (partyDTO != null && partyDTO.getPoster() != null && !"".equals(partyDTO.getPoster())) {
                if (!pullDoorView.isShown()) {
                    pullDoorView.setVisibility(View.VISIBLE);
                }
                pullDoorView.setUriImage(partyDTO.getPoster());
                if (!gif_ll.isShown()) {
                    gif_ll.setVisibility(View.VISIBLE);
                }
                if (!gif.isShown()) {
                    gif.setVisibility(View.VISIBLE);
                }

            } else {
                if (pullDoorView.isShown()) {
                    pullDoorView.setVisibility(View.GONE);
                }
                if (gif_ll.isShown()) {
                    gif_ll.setVisibility(View.GONE);
                }
                if (gif.isShown()) {
                    gif.setVisibility(View.GONE);
                }
            }
            my_put_party_info_wv.loadUrl(partyDTO.getUrl() + "?id=" + partyDTO.getId() + "&uid=" + id + "&longitude=" + longitude + "&latitude=" + latitude);
            my_put_party_info_wv.setWebChromeClient(new WebChromeClient());
            my_put_party_info_wv.getSettings().setAllowFileAccess(true);
            my_put_party_info_wv.getSettings().setJavaScriptEnabled(true);
            my_put_party_info_wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    urlStr = s;
                /*Bail out of any further handling if the url is a telephone call.*/
                    if (s.indexOf("tel:") != -1) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        return true;
                    }
                    // At most one loading dialog exists at a time, because it is created only
                    // while the field is null; onPageFinished nulls it so the next navigation
                    // creates a fresh one. Returning false lets the WebView load the URL itself.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(MyPutPartyInfoActivity.this);
                        loadingDialog.show();
                        loadingDialog.setText("请稍候...");
                    }
                    return false;
                }

                //重写onPageStarted、onPageFinished进行控制加载时进度的显示
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // This callback also covers loads started by loadUrl, which don't pass through
                    // shouldOverrideUrlLoading, so the first page gets a loading dialog here.
                    urlStr = url;
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(MyPutPartyInfoActivity.this);
                        loadingDialog.show();
                        loadingDialog.setText("请稍候...");
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Nulling the field after dismissing lets the next page start show a new
                    // dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // On the start page the fixed title set in init stays; any other page puts its
                    // document title into the top bar.
                    if (urlStr.equals(partyDTO.getUrl() + "?id=" + partyDTO.getId() + "&uid=" + id + "&longitude=" + longitude + "&latitude=" + latitude)) {

                    } else {
                        my_put_party_info_il.setTitleText(view.getTitle());
                    }
                }
            });
        } else {
            ShowToast.showToast(MyPutPartyInfoActivity.this, "链接为空");
        }
        my_put_party_message_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message dialog opens only when this user check passes; its confirm callback
                // casts the entered value to String and hands it to putMessage, while cancel does
                // nothing.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    messageDialog = new MessageDialog(MyPutPartyInfoActivity.this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object value) {
                            putMessage((String) value);

                        }

                        @Override
                        public void setCancleCallBack() {
                        }
                    });
                    messageDialog.show();
                    // The button texts are set after show() is called.
                    messageDialog.setCancleText(getResources().getString(R.string.cancle_str));
                    messageDialog.setSureText(getResources().getString(R.string.message_str));
                }

            }
        });
    }

    /**
     * Called last in onCreate; it currently has no body.
     */
    void setData() {

    }

    private void showPopWindow(View view) {

        // The popup positions follow the order items are added: 0 opens the share dialog with
        // partyDTO and 1 runs the edit check in doParty.
        PopupWindowMore popListView = new PopupWindowMore(this);
        popListView.addAction(new PopupItem(R.mipmap.iv_share_info, "分享"));
        popListView.addAction(new PopupItem(R.mipmap.iv_modify_info, "编辑"));

        popListView.setItemOnClickListener(new PopupWindowMore.OnItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        ShareDialog shareDialog = new ShareDialog(MyPutPartyInfoActivity.this, partyDTO);
                        shareDialog.show();
                        break;
                    case 1:
                        doParty();
                        break;
                    default:
                        break;
                }
            }
        });
        popListView.showPopDownRight(view);
    }


    private void getUserInfo() {
        // Loads the user info stored through SaveTools; it may be absent, which the later
        // TextTools checks handle.
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * Decides from the status string whether the party may be edited. "-2" only shows a toast; "0"
     * and "2" open the editor directly; "3" does nothing. "1" and any other status need a date
     * check, then DateUtils.isOverParty, then the join count: join "0" opens the editor and "3"
     * blocks it.
     */
    private void doParty() {
        if (!TextTools.isNull(partyDTO) || !TextTools.isNull(partyDTO.getStatus())) {
            ShowToast.showToast(this, "该活动少参数，无法删除");
        } else {
            switch (partyDTO.getStatus()) {
                case "-2":
                    ShowToast.showToast(this, "活动已被删除,不能进行编辑");
                    break;
                case "0":
                    intentClass();
                    break;
                case "1":
                    if (TextTools.isNull(partyDTO.getDate())) {
                        if (DateUtils.isOverParty(partyDTO.getDate())) {
                            // If join can't be parsed, for example null or "abc", parseInt throws
                            // and the catch opens the editor anyway.
                            try {
                                if (Integer.parseInt(partyDTO.getJoin()) > 0) {
                                    ShowToast.showToast(this, "活动已有人报名,无法编辑");
                                } else {
                                    intentClass();
                                }
                            } catch (Exception e) {
                                intentClass();
                            }
                        } else {
                            ShowToast.showToast(this, "活动已过期,无法编辑");
                        }
                    } else {
                        ShowToast.showToast(this, "该活动少日期参数,无法编辑");
                    }
                    break;
                case "2":
                    intentClass();
                    break;
                case "3":
                    break;
                default:
                    if (TextTools.isNull(partyDTO.getDate())) {
                        if (DateUtils.isOverParty(partyDTO.getDate())) {
                            try {
                                if (Integer.parseInt(partyDTO.getJoin()) > 0) {
                                    ShowToast.showToast(this, "活动已有人报名,无法编辑");
                                } else {
                                    intentClass();
                                }
                            } catch (Exception e) {
                                intentClass();
                            }
                        } else {
                            ShowToast.showToast(this, "活动已过期,无法编辑");
                        }
                    } else {
                        ShowToast.showToast(this, "该活动少日期参数，无法编辑");
                    }
                    break;
            }
        }
    }

    void intentClass() {
        // Passes the party under "partyDTO" and the string "MyPutActivity" under "from" in one
        // bundle.
        Intent intent = new Intent(this, PartyCreat5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("partyDTO", partyDTO);
        bundle.putString("from", "MyPutActivity");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && my_put_party_info_wv.canGoBack()) {
            //如果WebView可以回退，那么WebView就进行回退操作
            my_put_party_info_wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void putMessage(String content) {
        if (NetWrokCheck.isCheck(this)) {
            // The dialog is reused if one exists; the callbacks below dismiss it without nulling
            // it, so the same instance serves the next post.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://api.example/api5.php/Play/get_play_message.html");
            // The id sent is the party id when that check passes, otherwise the play id; if
            // neither check passes, no id parameter is added.
            if (TextTools.isNull(partyDTO.getId())) {
                params.addBodyParameter("id", partyDTO.getId());
            } else if (TextTools.isNull(partyDTO.getPlayid())) {
                params.addBodyParameter("id", partyDTO.getPlayid());
            }
            // Credentials are sent along with the message content, so userInfoDTO must be loaded;
            // the click check before the dialog opens is meant to ensure that.
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("content", content);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        // The reply is parsed with JsonUtils.getAlertDTO, and the server's msg is
                        // shown whatever the code is; only code 200 reloads the start URL.
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(MyPutPartyInfoActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                my_put_party_info_wv.loadUrl(partyDTO.getUrl() + "?id=" + partyDTO.getId() + "&uid=" + id + "&longitude=" + longitude + "&latitude=" + latitude);
                            }
                        } else {
                            ShowToast.showToast(MyPutPartyInfoActivity.this, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(MyPutPartyInfoActivity.this, "服务器返回为空");
                    }
                }

                // Cancel and error end the same way: the dialog is dismissed and the same
                // connection-failed toast is shown. callFinishBack adds nothing.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(MyPutPartyInfoActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(MyPutPartyInfoActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });

        } else {
            ShowToast.showToast(MyPutPartyInfoActivity.this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * Returns null once the tracked instance has been destroyed.
     */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MyPutPartyInfoActivity.activity = activity;
    }

    @Override
    protected void onPause() {
        // The page is reloaded each time the screen pauses, before the framework's own onPause
        // runs.
        my_put_party_info_wv.reload();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static still refers to this instance, matching the assignment in
        // onCreate.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
