/*
 * Shows one activity's detail page in a WebView, built from the PartyDTO and "from" tag passed in
 * the launching intent plus the stored user id and the coordinates held by MyApplication. onCreate
 * reads the extras, binds views in init(), chooses which bottom buttons appear, then loads the
 * page URL and installs a WebViewClient that shows a loading dialog while pages load and sends
 * tel: links to the dialer. The message and join buttons first check the stored login, then either
 * post to the server through Xutils or route to PayActivity, and a response with code 200 reloads
 * the page through the same URL rules onCreate uses. The loadingDialog, the id/longitude/latitude
 * strings and userInfoDTO are shared by the page callbacks, both requests and the lifecycle
 * methods.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.JoinPartyDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MessageDialog;
import com.tellefen.xu.jumai.views.PartySuccessDialog;
import com.tellefen.xu.jumai.views.PullDoorView;
import com.tellefen.xu.jumai.views.ShareDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 活动详情
 */
public class WebActivity extends BaseActivity {


    /**
     * Public and static, so any code in the process can raise it; onResume reloads the WebView
     * once when it is true and then clears it.
     */
    public static boolean isChannel=false;
    /**
     * Read from the "partyDTO" intent extra and stays null when that extra is absent; it supplies
     * the ids, page URLs, poster and payment fields used throughout.
     */
    private PartyDTO partyDTO;
    /**
     * Re-read from SaveTools in onCreate and again in every onResume, so a login finished in
     * LoginActivity is seen by the click checks once this screen resumes.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Created lazily and then reused by the page callbacks and both network requests; dismiss()
     * never clears the field, so the same instance is shown again on later loads.
     */
    private LoadingDialog loadingDialog;
    /**
     * Caller tag from the "from" intent extra; it decides whether the join button shows and which
     * base URL and id go into the page address.
     */
    private String from;

    private TopBarTitle tbt;
    private LinearLayout statebar_ll;

    /**
     * Bottom bar holding the message and join buttons; it is shown only when the id check in
     * onCreate passes and hidden otherwise.
     */
    private LinearLayout web_bottom_ll;
    private LinearLayout web_right_ll;
    private TextView web_left_tv;
    private TextView web_right_tv;

    private WebView web_web_wv;


    private MessageDialog messageDialog;
    private JoinPartyDialog joinPartyDialog;

    /**
     * id, longitude and latitude stay empty strings unless onCreate fills them, and the success
     * handlers reuse these same values to rebuild the page URL.
     */
    String id = "";
    String longitude = "";
    String latitude = "";
    /**
     * Holds the most recent URL passed to shouldOverrideUrlLoading or onPageStarted.
     */
    String urlStr = "";

    private ImageView gif;
    private LinearLayout gif_ll;
    private PullDoorView pullDoorView;

