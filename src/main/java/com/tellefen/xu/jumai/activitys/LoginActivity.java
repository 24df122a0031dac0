/*
 * Logs a user in with a phone number and password. The input is checked, then posted to the server
 * with the password MD5-hashed. On code 200 the credentials are saved and the chat client
 * (EMClient) logs in as "fjmuid" plus the uid. Both chat outcomes then save the user info, apply
 * the stored push settings, and either close the screen or show a dialog leading to
 * UserInfoActivity. Push alias and tag go through mHandler, whose JPush callbacks repost the same
 * message after a minute on code 6002. The failure branches and the chat callbacks share
 * loadingDialog and dismiss it.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.chat.DemoHelper;
import com.tellefen.xu.jumai.chat.db.DemoDBManager;
import com.tellefen.xu.jumai.chat.ui.ContactListFragment;
import com.tellefen.xu.jumai.fragments.FriendFragment;
import com.tellefen.xu.jumai.fragments.MineFragment;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xutils.http.RequestParams;

public class LoginActivity extends BaseActivity{

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private TextView login_btn;
    private TextView login_reginter_tv;
    private TextView login_forget_tv;
    private EditText login_username_et;
    private EditText login_userpwd_et;
    /**
     * Created on the first submit that passes every check, and reused after that; each dismiss
     * site null-checks it first.
     */
    private LoadingDialog loadingDialog;
    //推送
    private boolean isPush ;//是否启用推送
    /**
     * Like isPush above, these are filled only in pushSet, from the SaveTools keys "mnotice",
     * "snotice" and "vnotice". The sound and vibrate values are then passed to PushSet.setting.
     */
    private  boolean isSound ;//提示声音
    private  boolean isVibrator ;//震动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init must run before setListent and the title-bar calls below, because they use the
        // views it looks up.
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue_54);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.login_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // Hides the soft keyboard using the title bar's window token before closing, since
                // init gives the username field focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);
                finish();
            }
            @Override
            public void setRightBack() {
            }
        });
    }

    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        login_btn = (TextView) findViewById(R.id.login_btn);
        login_reginter_tv = (TextView) findViewById(R.id.login_reginter_tv);
        login_forget_tv = (TextView) findViewById(R.id.login_forget_tv);
        login_username_et = (EditText) findViewById(R.id.login_username_et);
        login_userpwd_et = (EditText) findViewById(R.id.login_userpwd_et);
        // Prefills both fields with the phone and password that loginSubmit saves after a
        // successful login. Each field is set only when TextTools.isNull passes for its stored
        // value.
        login_username_et.requestFocus();
        String tel = SaveTools.getLoginTel(this);
        if (TextTools.isNull(tel)){
            login_username_et.setText(tel);
        }
        String pwd = SaveTools.getLoginPwd(this);
        if (TextTools.isNull(pwd)){
            login_userpwd_et.setText(pwd);
        }

    }

    void setListent(){
        // onClick below switches on the ids of these three views.
        setOnClick(login_btn);
        setOnClick(login_reginter_tv);
        setOnClick(login_forget_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.login_btn:
                // Both fields are trimmed, so surrounding spaces are dropped before the checks,
                // the hashing and the saving.
                String tel = login_username_et.getText().toString().trim();
                String password = login_userpwd_et.getText().toString().trim();
                loginSubmit(tel,password);

                break;
            case R.id.login_reginter_tv:
                intentClass(RegisterActivity.class);
                break;
            case R.id.login_forget_tv:
                intentClass(ForgetPwdActivity.class);
                break;
        }
    }

    private void intentClass(Class mClass){
        // The activity is started only when TextTools.isNull passes for the class.
        if (TextTools.isNull(mClass)){
            Intent intent = new Intent(LoginActivity.this,mClass);
            startActivity(intent);
        }
    }

    /**
     * Checks run in a fixed order: network, non-empty phone, exactly 11 characters, password of at
     * least 6 characters. The first one that fails shows its toast, and nothing is sent. For
     * example, "1380013800" (10 characters) stops at the length check. Any 11-character string
     * passes that check, digits or not.
     */
    void loginSubmit(String tel,String password){
        if (NetWrokCheck.isCheck(LoginActivity.this)){
            if (tel!=null&&!tel.equals("")){
                if (tel.length()==11){
                    if (password.length()>=6){
                        if (loadingDialog==null){
                            loadingDialog = new LoadingDialog(LoginActivity.this);
                        }
                        loadingDialog.show();
                        loadingDialog.setText("正在登陆...");
                        RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_login.html");
                        requestParams.addBodyParameter("usertel",tel);
                        // Only the MD5 of the password is sent. The plain trimmed password is what
                        // SaveTools stores on success.
                        requestParams.addBodyParameter("pwd",MD5.md5(password));
                        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                            @Override
                            public void callSuccessBack(String json) {
                                // Each failure branch dismisses the dialog itself. On code 200 the
                                // dialog stays open until a chat-login callback in loginHX
                                // dismisses it.
                                if (TextTools.isNull(json)){
                                    LogUtils.i("@@@@   json="+json);
                                    JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                    if (TextTools.isNull(jsonOneObjectDTO)){
                                        if (jsonOneObjectDTO.getCode()==200){
                                            UserInfoDTO userInfoDTO = jsonOneObjectDTO.getResult();
                                            // The completeness flag is copied from the response
                                            // envelope into the user object. loginHX later uses
                                            // userInfoDTO.getIntact() to choose between finish and
                                            // showExitDialog.
                                            userInfoDTO.setIntact(jsonOneObjectDTO.getIntact());
                                            // Credentials are saved before the chat login starts,
                                            // so they persist even when the chat login fails.
                                            SaveTools.setLoginTelPwd(LoginActivity.this,tel,password);
                                            loginHX(userInfoDTO);
                                        }else{
                                            if (loadingDialog!=null){
                                                loadingDialog.dismiss();
                                            }
                                            // Shows the server's own message for any code other
                                            // than 200.
                                            ShowToast.showToast(LoginActivity.this,jsonOneObjectDTO.getMsg());

                                        }
                                    }else{
                                        if (loadingDialog!=null){
                                            loadingDialog.dismiss();
                                        }
                                        ShowToast.showToast(LoginActivity.this,"服务器返回数据为空");
                                    }
                                }else{
                                    if (loadingDialog!=null){
                                        loadingDialog.dismiss();
                                    }
                                    ShowToast.showToast(LoginActivity.this,"服务器返回数据为空");
                                }

                            }

                            @Override
                            public void callCancelBack() {
                                if (loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                // A cancelled request and a failed one show the same
                                // connection-failure text.
                                ShowToast.showToast(LoginActivity.this,getResources().getString(R.string.fail_server_connect_str));
                            }

                            @Override
                            public void callErrorBack() {
                                if (loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                ShowToast.showToast(LoginActivity.this,getResources().getString(R.string.fail_server_connect_str));
                            }

                            // Nothing happens on finish; dismissing the dialog is left to the
                            // branches above.
                            @Override
                            public void callFinishBack() {

                            }
                        });
                    }else{
                        ShowToast.showToast(LoginActivity.this,"密码错误");
                    }
                }else{
                    ShowToast.showToast(LoginActivity.this,"电话号码错误");
                }
            }else{
                ShowToast.showToast(LoginActivity.this,"电话号码为空");
            }
        }else{
            ShowToast.showToast(LoginActivity.this,"当前网络不可用");
        }

    }

    /**
     * Shown when the profile is not marked complete. Confirming opens UserInfoActivity and
     * cancelling does not, but both finish this screen. The text, size and button label are set
     * after show().
     */
    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(LoginActivity.this,UserInfoActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void setCancleCallBack() {
                finish();
            }
        });
        exitDialog.show();
        exitDialog.setTitleText("您的资料未完善，将不会被搜索到。您可以前往 '我—>个人资料' 完善信息。");
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    /**
     * Re-reads the three stored switches on each call. With push enabled, JPush is resumed if it
     * is stopped, or initialized otherwise. Then, if the TextTools.isNull check passes, the uid is
     * set as both alias and tag. With push disabled, JPush is stopped. Sound and vibration are
     * applied in either case.
     */
    private void pushSet(UserInfoDTO userInfoDTO){
        isPush = SaveTools.getBooleanPush(LoginActivity.this,"mnotice");
        isSound = SaveTools.getBooleanPush(LoginActivity.this,"snotice");
        isVibrator = SaveTools.getBooleanPush(LoginActivity.this,"vnotice");
        if (isPush){
            if (JPushInterface.isPushStopped(getApplicationContext()))
            JPushInterface.resumePush(getApplicationContext());
            else  JPushInterface.init(getApplicationContext());
            if (TextTools.isNull(userInfoDTO)||TextTools.isNull(userInfoDTO.getUid())){
                setAlias(userInfoDTO.getUid());
                setTag(userInfoDTO.getUid());
            }
        }else{
            JPushInterface.stopPush(getApplicationContext());
        }
        PushSet.setting(this,isSound,isVibrator);//设置声音和震动
    }

    /**
     * The what-codes for mHandler messages. The alias message carries a String and the tag message
     * carries a Set<String>.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Retries only on result code 6002, and only if JPushUtil.isConnected. The alias is reposted
     * after 1000 * 60 = 60000 ms. handleMessage then calls setAliasAndTags again with this same
     * callback, so repeated 6002 results keep retrying once a minute while connected. Other codes
     * are ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Same retry rule as mAliasCallback, but it reposts the tag set it was given, as a
     * MSG_SET_TAGS message.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置标签
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * activity. Both the first alias and tag calls and every delayed retry reach JPush through
     * this one handler.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    //调用 JPush 接口来设置标签。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null,
                            (Set<String>) msg.obj,
                            mTagsCallback);
                    break;
            }
        }
    };

    /**
     * Returns without posting when the alias is empty or JPushUtil rejects it. Otherwise it posts
     * to mHandler, so the first call and any retry take the same path.
     */
    private void setAlias(String alias) {
        //检查 alias 是否为空
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        //检查 alias 的有效性
        if (!JPushUtil.isValidTagAndAlias(alias)) {
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Wraps the single tag in a LinkedHashSet. If the tag fails JPushUtil.isValidTagAndAlias, the
     * method returns and posts nothing.
     */
    void setTag(String tag){
        String[] sArray = {tag};
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // 检查 tag 的有效性
            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Closes the local chat database before setting the new current user name. It then logs in as
     * "fjmuid" plus the uid, with MD5 of the pwd value from the server result. For example, uid 42
     * logs in as "fjmuid42".
     */
    private void loginHX(final UserInfoDTO userInfoDTO){
        // 登陆环信
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName("fjmuid"+userInfoDTO.getUid());
        LogUtils.i("    环信   uid="+"fjmuid"+userInfoDTO.getUid());
            EMClient.getInstance().login("fjmuid" + userInfoDTO.getUid(), MD5.md5(userInfoDTO.getPwd()), new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Everything after the dismiss is posted to the UI thread, because this
                    // callback is not assumed to run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // load all local groups and conversations
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            Log.d("main", "登录聊天服务器成功！");
                            // These static flags on other screens are set to true after login. The
                            // error path sets the same flags except RecomBussinessActivity's.
                            MineFragment.isChannle = true;
                            FriendFragment.isChannl = true;
                            CircleInfoActivity.isChannel = true;
                            ContactListFragment.isChannel = true;
                            RecomBussinessActivity.isChannel = true;
                            SaveTools.setUserInfo(LoginActivity.this, userInfoDTO);
                            pushSet(userInfoDTO);
                            // Sends the "com.tellefen.xu.jumai" action with key 4 to any receivers
                            // of that action; only the success path sends it.
                            Intent intent_send_new_join_circle = new Intent();
                            intent_send_new_join_circle.setAction("com.tellefen.xu.jumai");
                            intent_send_new_join_circle.putExtra("key", 4);
                            sendBroadcast(intent_send_new_join_circle);

                            // update current user's display name
                            boolean updatenick = EMClient.getInstance().updateCurrentUserNick(
                                    MyApplication.currentUserNick.trim());
                            if (!updatenick) {
                                Log.e("LoginActivity", "update current user nick fail");
                            }
                            // get user's info
                            DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                            // A getIntact() of 1 finishes the screen directly; any other value,
                            // such as 0, shows the completion dialog first.
                            if (userInfoDTO.getIntact() == 1) {
                                finish();
                            } else {
                                showExitDialog();
                            }
                        }
                    });
                }
                @Override
                public void onProgress(int progress, String status) {
                }
                @Override
                public void onError(final int code, final String message) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.i("@@@@    message=" + message+"  code="+code);
                    Log.d("main", "登录聊天服务器失败！");
                    MineFragment.isChannle = true;
                    FriendFragment.isChannl = true;
                    CircleInfoActivity.isChannel = true;
                    ContactListFragment.isChannel = true;
                    SaveTools.setUserInfo(LoginActivity.this, userInfoDTO);
                    pushSet(userInfoDTO);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Makes the same finish-or-dialog choice as the success path, on the
                            // UI thread.
                            if (userInfoDTO.getIntact() == 1) {
                                finish();
                            } else {
                                showExitDialog();
                            }
                        }
                    });
                }
            });
    }


}
