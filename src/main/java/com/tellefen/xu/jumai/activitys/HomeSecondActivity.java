/*
 * Shows one user's card page. A WebView loads the profile page built from the userInfoUrl extra
 * plus the stored user's uid, and native views and a sectioned list can be filled from a server
 * response through setData. The stored login is read from SaveTools in onCreate and again on every
 * onResume. The from extra decides whether the bottom action bar is shown and whether contact
 * details are masked. Tapping that bar checks login and profile completeness, then sends a
 * message, asks the user to complete the profile, or offers login. Page loads and network requests
 * share the loadingDialog field.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.CompanyInfoDTO;
import com.tellefen.xu.jumai.bean.HomeSecondDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductInfoDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHeight;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.Message3Dialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeSecondActivity extends BaseActivity {
    private TopBarTitle tbt;
    private LinearLayout statebar_ll,home_second_get_code_ll;
    private TextView home_second_get_code_tv,home_second_name_tv,home_second_word_tv,home_second_phone_tv,home_second_qq_tv,home_second_email_tv;
    private ListView home_second_lv;
    /**
     * Rows for home_second_lv. Each is a map whose "type" is 0 for a section title, 1 for a
     * ProductInfoDTO or 2 for a CompanyInfoDTO, and whose "key" holds the title string or that
     * DTO. setData rebuilds it, and both MyAdapter and the item click listener read it by
     * position.
     */
    private ArrayList<HashMap<String, Object>> list = null;
    /**
     * Scratch map reused while setData builds list. Each row gets a fresh instance, so rows never
     * share a map.
     */
    private HashMap<String, Object> map = null;
    private MyAdapter myAdapter;
    private SimpleDraweeView home_second_head_iv;
    private LoadingDialog loadingDialog;
    /**
     * id is the target user's id from the intent, sent as touid when messaging. from names the
     * calling screen and drives the bar visibility, dialog button text and contact masking.
     */
    private String id,from;
    private WebView home_second_web;
    private UserInfoDTO userInfoDTO;
    private Message3Dialog message3Dialog;
    /**
     * Last URL reported by the WebView callbacks. The toolbar back button compares it with the
     * initial profile URL. It starts empty, so before any page callback that comparison fails and
     * back goes to web history.
     */
    private String urlStr = "";
    private String userInfoUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_second);
        id = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        userInfoUrl = getIntent().getStringExtra("userInfoUrl");
        // Must run before the listener and loadUrl below, which both read userInfoDTO.getUid().
        getUserInfo();
        // Binds the view fields, so it has to come before the status bar and title bar calls that
        // use them.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.user_info_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                if (urlStr.equals(userInfoUrl + "?userid=" + userInfoDTO.getUid())) {
                    HomeSecondActivity.this.finish();
                } else {
                    home_second_web.goBack();
                }
            }

            @Override
            public void setRightBack() {

            }
        });
        // onClick below handles this view under case R.id.home_second_get_code_tv.
        setOnClick(home_second_get_code_tv);
        home_second_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only types 1 and 2 have cases, so tapping a section title row does nothing. For
                // the others, the row's title and url are copied into a PartyDTO and passed to
                // WebActivity as the serializable "partyDTO" extra.
                switch ((Integer) list.get(i).get("type")) {
                    case 1:
                        Intent intent1 = new Intent(HomeSecondActivity.this, WebActivity.class);
                        Bundle bundle1 = new Bundle();
                        PartyDTO partyDTO1 = new PartyDTO();
                        partyDTO1.setTitle(((ProductInfoDTO) list.get(i).get("key")).getTitle());
                        partyDTO1.setUrl(((ProductInfoDTO) list.get(i).get("key")).getUrl());
                        bundle1.putSerializable("partyDTO", partyDTO1);
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(HomeSecondActivity.this, WebActivity.class);
                        Bundle bundle2 = new Bundle();
                        PartyDTO partyDTO2 = new PartyDTO();
                        partyDTO2.setTitle(((CompanyInfoDTO) list.get(i).get("key")).getTitle());
                        partyDTO2.setUrl(((CompanyInfoDTO) list.get(i).get("key")).getUrl());
                        bundle2.putSerializable("partyDTO", partyDTO2);
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;
                }
            }
        });
        // The profile page loads only when userInfoUrl passes the TextTools.isNull check.
        // Otherwise the WebView stays empty.
        if (TextTools.isNull(userInfoUrl)) {
            home_second_web.loadUrl(userInfoUrl + "?userid=" + userInfoDTO.getUid());
        }
        home_second_web.getSettings().setAllowFileAccess(true);
        //JS所用
        JsUtil jsUtil = new JsUtil(this);
        home_second_web.addJavascriptInterface(jsUtil, "JsUtil");
        home_second_web.getSettings().setJavaScriptEnabled(true);
        home_second_web.setWebChromeClient(new WebChromeClient());
        home_second_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches "tel:" anywhere in the URL, not just as a prefix. The dialer opens and
                // returning true keeps the WebView from loading the URL itself.
                if (url.indexOf("tel:") != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    // A link with no host, or a host different from userInfoUrl's, is handed to an
                    // outside app. If no app can handle it, the exception is only printed. Either
                    // way true is returned, so the current page stays.
                    String host = Uri.parse(url).getHost();
                    if (null == host || !host.equals(Uri.parse(userInfoUrl).getHost())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Same-host link: its URL is recorded for the back button and a loading dialog
                    // is shown. Returning false lets the WebView load it.
                    urlStr = url;
                    if (null == loadingDialog) {
                        loadingDialog = new LoadingDialog(HomeSecondActivity.this);
                        loadingDialog.show();
                        loadingDialog.setText("请稍候...");
                    }
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Also runs for loads that never pass through shouldOverrideUrlLoading, such as
                // the initial loadUrl. The null check keeps a second dialog from opening when both
                // callbacks fire for one link.
                urlStr = url;
                if (null == loadingDialog) {
                    loadingDialog = new LoadingDialog(HomeSecondActivity.this);
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                urlStr = url;
                // The field is cleared after dismiss so that the next page start creates and shows
                // a new dialog.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The toolbar then shows the loaded page's title instead of the user_info_str set
                // earlier.
                tbt.setTitleText(view.getTitle());
            }
        });
        // homeFragment shows the bar with the get_code_str label, and any other value hides it. If
        // from fails the check, the bar keeps its layout visibility.
        if (TextTools.isNull(from)) {
            switch (from) {
                case "homeFragment":
                    if (home_second_get_code_ll.getVisibility() == View.GONE) {
                        home_second_get_code_ll.setVisibility(View.VISIBLE);
                    }
                    home_second_get_code_tv.setText(getResources().getString(R.string.get_code_str));
                    break;
                case "friendFragment":
                    if (home_second_get_code_ll.getVisibility() == View.VISIBLE) {
                        home_second_get_code_ll.setVisibility(View.GONE);
                    }
                    break;
                default:
                    if (home_second_get_code_ll.getVisibility() == View.VISIBLE) {
                        home_second_get_code_ll.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /*
    * 初始化
    * */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        home_second_get_code_tv = (TextView) findViewById(R.id.home_second_get_code_tv);
        home_second_lv = (ListView) findViewById(R.id.home_second_lv);
        home_second_lv.setFocusable(false);
        home_second_get_code_ll = (LinearLayout) findViewById(R.id.home_second_get_code_ll);
        home_second_head_iv = (SimpleDraweeView) findViewById(R.id.home_second_head_iv);
        home_second_name_tv = (TextView) findViewById(R.id.home_second_name_tv);
        home_second_word_tv = (TextView) findViewById(R.id.home_second_work_tv);
        home_second_phone_tv = (TextView) findViewById(R.id.home_second_phone_tv);
        home_second_qq_tv = (TextView) findViewById(R.id.home_second_qq_tv);
        home_second_email_tv = (TextView) findViewById(R.id.home_second_email_tv);
        home_second_web = (WebView) findViewById(R.id.home_second_web);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.home_second_get_code_tv:
                // All three checks are evaluated left to right and must pass. If any fails, the
                // login prompt is shown instead.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid()) && TextTools.isNull(userInfoDTO.getIntact())) {
                    // intact equal to 1 opens the message dialog. Any other value asks the user to
                    // complete their profile first.
                    if (userInfoDTO.getIntact() == 1) {
                        message3Dialog = new Message3Dialog(this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                // The dialog hands back its text as obj, cast to String. It is
                                // sent only when the target id passes the check.
                                if (TextTools.isNull(id)) {
                                    putMessage((String) obj, id);
                                }
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                        message3Dialog.show();
                        message3Dialog.setCancleText(getResources().getString(R.string.cancle_str));
                        // The confirm label is replaced only when from is homeFragment. Otherwise
                        // the dialog keeps its own default text.
                        if (TextTools.isNull(from)) {
                            switch (from) {
                                case "homeFragment":
                                    message3Dialog.setSureText("发送");
                                    break;
                            }
                        }
                    } else {
                        showAddUserInfo();
                    }
                } else {
                    showExitDialog();
                }
        }
    }

    /*
    * 获取名片详情
    * */
    void getUserInfo(String id) {
        // Without a connection nothing is posted and only a toast appears.
        if (NetWrokCheck.isCheck(this)) {
            // Reuses the shared dialog if one exists. The callbacks below dismiss it but leave the
            // field set.
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("加载中，请稍候...");
            // Posts the target id and expects a JSON body that JsonUtils parses into a
            // HomeSecondDTO wrapper.
            RequestParams requestParams = new RequestParams("http://app.shop.example/api5.php/Index/get_userlistinfo.html");
            requestParams.addBodyParameter("id", id);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // An empty or unparsable body toasts a fixed message. A code other than 200
                    // toasts the server's msg. Only code 200 with a result reaches setData.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<HomeSecondDTO> jsonOneObjectDTO = JsonUtils.getHomeSecondDTO(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            if (jsonOneObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(jsonOneObjectDTO.getResult())) {
                                    setData(jsonOneObjectDTO.getResult());
                                }
                            } else {
                                ShowToast.showToast(HomeSecondActivity.this, jsonOneObjectDTO.getMsg());
                            }
                        } else {
                            ShowToast.showToast(HomeSecondActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(HomeSecondActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled alike: close the dialog and report that the
                    // connection failed.
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(HomeSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(HomeSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    /*
    * 设置数据
    * */
    void setData(final HomeSecondDTO homeSecondDTO) {
        // The avatar is a square of one sixth of MainFragment.width. For example, a width of 1080
        // gives 180 by 180.
        home_second_head_iv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width / 6, MainFragment.width / 6));
        if (TextTools.isNull(homeSecondDTO.getHeadpic())) {
            try {
                // Circular image with the default head shown while loading and on failure. If bind
                // throws, the default head is set directly.
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult).setFailureDrawableId(R.mipmap.iv_head_defult)
                        .setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
                x.image().bind(home_second_head_iv, homeSecondDTO.getHeadpic(), options);
            } catch (Exception ex) {
                home_second_head_iv.setImageResource(R.mipmap.iv_head_defult);
            }
        } else {
            home_second_head_iv.setImageResource(R.mipmap.iv_head_defult);

        }
        // Falls back to a fixed not-set label when the name fails the check.
        if (TextTools.isNull(homeSecondDTO.getName())) {
            home_second_name_tv.setText(homeSecondDTO.getName());
        } else {
            home_second_name_tv.setText("未设置");
        }
        if (TextTools.isNull(homeSecondDTO.getWork()) && TextTools.isNull(homeSecondDTO.getCompany())) {
            // Work and company are joined with no separator, so "X" and "Y" display as "XY".
            home_second_word_tv.setText(homeSecondDTO.getWork() + homeSecondDTO.getCompany());
        } else if (TextTools.isNull(homeSecondDTO.getWork()) && !TextTools.isNull(homeSecondDTO.getCompany())) {
            home_second_word_tv.setText(homeSecondDTO.getWork());
        } else if (TextTools.isNull(homeSecondDTO.getCompany()) && !TextTools.isNull(homeSecondDTO.getWork())) {
            home_second_word_tv.setText(homeSecondDTO.getCompany());
        } else {
            home_second_word_tv.setText("未设置");
        }
        // && short-circuits, so from.equals is reached only after from passes the check. This
        // branch masks details; friendFragment, or a from that fails the check, shows them in
        // full.
        if (TextTools.isNull(from) && !from.equals("friendFragment")) {
            if (TextTools.isNull(homeSecondDTO.getUsertel())) {
                // Half the phone is starred from the end. For example, "12345678" with length 8
                // gives 8 / 2 = 4, so it shows "1234****".
                home_second_phone_tv.setText(replaceSubString(homeSecondDTO.getUsertel(), homeSecondDTO.getUsertel().length() / 2));
                home_second_phone_tv.setTextColor(getResources().getColor(R.color.grey_66));
            } else {
                home_second_phone_tv.setText("");
            }
            if (TextTools.isNull(homeSecondDTO.getQq())) {
                // The QQ number is masked the same way as the phone, keeping the first half.
                home_second_qq_tv.setText(replaceSubString(homeSecondDTO.getQq(), homeSecondDTO.getQq().length() / 2));
            } else {
                home_second_qq_tv.setText("");
            }
            if (TextTools.isNull(homeSecondDTO.getUsertel())) {
                home_second_email_tv.setText(replaceEmail(homeSecondDTO.getEmail()));
            } else {
                home_second_email_tv.setText("");
            }
        } else {
            // Full details: the phone turns blue and tapping it opens the dialer with a tel: URI
            // of the number.
            if (TextTools.isNull(homeSecondDTO.getUsertel())) {
                home_second_phone_tv.setText(homeSecondDTO.getUsertel());
                home_second_phone_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + homeSecondDTO.getUsertel()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                home_second_phone_tv.setTextColor(getResources().getColor(R.color.blue));
            } else {
                home_second_phone_tv.setText("");
            }
            if (TextTools.isNull(homeSecondDTO.getUsertel())) {
                home_second_qq_tv.setText(homeSecondDTO.getQq());
            } else {
                home_second_qq_tv.setText("");
            }
            if (TextTools.isNull(homeSecondDTO.getUsertel())) {
                home_second_email_tv.setText(homeSecondDTO.getEmail());
            } else {
                home_second_email_tv.setText("");
            }
        }
        // The rows are rebuilt from scratch. Two products and one company give five rows: title,
        // product, product, title, company.
        list = new ArrayList<>();
        map = new HashMap<>();
        map.put("type", 0);
        map.put("key", getResources().getString(R.string.mine_product_str));
        list.add(map);
        for (ProductInfoDTO productInfo : homeSecondDTO.getProductinfo()) {
            map = new HashMap<>();
            map.put("type", 1);
            map.put("key", productInfo);
            list.add(map);
        }
        map = new HashMap<>();
        map.put("type", 0);
        map.put("key", getResources().getString(R.string.mine_business_info_str));
        list.add(map);
        for (CompanyInfoDTO companyInfo : homeSecondDTO.getCompanyinfo()) {
            map = new HashMap<>();
            map.put("type", 2);
            map.put("key", companyInfo);
            list.add(map);
        }
        // A fresh adapter is set on every call, so the list always reflects the rows just built.
        myAdapter = new MyAdapter(this);
        home_second_lv.setAdapter(myAdapter);
        // Runs after setAdapter, so the helper receives a list view that already has its rows.
        ViewHeight.setListViewHeightBasedOnChildren(home_second_lv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through web history while there is any, then falls to
        // the default behavior. The toolbar back button instead decides by comparing URLs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && home_second_web.canGoBack()) {
            home_second_web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    * 发送消息
    * */
    private void putMessage(String text, String id) {
        if (NetWrokCheck.isCheck(this)) {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = null;
            // All three branches build the same endpoint, so from does not change the request.
            if (TextTools.isNull(from)) {
                switch (from) {
                    case "homeFragment":
                        requestParams = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
                        break;
                    default:
                        requestParams = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
                        break;
                }
            } else {
                requestParams = new RequestParams("https://app.shop.example/api5.php/Index/get_add_friend.html");
            }
            // touid is the card's owner. uid and pwd come from the stored login, and content is
            // the dialog text.
            requestParams.addBodyParameter("touid", id);
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("content", text);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // Once the body parses, the server's msg is toasted whatever its code. Only an
                    // unparsable body gives the fixed failure toast.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(HomeSecondActivity.this, jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(HomeSecondActivity.this, "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(HomeSecondActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(HomeSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(HomeSecondActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * Called from onCreate and every onResume. Coming back from LoginActivity or UserInfoActivity,
     * both opened by the dialogs here, therefore picks up the updated login and profile state.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /*
    * 显示登录dialog
    * */
    private void showExitDialog() {
        // Login prompt: confirming opens LoginActivity, and cancelling only closes the dialog.
        final ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(HomeSecondActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("是否登录?");
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    protected void onPause() {
        // The current page is reloaded each time the activity pauses, before the base pause runs.
        home_second_web.reload();
        super.onPause();
    }

    /*
    * 弹出完善信息Dialog
    * */
    private void showAddUserInfo() {
        // Explains that an incomplete profile blocks card exchange. The confirm button, relabelled
        // after show, opens UserInfoActivity.
        final ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(HomeSecondActivity.this, UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("您的资料未完善，无法交换名片。您可以前往 '我—>个人资料' 完善信息。");
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    /**
     * Reads the outer list directly rather than a copy, so list must be filled before this adapter
     * is attached.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's stored type is used as the view type. Its values 0 to 2 stay below the
            // count of 3 returned next, as ListView requires.
            return (Integer) list.get(position).get("type");
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A null view is inflated for the row's type, given a holder and filled. A recycled
            // view is refilled through its tagged holder. Because view types are reported,
            // ListView only recycles a view into a row of the same type, so the tag cast matches.
            int type = getItemViewType(position);
            if (null == view) {
                switch (type) {
                    case 0:
                        view = inflater.inflate(R.layout.item_home_second_tag, null);
                        HolderTab holderTab = new HolderTab();
                        holderTab.item_home_second_tag_tv = (TextView) view.findViewById(R.id.item_home_second_tag_tv);
                        holderTab.item_home_second_tag_tv.setText(String.valueOf(list.get(position).get("key")));
                        view.setTag(holderTab);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.item_home_second_product, null);
                        HolderProduct holderProduct = new HolderProduct();
                        holderProduct.item_home_second_product_iv = (SimpleDraweeView)
                                view.findViewById(R.id.item_home_second_product_iv);
                        // Product thumbnails are squares of one eighth of MainFragment.width. For
                        // example, 1080 gives 135.
                        holderProduct.item_home_second_product_iv.setLayoutParams(new RelativeLayout.LayoutParams(MainFragment.width / 8, MainFragment.width / 8));
                        holderProduct.item_home_second_product_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (TextTools.isNull(((ProductInfoDTO) list.get(position).get("key")).getImage())) {
                            try {
                                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_product_defult).setFailureDrawableId(R.mipmap.iv_product_defult)
                                        .setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
                                x.image().bind(holderProduct.item_home_second_product_iv, ((ProductInfoDTO) list.get(position).get("key")).getImage(), options);
                            } catch (Exception ex) {
                                holderProduct.item_home_second_product_iv.setImageResource(R.mipmap.iv_product_defult);
                            }
                        } else {
                            holderProduct.item_home_second_product_iv.setImageResource(R.mipmap.iv_product_defult);
                        }
                        holderProduct.item_home_second_product_tv = (TextView) view.findViewById(R.id.item_home_second_product_tv);
                        holderProduct.item_home_second_product_tv.setText(((ProductInfoDTO) list.get(position).get("key")).getTitle());
                        view.setTag(holderProduct);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.item_home_second_business, null);
                        HolderBusiness holderBusiness = new HolderBusiness();
                        holderBusiness.item_home_second_business_tv = (TextView) view.findViewById(R.id.item_home_second_business_tv);
                        holderBusiness.item_home_second_business_tv.setText(((CompanyInfoDTO) list.get(position).get("key")).getTitle());
                        view.setTag(holderBusiness);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        HolderTab holderTab = (HolderTab) view.getTag();
                        holderTab.item_home_second_tag_tv.setText(String.valueOf(list.get(position).get("key")));
                        break;
                    case 1:
                        HolderProduct holderProduct = (HolderProduct) view.getTag();
                        if (TextTools.isNull(((ProductInfoDTO) list.get(position).get("key")).getImage())) {
                            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_product_defult).setFailureDrawableId(R.mipmap.iv_product_defult)
                                    .setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
                            x.image().bind(holderProduct.item_home_second_product_iv, ((ProductInfoDTO) list.get(position).get("key")).getImage(), options);
                        }
                        holderProduct.item_home_second_product_tv.setText(((ProductInfoDTO) list.get(position).get("key")).getTitle());
                        break;
                    case 2:
                        HolderBusiness holderBusiness = (HolderBusiness) view.getTag();
                        holderBusiness.item_home_second_business_tv.setText(((CompanyInfoDTO) list.get(position).get("key")).getTitle());
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Keeps the first length minus strint characters and appends strint stars. For example,
     * "123456" with strint 3 gives "123***". If str is not longer than strint, for example the
     * empty string with 0, it returns "".
     */
    public String replaceSubString(String str, int strint) {
        String strSub = "";
        if (str.length() > strint) {
            try {
                strSub = str.substring(0, str.length() - strint);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < strint; i++) {
                    stringBuffer = stringBuffer.append("*");
                }
                strSub = strSub + stringBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSub;
    }

    private String replaceEmail(String str) {
        String strSub = "";
        try {
            String[] strings = str.split("@");
            strSub = strings[0].substring(0, strings[0].length() / 2);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < strings[0].length() / 2; i++) {
                stringBuffer = stringBuffer.append("*");
            }
            strSub = strSub + stringBuffer.toString();
            for (int i = 1; i < strings.length; i++) {
                strSub = strSub + "@" + strings[i];
            }
        } catch (Exception e) {

        }
        return strSub;
    }
}