    /**
     * Order matters here: partyDTO must be read before init(), because init() decides from the
     * poster whether the pull-door view is shown, and init() must run before any view field is
     * touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        getUserInfo();

        partyDTO = (PartyDTO) getIntent().getSerializableExtra("partyDTO");
        from = getIntent().getStringExtra("from");

        // A "dialog" extra equal to "1" opens PartySuccessDialog over the page for the same
        // partyDTO; any other value or no extra skips it.
        if(getIntent() !=null && getIntent().getStringExtra("dialog")!=null && getIntent().getStringExtra("dialog").equals("1")){
            PartySuccessDialog partySuccessDialog = new PartySuccessDialog(WebActivity.this,partyDTO);
            partySuccessDialog.show();

        }

        init();

        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        // Sharing is hidden by default and switched on only in the branch below where the id check
        // passes.
        tbt.setRight(false);
        tbt.setTitleText("活动详情");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        // Left finishes the screen; right opens ShareDialog for the current partyDTO.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                ShareDialog shareDialog = new ShareDialog(WebActivity.this,partyDTO);
                shareDialog.show();
            }
        });


        // When TextTools.isNull(partyDTO) is not true, the else branch at the end only toasts
        // "链接为空" and hides the bottom bar, and no page is loaded.
        if (TextTools.isNull(partyDTO)) {
            // If either getId() or getPlayid() passes the check, sharing, the bottom bar and the
            // click listeners are turned on; otherwise the bottom bar is hidden and the buttons
            // get no listeners.
            if (TextTools.isNull(partyDTO.getId()) || TextTools.isNull(partyDTO.getPlayid())) {
                //显示右上角分享
                tbt.setRight(true);
                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.share));

                if (web_bottom_ll.getVisibility() == View.GONE) {
                    web_bottom_ll.setVisibility(View.VISIBLE);
                }

                // The join container appears only for "partyFragment", "Home3Fragment" and
                // "MyReceiver"; for example "MyJoinActivity" or "MyPutActivity" leave only the
                // message button, and so does a from value that fails the check.
                if(TextTools.isNull(from)){
                    switch (from){
                        case "partyFragment":
                            //从活动列表发起进来
                            web_right_ll.setVisibility(View.VISIBLE);
                            break;
                        case "Home3Fragment":
                            //从首页发起进来
                            web_right_ll.setVisibility(View.VISIBLE);
                            break;
                        case "MyReceiver":
                            web_right_ll.setVisibility(View.VISIBLE);
                            break;
                        default:
                            web_right_ll.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    web_right_ll.setVisibility(View.GONE);
                }
                web_left_tv.setText(getResources().getString(R.string.message_str));
                web_right_tv.setText(getResources().getString(R.string.join_party_str));

                // Listeners are attached only in this branch, so the two bottom texts react to
                // clicks only when the bar itself is shown.
                setListent();
            } else {
                //不显示悬浮View

                if (web_bottom_ll.getVisibility() == View.VISIBLE) {
                    web_bottom_ll.setVisibility(View.GONE);
                }
            }

            //id，longitude，latitude，url
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())
                    && TextTools.isNull(((MyApplication) getApplicationContext()).longitude)
                    && TextTools.isNull(((MyApplication) getApplicationContext()).latitude)) {

            }
            // When the uid check fails, id keeps its empty value and the page is requested with
            // "uid=" and nothing after it.
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                id = userInfoDTO.getUid();
            }

            // String.valueOf turns whatever MyApplication stores into text; if the check fails the
            // parameter is sent empty.
            if (TextTools.isNull(((MyApplication) getApplicationContext()).longitude)) {
                longitude = String.valueOf(((MyApplication) getApplicationContext()).longitude);
            }


            if (TextTools.isNull(((MyApplication) getApplicationContext()).latitude)) {
                latitude = String.valueOf(((MyApplication) getApplicationContext()).latitude);
            }

            LogUtils.i("   longitude=" + longitude + "    latitude=" + latitude);

            // The caller chooses the base URL and id: MyJoinActivity uses getUrl with playid,
            // Home3Fragment uses getPlay_url with playid, and every other case uses getUrl with
            // getId. For example Home3Fragment with play_url "P", playid "7", uid "u1", longitude
            // "120.1" and latitude "30.2" loads "P?id=7&uid=u1&longitude=120.1&latitude=30.2".
            if(TextTools.isNull(from)){
                if (from.equals("MyJoinActivity")) {
                    // Values are joined without URL encoding and the query begins with "?", so the
                    // base URL is expected to carry no query string of its own.
                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude
                    );
                } else if (from.equals("MyPutActivity")) {
                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                } else if (from.equals("Home3Fragment")) {
                    web_web_wv.loadUrl(partyDTO.getPlay_url() +"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                }else if(from.equals("MyReceiver")){
                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                } else {
                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                }
            }else{
                web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
            }



            web_web_wv.setWebChromeClient(new WebChromeClient());

            // Page scripts can call the JsUtil object under the name "JsUtil", and JavaScript is
            // enabled, while file access from the WebView is turned off.
            web_web_wv.getSettings().setAllowFileAccess(false);
            final JsUtil jsUtil = new JsUtil(this);
            web_web_wv.addJavascriptInterface(jsUtil, "JsUtil");
            web_web_wv.getSettings().setJavaScriptEnabled(true);
            // Every page start shows the loading dialog and every page finish hides it; this
            // client also diverts phone links away from the WebView.
            web_web_wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    urlStr = url;
                    boolean bool = false;
                    if (url.indexOf("tel:") != -1) {
                        bool = true;
                        Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        bool = false;
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(WebActivity.this);
                            loadingDialog.show();
                            loadingDialog.setText("请稍候...");
                        }
                    }

                    return bool;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.i("@@@@   url=" +url);
                    urlStr = url;
                    if(loadingDialog ==null){
                        loadingDialog = new LoadingDialog(WebActivity.this);
                    }
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");



                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(loadingDialog !=null){
                        loadingDialog.dismiss();
                    }
                }

            });
        } else {
            ShowToast.showToast(WebActivity.this, "链接为空");

            if (web_bottom_ll.getVisibility() == View.VISIBLE) {
                web_bottom_ll.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Binds all view fields; a non-null, non-empty poster shows the pull-door view with that image
     * together with the gif views, and a missing poster hides all three.
     */
    void init() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);

        web_bottom_ll = (LinearLayout) findViewById(R.id.web_bottom_ll);
        web_right_ll = (LinearLayout) findViewById(R.id.web_right_ll);
        web_left_tv = (TextView) findViewById(R.id.web_left_tv);
        web_right_tv = (TextView) findViewById(R.id.web_right_tv);

        web_web_wv = (WebView) findViewById(R.id.web_web_wv);



        pullDoorView = (PullDoorView) findViewById(R.id.pullDoorView);
        gif_ll = (LinearLayout) findViewById(R.id.gif_ll);
        gif = (ImageView) findViewById(R.id.gif);
        if (partyDTO!=null&&partyDTO.getPoster()!=null&&!"".equals(partyDTO.getPoster())) {
            if (!pullDoorView.isShown())
                pullDoorView.setVisibility(View.VISIBLE);
            pullDoorView.setUriImage(partyDTO.getPoster());
            if (!gif_ll.isShown())
                gif_ll.setVisibility(View.VISIBLE);
            if (!gif.isShown())
                gif.setVisibility(View.VISIBLE);
        } else {
            if (pullDoorView.isShown())
                pullDoorView.setVisibility(View.GONE);
            if (gif_ll.isShown())
                gif_ll.setVisibility(View.GONE);
            if (gif.isShown())
                gif.setVisibility(View.GONE);
        }


    }

    /**
     * Registers both bottom texts through BaseActivity.setOnClick; their clicks are handled by
     * onClick below, which dispatches on view id.
     */
    void setListent() {
        setOnClick(web_left_tv);
        setOnClick(web_right_tv);
    }

    /**
     * Both buttons require the stored user and uid to pass the check; when either fails,
     * showExitDialog offers to open the login screen instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_left_tv:
                //留言

                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    // The dialog hands back the typed text as an Object, which is cast to String
                    // and posted by putMessage.
                    messageDialog = new MessageDialog(WebActivity.this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object t) {

                            String content = (String) t;
                            putMessage(content);

                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    messageDialog.show();
                    messageDialog.setCancleText(getResources().getString(R.string.cancle_str));
                    messageDialog.setSureText(getResources().getString(R.string.message_str));
                } else {
                    showExitDialog();
                }


                break;
            case R.id.web_right_tv:
                //立即参加

                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    // Join routing: playmoney "1", "3" or any other value signs up at once; "2"
                    // opens PayActivity when if_online_pay is "1", signs up when it is "0", and
                    // does nothing for any other value. With no playmoney, an empty or null money
                    // or a null if_online_pay signs up at once; otherwise the same "1"/"0" choice
                    // applies.
                    joinPartyDialog = new JoinPartyDialog(WebActivity.this, partyDTO, new JoinPartyDialog.OnJoinPartyListent() {
                        @Override
                        public void setSureCallBack(String signup_name, String signup_tel) {
                            if (partyDTO.getPlaymoney() != null) {
                                switch (partyDTO.getPlaymoney()) {
                                    case "1":
                                        putJoin(signup_name, signup_tel);
                                        break;
                                    case "2":
                                        if (partyDTO.getIf_online_pay() != null) {
                                            switch (partyDTO.getIf_online_pay()) {
                                                case "1":
                                                    // PayActivity receives the whole partyDTO plus the
                                                    // entered name and phone, so it has what it needs to
                                                    // finish the signup after payment.
                                                    Intent intent = new Intent(WebActivity.this,PayActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("partyDTO",partyDTO);
                                                    bundle.putString("signup_name",signup_name);
                                                    bundle.putString("signup_tel",signup_tel);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    break;
                                                case "0":
                                                    putJoin(signup_name, signup_tel);
                                                    break;
                                            }
                                        }
                                        break;
                                    case "3":
                                        putJoin(signup_name, signup_tel);
                                        break;
                                    default:
                                        putJoin(signup_name, signup_tel);
                                        break;
                                }
                            } else {
                                if (partyDTO.getIf_online_pay() != null) {
                                    if (partyDTO.getMoney() == null || "".equals(partyDTO.getMoney())) {
                                        putJoin(signup_name, signup_tel);
                                    } else {
                                        switch (partyDTO.getIf_online_pay()) {
                                            case "1":
                                                Intent intent = new Intent(WebActivity.this,PayActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("partyDTO",partyDTO);
                                                bundle.putString("signup_name",signup_name);
                                                bundle.putString("signup_tel",signup_tel);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                break;
                                            case "0":
                                                putJoin(signup_name, signup_tel);
                                                break;
                                        }
                                    }
                                } else {
                                    putJoin(signup_name, signup_tel);
                                }
                            }

                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    joinPartyDialog.show();
                    joinPartyDialog.setCancleText(getResources().getString(R.string.cancle_str));
                    // The confirm button reads "下一步" because confirming may lead on to payment
                    // rather than finish the signup straight away.
                    joinPartyDialog.setSureText("下一步");
                } else {
                    showExitDialog();
                }


                break;
            default:
                break;
        }


    }


    /**
     * Checks the network first, then shows the loading dialog and posts the message with the event
     * id, user uid and pwd; a code 200 reply reloads the page so the new message shows up.
     */
    private void putMessage(String content) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("https://app.partyhub.example/api5.php/Play/get_play_message.html");

            // getId() is preferred and getPlayid() is the fallback; when neither passes the check
            // the request is sent without any id parameter.
            if (TextTools.isNull(partyDTO.getId())) {
                requestParams.addBodyParameter("id", partyDTO.getId());
            } else {
                if (TextTools.isNull(partyDTO.getPlayid())) {
                    requestParams.addBodyParameter("id", partyDTO.getPlayid());
                }
            }

            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("content", content);

            // Each Xutils callback dismisses the loading dialog, so it is closed whether the
            // request succeeds, is cancelled or fails.
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // The server's msg is toasted for any parsed reply, but only code 200 reloads
                    // the page; an empty result or a reply that cannot be parsed gets its own
                    // toast.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(result);

                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(WebActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                // Same URL rules as onCreate; MyReceiver falls through to the
                                // default branch here, which builds the same getUrl plus getId
                                // address.
                                if(TextTools.isNull(from)){
                                    if (from.equals("MyJoinActivity")) {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude
                                        );
                                    } else if (from.equals("MyPutActivity")) {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    } else if (from.equals("Home3Fragment")) {
                                        web_web_wv.loadUrl(partyDTO.getPlay_url() +"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    } else {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    }
                                }else{
                                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);

                                }
                            }
                        } else {
                            ShowToast.showToast(WebActivity.this, "发送失败，请重试");
                        }

                    } else {
                        ShowToast.showToast(WebActivity.this, "服务器返回为空");
                    }

                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // Cancellation and error show the same "连接服务器失败" toast.
                    ShowToast.showToast(WebActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(WebActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });


        } else {
            ShowToast.showToast(WebActivity.this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * Same network check, dialog, id choice and reply handling as putMessage, but it posts the
     * signup name and phone to the join endpoint.
     */
    private void putJoin(String signup_name, String signup_tel) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("https://app.partyhub.example/api5.php/Play/get_play_join.html");

            if (TextTools.isNull(partyDTO.getId())) {
                requestParams.addBodyParameter("id", partyDTO.getId());
            } else {
                if (TextTools.isNull(partyDTO.getPlayid())) {
                    requestParams.addBodyParameter("id", partyDTO.getPlayid());
                }
            }

            // uid and pwd come from the userInfoDTO that onClick has already checked before this
            // method can be reached.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("signup_name", signup_name);
            requestParams.addBodyParameter("signup_tel", signup_tel);

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(result);

                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(WebActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {

                                if(TextTools.isNull(from)){
                                    if (from.equals("MyJoinActivity")) {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude
                                        );
                                    } else if (from.equals("MyPutActivity")) {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    } else if (from.equals("Home3Fragment")) {
                                        web_web_wv.loadUrl(partyDTO.getPlay_url() +"?id="+partyDTO.getPlayid()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    } else {
                                        web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);
                                    }
                                }else{
                                    web_web_wv.loadUrl(partyDTO.getUrl()+"?id="+partyDTO.getId()+"&uid="+id+"&longitude="+longitude+"&latitude="+latitude);

                                }

                            }
                        } else {
                            ShowToast.showToast(WebActivity.this, "发送失败，请重试");
                        }

                    } else {
                        ShowToast.showToast(WebActivity.this, "服务器返回为空");
                    }

                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(WebActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ShowToast.showToast(WebActivity.this, "连接服务器失败");
                }

                // Left empty, so the dialog for this request is closed only by the success, cancel
                // and error callbacks above.
                @Override
                public void callFinishBack() {

                }
            });


        } else {
            ShowToast.showToast(WebActivity.this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * Back first walks the WebView's own history; only when it has no earlier page does the key
     * fall through to the default, which closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_web_wv.canGoBack()) {
            web_web_wv.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reloads the user so a login made in LoginActivity counts on the next click; the id field
     * used in page URLs is not recomputed here and keeps its onCreate value.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        if (isChannel) {
            //刷新数据
            web_web_wv.reload();
            isChannel = false;
        }
    }

    /**
     * Replaces the field with whatever SaveTools has stored for this context.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(WebActivity.this);
    }

    /**
     * Asks "是否登录?"; confirming starts LoginActivity on top of this screen, so returning from it
     * passes through onResume and picks up the new user.
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(WebActivity.this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object t) {
                Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("是否登录?");
    }

    /**
     * Reloads the page every time the screen pauses, before the superclass call, so the page is
     * fresh when the user comes back, for example from PayActivity.
     */
    @Override
    protected void onPause() {
        web_web_wv.reload();
        super.onPause();

    }
}
