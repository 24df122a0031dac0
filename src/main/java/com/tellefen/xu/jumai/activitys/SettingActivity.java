/*
 * Settings screen that routes taps to account pages, an update check, feedback, an about page and
 * login or logout, depending on whether the saved user record and its uid pass the
 * TextTools.isNull check. The record is loaded in onCreate, and again in onResume when the static
 * isChannl flag was set; setTextView relabels the bottom text from it. Account rows open their
 * screen for a logged-in user and otherwise offer a login dialog, while the bottom text either
 * confirms logout or goes straight to login. Logout clears the chat session and stored data, then
 * resets JPush alias and tags through pushSet. pushSet does this by posting messages to mHandler,
 * whose callbacks retry on timeout.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.APPTools;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.UpDate;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class SettingActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    /**
     * These rows and exit_tv are registered through setOnClick and told apart by view id in
     * onClick.
     */
    private RelativeLayout alert_settings_rl, modify_pwd_rl, sys_update_rl, about_us_rl, secret_setting_rl,
            modify_tel_rl, feed_back_rl;
    private TextView exit_tv, sys_update_tv;
    /**
     * Shared by the login prompts and the logout confirmation; the note in onClick explains how it
     * is reused.
     */
    private ExitDialog exitDialog;
    private UserInfoDTO userInfoDTO;

    /**
     * Public and static, so other screens can set it. When it is true, onResume reloads the user
     * record and relabels exit_tv, then clears it, so one set causes one reload.
     */
    public static boolean isChannl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // getUserInfo runs before setTextView, which reads the record; init runs before setListent
        // and setTextView, which use the views.
        getUserInfo();
        init();
        setListent();
        setTextView();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.mine_setting_str_t));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        alert_settings_rl = (RelativeLayout) findViewById(R.id.alert_settings_rl);
        modify_pwd_rl = (RelativeLayout) findViewById(R.id.modify_pwd_rl);
        sys_update_rl = (RelativeLayout) findViewById(R.id.sys_update_rl);
        about_us_rl = (RelativeLayout) findViewById(R.id.about_us_rl);
        exit_tv = (TextView) findViewById(R.id.exit_tv);
        secret_setting_rl = (RelativeLayout) findViewById(R.id.secret_setting_rl);
        modify_tel_rl = (RelativeLayout) findViewById(R.id.modify_tel_rl);
        feed_back_rl = (RelativeLayout) findViewById(R.id.feed_back_rl);
        sys_update_tv = (TextView) findViewById(R.id.sys_update_tv);
        // The version text from APPTools is shown on the update row.
        String version = APPTools.getVersion(this);
        sys_update_tv.setText(version);
    }

    void setListent() {
        setOnClick(alert_settings_rl);
        setOnClick(modify_pwd_rl);
        setOnClick(secret_setting_rl);
        setOnClick(modify_tel_rl);
        setOnClick(sys_update_rl);
        setOnClick(feed_back_rl);
        setOnClick(about_us_rl);
        setOnClick(exit_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isChannl) {
            getUserInfo();
            setTextView();
        }
        // Cleared on every resume, so a later resume with no new set skips the reload.
        isChannl = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.alert_settings_rl:
                // && short-circuits, so getUid is read only when the record itself passed the
                // check; the same test guards every account row and the bottom text.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    intentClass(AlertSetActivity.class);
                } else {
                    // exitDialog is built once and reused by the entry branches; the logout text
                    // always builds its own, whose sure callback then stays for later entry taps.
                    // Only the title is reset on each show.
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                // Confirming the login prompt drops any stored record, opens
                                // LoginActivity and finishes this screen.
                                SaveTools.clearUserInfo(SettingActivity.this);
                                intentClass(LoginActivity.class);
                                finish();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                    }
                    exitDialog.show();
                    exitDialog.setTitleText("是否登录");
                }
                break;
            case R.id.secret_setting_rl:
                // Same gate and login dialog as the alert row; only the target screen differs, and
                // the same holds for the password and phone rows below.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    intentClass(SecretActivity.class);
                } else {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                SaveTools.clearUserInfo(SettingActivity.this);
                                intentClass(LoginActivity.class);
                                finish();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                    }
                    exitDialog.show();
                    exitDialog.setTitleText("是否登录");
                }
                break;
            case R.id.modify_pwd_rl:
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    intentClass(ModifyPwdActivity.class);
                } else {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                SaveTools.clearUserInfo(SettingActivity.this);
                                intentClass(LoginActivity.class);
                                finish();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                    }
                    exitDialog.show();
                    exitDialog.setTitleText("是否登录");
                }
                break;
            case R.id.modify_tel_rl:
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    intentClass(ModifyTelActivity.class);
                } else {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                SaveTools.clearUserInfo(SettingActivity.this);
                                intentClass(LoginActivity.class);
                                finish();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                    }
                    exitDialog.show();
                    exitDialog.setTitleText("是否登录");
                }
                break;
            case R.id.sys_update_rl:
                // The update check itself lives in UpDate; this row only starts it with this
                // activity as context.
                UpDate.checkUpDate(this, true);
                break;
            case R.id.feed_back_rl:
                Intent feedIntent = new Intent(this, FeedBackActivity.class);
                startActivity(feedIntent);
                break;
            case R.id.about_us_rl:
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                // WebActivity receives the page as a serializable PartyDTO holding its URL and
                // title, plus a "from" entry naming this screen.
                PartyDTO partyDTO = new PartyDTO();
                partyDTO.setUrl("http://api.service.example/api5.php/User/about.html");
                partyDTO.setTitle("关于我们");
                bundle.putString("from", "SettingActivity");
                bundle.putSerializable("partyDTO", partyDTO);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.exit_tv:
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    // A new dialog is built on each logout tap and replaces the shared one, so it
                    // carries the logout callback instead of the login one.
                    exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object obj) {
                            // Logout order: end the chat client session, raise MainFragment's
                            // static isChannel, clear stored user info and mail, reset push state,
                            // then open login and finish.
                            EMClient.getInstance().logout(true);
                            MainFragment.isChannel = true;
                            SaveTools.clearUserInfo(SettingActivity.this);
                            SaveTools.clearMail(SettingActivity.this);
                            pushSet();
                            intentClass(LoginActivity.class);
                            finish();
                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    exitDialog.show();
                    exitDialog.setTitleText("确定退出当前账号？");
                } else {
                    // Without a usable record the bottom text goes straight to the login screen,
                    // with no dialog.
                    intentClass(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * intnet跳转
     *
     * @param mClass
     */
    private void intentClass(Class mClass) {
        // A null class is ignored and nothing is started.
        if (mClass != null) {
            Intent intent = new Intent(this, mClass);
            startActivity(intent);
        }
    }

    /**
     * 从本地获取Userinfo
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * 设置展示
     */
    private void setTextView() {
        // The exit string appears only when the record, its uid and exit_tv all pass the check;
        // every other case shows the login string, in line with the record-and-uid test onClick
        // uses for exit_tv.
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
            if (TextTools.isNull(exit_tv)) {
                exit_tv.setText(getResources().getString(R.string.exit_str));
            } else {
                exit_tv.setText(getResources().getString(R.string.login_str_t));
            }
        } else {
            exit_tv.setText(getResources().getString(R.string.login_str_t));
        }
    }

    /**
     * Filled from SaveTools on each pushSet call and read only inside it.
     */
    private boolean isPush, isSound, isVibrator;

    private void pushSet() {
        // The three stored flags decide whether push runs at all and whether notifications use
        // sound and vibration.
        isPush = SaveTools.getBooleanPush(this, "mnotice");
        isSound = SaveTools.getBooleanPush(this, "snotice");
        isVibrator = SaveTools.getBooleanPush(this, "vnotice");
        // With push on, a stopped service is resumed before the alias and tag resets are posted;
        // with push off the service is stopped and no alias or tag call is made.
        if (isPush) {
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.resumePush(getApplicationContext());
            }
            setAlias("");
            setTag("");
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
        // Sound and vibration settings are applied whether push is on or off.
        PushSet.setting(this, isSound, isVibrator);
    }

    //----------------------------------极光------------------------------------------

    // 极光推送
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * MSG_SET_ALIAS and MSG_SET_TAGS are Message.what codes that tell mHandler which JPush call to
     * make; their values only need to differ.
     */
    private static final int MSG_SET_TAGS = 1002;

    //调用 JPush 消息推送接口，设置标签和别名
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 shows the alias in a toast; codes other than 0 and 6002 are dropped without a
            // retry.
            switch (code) {
                case 0:
                    ShowToast.showToast(SettingActivity.this, "alias=" + alias);
                    break;

                case 6002:
                    //设置超时且网络已连接时，1分钟后重试
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        // The retry carries the same alias, so it goes back through mHandler to
                        // setAliasAndTags with this callback; repeated timeouts keep retrying
                        // every 1000 * 60 = 60000 ms while connected.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    //设置超时且网络已连接时，1分钟后重试
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        // Same retry loop for tags: the same set is resent with mTagsCallback, and
                        // every other code, success included, is ignored.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //调用 JPush 消息推送接口，设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    //调用 JPush 消息推送接口，设置标签
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    private void setAlias(String alias) {
        // Going through mHandler puts the first call on the same path as the timeout retries.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    void setTag(String tag) {
        // 检查 tag 的有效性
        String[] sArray = {tag};
        // LinkedHashSet keeps insertion order and drops duplicates.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (TextTools.isNull(sTagItme)) {
                if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

}
