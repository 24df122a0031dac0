/*
 * Changes the user's bound phone number, with a verification code requested by SMS or by voice.
 * getCode posts a number and a type. On a 200 reply it starts a shared 60-second countdown, starts
 * TimeService, and saves the returned code keyed by that number. forgetpwdSubmit checks both
 * numbers and the password, and compares the typed code with the saved one before posting the
 * change. The countdown timer, the code button, the handler, the cooldown flag and the last typed
 * number are static. Because of that they outlive a single activity instance and connect the timer
 * callbacks to the screen.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.services.TimeService;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class ModifyTelActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private EditText modify_userTel_et, modify_verifily_et, modify_password_new_et, modify_password_again_et;
    private TextView modify_tel_save_tv;
    /**
     * Static so the static handler and timer can reach it. init reassigns it, so it always refers
     * to the view of the most recently created screen.
     */
    private static TextView modify_tel_getcode_tv;
    private TextView modify_tel_voice_tv;
    private LoadingDialog loadingDialog;
    /**
     * Message 0 restores the button's text, enables it and sets its blue background. Message 1
     * shows the remaining seconds from msg.obj over a grey background. The timer calls
     * dispatchMessage, so handleMessage runs at once on the calling thread and nothing is queued.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    modify_tel_getcode_tv.setText("获取验证码");
                    modify_tel_getcode_tv.setEnabled(true);
                    modify_tel_getcode_tv.setBackgroundResource(R.drawable.bg_text_blue_selector);
                    break;
                case 1:
                    modify_tel_getcode_tv.setText(msg.obj + "秒重新发送");
                    modify_tel_getcode_tv.setBackgroundResource(R.drawable.bg_text_grey);
                    break;
            }
        }
    };
    /**
     * false while the countdown is ticking and true again after onFinish. Only the voice-code path
     * reads it before requesting.
     */
    private static boolean isGetTelCode = true;
    /**
     * Holds the number typed into modify_userTel_et when the screen is destroyed, so the next
     * instance can refill the field in init.
     */
    private static String userTelTel;
    private static TimeCountRegister modifyTelTime;
    /**
     * Rendered with Html.fromHtml into modify_tel_voice_tv, which acts as the voice-code link.
     */
    private String html = "收不到短信？使用<font  color=\"#83bcfc\">语音验证码";
    /**
     * Set only after a successful code request in this instance, and used to stop TimeService
     * after the change succeeds.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tel);
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("修改绑定手机");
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
        modify_tel_voice_tv.setText(Html.fromHtml(html));
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        modify_tel_getcode_tv = (TextView) findViewById(R.id.modify_tel_getcode_tv);
        modify_tel_save_tv = (TextView) findViewById(R.id.modify_tel_save_tv);
        modify_userTel_et = (EditText) findViewById(R.id.modify_userTel_et);
        modify_verifily_et = (EditText) findViewById(R.id.modify_verifily_et);
        modify_password_new_et = (EditText) findViewById(R.id.modify_password_new_et);
        modify_password_again_et = (EditText) findViewById(R.id.modify_password_again_et);
        modify_tel_voice_tv = (TextView) findViewById(R.id.modify_tel_voice_tv);
        // The timer is built once (60 000 ms total, 1 000 ms per tick) and reused by every later
        // instance. A countdown started earlier keeps driving the button of the current screen.
        if (modifyTelTime == null) {
            modifyTelTime = new TimeCountRegister(60 * 1000, 1000);
        }
        // If a countdown is still running from an earlier instance, the button comes back
        // disabled.
        modify_tel_getcode_tv.setEnabled(isGetTelCode);
        if (userTelTel != null && !userTelTel.equals("")) {
            modify_userTel_et.setText(userTelTel);
        }
    }

    void setListent() {
        setOnClick(modify_tel_getcode_tv);
        setOnClick(modify_tel_save_tv);
        setOnClick(modify_tel_voice_tv);
        modify_userTel_et.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.modify_tel_getcode_tv:
                // The code is requested for the number in modify_password_again_et. When saving,
                // that same field is read as new_usertel, so the saved code is looked up under the
                // same number. Type 1 is sent for this button.
                String tel_code = modify_password_again_et.getText().toString().trim();
                getCode(tel_code, 1);
                break;
            case R.id.modify_tel_save_tv:
                String tel = modify_userTel_et.getText().toString().trim();
                String password = modify_password_new_et.getText().toString().trim();
                String new_usertel = modify_password_again_et.getText().toString().trim();
                String code = modify_verifily_et.getText().toString().trim();
                forgetpwdSubmit(tel, password, new_usertel, code);
                break;
            case R.id.modify_tel_voice_tv:
                String tel_code_v = modify_password_again_et.getText().toString().trim();
                // The voice link has no disabled state, so it checks the cooldown flag instead and
                // sends type 2. The SMS button relies on being disabled during the countdown.
                if (isGetTelCode){
                    getCode(tel_code_v, 2);
                }else {
                    ShowToast.showToast(this, "请稍候再获取");
                }
                break;
        }
    }

    /**
     * Checks run in order, each failure with its own toast: network, both numbers pass
     * TextTools.isNull, both are exactly 11 characters, password at least 6 characters, typed code
     * equals the saved one. Only then is the change posted.
     */
    void forgetpwdSubmit(String usertel, String password, final String new_usertel, final String verifily) {
        if (NetWrokCheck.isCheck(this)) {
            // The empty-number toast appears when TextTools.isNull returns false for either
            // number, which is the opposite result from the one that lets JSON be parsed elsewhere
            // in this file.
            if (!TextTools.isNull(usertel) || !TextTools.isNull(new_usertel)) {
                ShowToast.showToast(this, "电话号码不能为空");
            } else {
                // Example: a 10-character current number with an 11-character new one shows the
                // wrong-number toast, even though the new number is valid.
                if ((usertel.length() != 11 || new_usertel.length() != 11)) {
                    ShowToast.showToast(this, "电话号码错误");
                } else {
                    if (password.length() >= 6) {
                        // The typed code is compared with the one getCode saved under new_usertel.
                        // A code fetched for another number gives a different lookup and stops the
                        // request here.
                        if (verifily.equals(SaveTools.getCode(this, new_usertel))) {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(this);
                            }
                            loadingDialog.show();
                            loadingDialog.setText("请稍候...");
                            RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_updatetel.html");
                            requestParams.addBodyParameter("usertel", usertel);
                            requestParams.addBodyParameter("pwd", MD5.md5(password).toString());
                            requestParams.addBodyParameter("new_usertel", new_usertel);
                            requestParams.addBodyParameter("verifily", verifily);
                            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                                @Override
                                public void callSuccessBack(String json) {
                                    // cancel stops the ticks without calling onFinish, so onFinish
                                    // is called directly to set the flag back and restore the
                                    // button. This happens on every successful response, including
                                    // a non-200 code.
                                    modifyTelTime.cancel();
                                    modifyTelTime.onFinish();
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    if (TextTools.isNull(json)) {
                                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                        ShowToast.showToast(ModifyTelActivity.this, jsonOneObjectDTO.getMsg());
                                        if (jsonOneObjectDTO.getCode() == 200) {
                                            SaveTools.modfiyUserInfo(ModifyTelActivity.this, "usertel", new_usertel);
                                            finish();
                                            // stopService runs only if this instance started the
                                            // service in getCode; for a screen recreated since
                                            // then, intent is still null.
                                            if (intent != null){
                                                stopService(intent);
                                            }
                                        }
                                    } else {
                                        ShowToast.showToast(ModifyTelActivity.this, "服务器返回为空");
                                    }
                                }

                                @Override
                                public void callCancelBack() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    ShowToast.showToast(ModifyTelActivity.this, "服务器连接错误");
                                }

                                @Override
                                public void callErrorBack() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    ShowToast.showToast(ModifyTelActivity.this, "服务器连接错误");
                                }

                                @Override
                                public void callFinishBack() {

                                }
                            });
                        } else {
                            ShowToast.showToast(this, "验证码错误");
                        }
                    } else {
                        ShowToast.showToast(this, "密码太简单");
                    }
                }
            }
        } else {
            ShowToast.showToast(this, "当前网络不可用");
        }
    }

    /**
     * Requires a non-empty, exactly 11-character number, then posts it with the type, 1 from the
     * SMS button or 2 from the voice link.
     */
    void getCode(final String tel, int type) {
        if (tel == null || tel.equals("")) {
            ShowToast.showToast(this, "请输入手机号码");
        } else {
            if (tel.length() == 11) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
                RequestParams requestParams = new RequestParams("http://app.example/api5.php/User/get_upverifilys.html");
                requestParams.addBodyParameter("usertel", tel);
                requestParams.addBodyParameter("type", String.valueOf(type));
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                    @Override
                    public void callSuccessBack(String json) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (TextTools.isNull(json)) {
                            JsonOneStringObjectDTO jsonOneStringObjectDTO = JsonUtils.getCode(json);
                            // The parsed result is checked with TextTools.isNull too; otherwise
                            // the empty-response toast is shown.
                            if (TextTools.isNull(jsonOneStringObjectDTO)) {
                                ShowToast.showToast(ModifyTelActivity.this, jsonOneStringObjectDTO.getMsg());
                                // On code 200 the countdown starts, the button is disabled, and
                                // TimeService is started. The returned result is saved as the code
                                // for this number, which is what forgetpwdSubmit compares against.
                                if (jsonOneStringObjectDTO.getCode() == 200) {
                                    modifyTelTime.start();
                                    modify_tel_getcode_tv.setEnabled(false);
                                    intent = new Intent(ModifyTelActivity.this,TimeService.class);
                                    startService(intent);
                                    SaveTools.setCode(ModifyTelActivity.this, tel, jsonOneStringObjectDTO.getResult());
                                    ShowToast.showToast(ModifyTelActivity.this, "验证码15分钟内有效");
                                }
                            } else {
                                ShowToast.showToast(ModifyTelActivity.this, "服务器返回为空");
                            }
                        } else {
                            ShowToast.showToast(ModifyTelActivity.this, "服务器返回为空");
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(ModifyTelActivity.this, "服务器错误");
                    }

                    @Override
                    public void callErrorBack() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(ModifyTelActivity.this, "服务器错误");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });
            } else {
                ShowToast.showToast(this, "手机号码错误");
            }
        }
    }

    /**
     * Static, so it holds no reference to an activity and touches only the static button, flag and
     * handler.
     */
    private static class TimeCountRegister extends CountDownTimer {

        public TimeCountRegister(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            isGetTelCode = true;
            // The button is enabled here directly, and again by handler message 0 right after.
            modify_tel_getcode_tv.setEnabled(isGetTelCode);
            Message msg = new Message();
            msg.what = 0;
            handler.dispatchMessage(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            isGetTelCode = false;
            Message msg = new Message();
            msg.what = 1;
            // Integer division truncates: 42 300 ms remaining gives 42, shown as "42秒重新发送".
            msg.obj = millisUntilFinished / 1000;
            handler.dispatchMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The number is read after super.onDestroy but from a view this instance still holds. It
        // is kept in userTelTel for the next instance's init.
        userTelTel = modify_userTel_et.getText().toString().trim();
    }
}
