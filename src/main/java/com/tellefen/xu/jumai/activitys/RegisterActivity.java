/*
 * Runs the first registration step. The user enters a phone number and requests an SMS code (type
 * 1) or a voice code (type 2), then submits the number, the code, the password twice and an
 * optional referrer. On a 200 reply, getCode stores the returned code per number through
 * SaveTools, starts the 60-second TimeCountRegister and starts TimeService. registerSubmit later
 * compares the typed code with that stored one before it posts the registration. The timer drives
 * the code button through handler and the isRegisterGetCode flag, and onDestroy keeps the typed
 * number in a static field so a recreated screen refills it.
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

/**
 * 注册第一个界面
 */
public class RegisterActivity extends BaseActivity {
    // 倒计时更新获取验证码按钮的Handler
    private Handler handler = new Handler(){
        // The timer callbacks call dispatchMessage directly, so this runs at once on the calling
        // thread instead of going through the message queue. what 0 restores the button text and
        // re-enables it; what 1 puts the remaining seconds from msg.obj into the label.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    register_getcode_tv.setText("获取验证码");
                    register_getcode_tv.setEnabled(true);
                    break;
                case 1:
                    // For example, a tick with 42900 ms left arrives here as 42 (integer division
                    // in onTick) and is shown as "42秒重新发送".
                    register_getcode_tv.setText(msg.obj + "秒重新发送");
                    break;
            }
        };
    };

    /**
     * Static, so it outlives the activity instance: onDestroy writes it from the phone field, and
     * init copies it back into that field when it is non-empty.
     */
    private static String userRegisterTel; // 用户注册时获取到的手机号码 为了防止切换界面 编号丢失

    private LinearLayout statebar_ll; // 状态栏
    private TopBarTitle tbt; // 标题栏

    private TextView register_getcode_tv; // 获取验证码
    private TextView register_save_tv; //注册保存
    private TextView register_voice_tv; // 语音的验证码
    private EditText register_tel_et; // 输入的电话号码
    private EditText register_code_et; // 输入的正确的验证码
    private EditText register_password_et; // 输入的密码
    private EditText register_againpwd_et; // 再次输入的密码
    private EditText register_recommend_et; // 推荐人的编号

    /**
     * Cleared on every timer tick and set again in onFinish. The voice-code click checks it, while
     * the SMS button is controlled by its enabled state instead.
     */
    private boolean isRegisterGetCode = true; // 是否可以获取验证码
    /**
     * Created in init with a 60 000 ms span and 1 000 ms ticks, so the label counts down from
     * about 59 to 0 before onFinish runs.
     */
    private TimeCountRegister time; // 计时器对象

    private LoadingDialog loadingDialog;

    /**
     * TimeService intent kept from the last successful code request. It stays null until then,
     * which is why the registration success path checks it before stopping the service.
     */
    private Intent intent;
    /**
     * Rendered through Html.fromHtml in onCreate so the trailing phrase gets the font colour.
     */
    private String html = "收不到短信？使用<font  color=\"#ffffff\">语音验证码";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // init must come before setListent and the title bar calls, because they use the views it
        // looks up.
        init(); // 初始化
        setListent(); // 设置监听
        StateBar.setStateBar(this, statebar_ll,R.color.blue_54); // 设置状态栏的颜色
        tbt.setLeft(true); // 设置左侧是否可以返回
        tbt.setRight(false); // 设置右侧是否显示
        tbt.setTitleText("用户注册"); // 设置顶部标题
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // 关闭当前界面
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        register_voice_tv.setText(Html.fromHtml(html));
    }

    // 初始化
    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        register_getcode_tv = (TextView) findViewById(R.id.register_getcode_tv);
        register_save_tv = (TextView) findViewById(R.id.register_save_tv);
        register_tel_et = (EditText) findViewById(R.id.register_tel_et);
        register_code_et = (EditText) findViewById(R.id.register_code_et);
        register_password_et = (EditText) findViewById(R.id.register_password_et);
        register_againpwd_et = (EditText) findViewById(R.id.register_againpwd_et);
        register_voice_tv = (TextView) findViewById(R.id.register_voice_tv);
        register_recommend_et = (EditText) findViewById(R.id.register_recommend_et);
        if(time == null){
            // 创建计时器对象
            time = new TimeCountRegister(60*1000, 1*1000);
        }
        // 设置获取验证码的点击点击
        register_getcode_tv.setEnabled(isRegisterGetCode);

        // Restores a number typed before the previous instance was destroyed; an empty saved
        // string leaves the field blank.
        if (userRegisterTel != null && !userRegisterTel.equals("")){
            register_tel_et.setText(userRegisterTel);
        }
    }

    // 设置监听
    void setListent(){
        setOnClick(register_getcode_tv);
        setOnClick(register_save_tv);
        setOnClick(register_voice_tv);

        // 获取焦点
        register_tel_et.requestFocus();
    }

    // 重写点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids route to the three actions. Every input is trimmed first, so a number padded with
        // spaces still passes the 11-character check.
        switch (v.getId()){
            case R.id.register_getcode_tv:
                String tel_code = register_tel_et.getText().toString().trim();
                // Type 1 asks for an SMS code. There is no isRegisterGetCode check here because
                // the button is disabled while the countdown runs.
                getCode(tel_code,1);

                break;
            case R.id.register_save_tv:
                String tel = register_tel_et.getText().toString().trim();
                String code = register_code_et.getText().toString().trim();
                String password = register_password_et.getText().toString().trim();
                String againPassword = register_againpwd_et.getText().toString().trim();
                String recommend = register_recommend_et.getText().toString().trim();
                registerSubmit(tel,code,password,againPassword,recommend);

                break;
            case R.id.register_voice_tv:
                // 语音验证码
                String tel_code_v = register_tel_et.getText().toString().trim();
                // The voice link stays clickable during the countdown, so this flag blocks a
                // second request until onFinish sets it again.
                if (isRegisterGetCode){
                    getCode(tel_code_v, 2);
                }else{
                    ShowToast.showToast(this, "请稍候再获取");
                }

                break;
        }

    }

    /**
     * 用来提交注册
     * @param tel
     * @param code
     * @param password
     * @param againPassword
     */
    void registerSubmit(final String tel, String code, final String password, String againPassword, String recommend){
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // network, empty number, length exactly 11, matching passwords, password length at least
        // 6, then the code. For example, "12345" typed twice passes the match but fails the
        // 6-character test with "密码太简单".
        if (NetWrokCheck.isCheck(this)){
            if (tel == null || tel.equals("")){
                ShowToast.showToast(this, "电话号码为空");
                return;
            }
            if (tel.length() == 11){
                if (password.equals(againPassword)){
                    if (password.length() >= 6){
                        // The typed code must equal the one getCode stored for this exact number.
                        // If the number was changed after the code was requested, a different or
                        // absent stored value is read and the user gets "验证码错误".
                        if (code.equals(SaveTools.getCode(this, tel))){

                            if (loadingDialog == null){
                                loadingDialog = new LoadingDialog(this);
                            }
                            loadingDialog.show();
                            loadingDialog.setText("请稍候...");
                            // 开始提交注册
                            RequestParams requestParams = new RequestParams("https://app.mall.example/api5.php/User/get_adduser.html");
                            requestParams.addBodyParameter("act", "register");
                            requestParams.addBodyParameter("usertel", tel);
                            // Only the MD5 form of the password is sent, and the same digest is
                            // stored locally on success.
                            requestParams.addBodyParameter("pwd", MD5.md5(password).toString());
                            requestParams.addBodyParameter("verifily", code);
                            requestParams.addBodyParameter("recommend", recommend);
                            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                                @Override
                                public void callSuccessBack(String json) {
                                    // 取消计时器的进行
                                    time.cancel();
                                    // cancel alone does not trigger onFinish, so it is called by
                                    // hand to re-enable the code button and reset its label. This
                                    // happens on every successful HTTP reply, including ones the
                                    // server rejects.
                                    time.onFinish();

                                    if (loadingDialog != null){loadingDialog.dismiss();}
                                    // The true branch of TextTools.isNull is the one that goes on
                                    // to parse and use the value; the else branches report an
                                    // empty server reply.
                                    if (TextTools.isNull(json)) {
                                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                        if (TextTools.isNull(jsonOneObjectDTO)) {
                                            // The server message is shown whatever the code; only
                                            // 200 goes on to save the user and move to the next
                                            // screen.
                                            ShowToast.showToast(RegisterActivity.this, jsonOneObjectDTO.getMsg());

                                            if (jsonOneObjectDTO.getCode() == 200){
                                                // 注册成功 记录信息 跳转界面
                                                UserInfoDTO userInfoDTO = new UserInfoDTO();
                                                // The uid comes from the server reply, while the
                                                // number and the password digest come from this
                                                // form.
                                                userInfoDTO.setUid(jsonOneObjectDTO.getUid());
                                                userInfoDTO.setUsertel(tel);
                                                userInfoDTO.setPwd(MD5.md5(password).toString());

                                                // 存储用户信息
                                                SaveTools.setUserInfo(RegisterActivity.this, userInfoDTO);

                                                Intent intent = new Intent(RegisterActivity.this, RegisterTwoActivity.class);
                                                startActivity(intent);
                                                // The callback keeps running after finish, so the
                                                // TimeService started by getCode is still stopped if
                                                // one was started.
                                                finish();
                                                // 停止计时服务
                                                if(null != RegisterActivity.this.intent){
                                                    stopService(RegisterActivity.this.intent);
                                                }
                                            }
                                        } else {
                                            ShowToast.showToast(RegisterActivity.this, "服务器返回为空");
                                        }
                                    } else {
                                        ShowToast.showToast(RegisterActivity.this, "服务器返回为空");
                                    }
                                }

                                @Override
                                public void callFinishBack() {

                                }

                                @Override
                                public void callCancelBack() {
                                    // Cancel and error only close the dialog and ask for a retry.
                                    // No validation state changes, so the user can submit again.
                                    if (loadingDialog != null){loadingDialog.dismiss();}
                                    ShowToast.showToast(RegisterActivity.this, "连接网络错误,请重试");
                                }

                                @Override
                                public void callErrorBack() {
                                    if (loadingDialog != null){loadingDialog.dismiss();}
                                    ShowToast.showToast(RegisterActivity.this, "连接网络错误,请重试");
                                }
                            });

                        }else{
                            ShowToast.showToast(this, "验证码错误");
                        }
                    }else{
                        ShowToast.showToast(this, "密码太简单");
                    }
                }else{
                    ShowToast.showToast(this, "密码不一致");
                }
            }else{
                ShowToast.showToast(this, "电话号码错误");
            }
        }else{
            ShowToast.showToast(this, "当前网络不可用");
        }
    }

    /**
     * 用来提交获取验证码的方法
     */
    void getCode(String tel, int type){
        // The same front checks as registration: network, non-empty, and exactly 11 characters
        // after trimming.
        if (NetWrokCheck.isCheck(this)){
            if (tel == null || tel.equals("")) {
                ShowToast.showToast(this, "请输入手机号码");
                return;
            }
            if (tel.length() == 11){
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");


                RequestParams requestParams = new RequestParams("http://app.mall.example/api5.php/User/get_verifily.html");
                requestParams.addBodyParameter("usertel", tel);
                requestParams.addBodyParameter("type", String.valueOf(type)); // 1到手机 2到语音

                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String result) {
                        if (loadingDialog != null){loadingDialog.dismiss();}
                        if (TextTools.isNull(result)) {
                            JsonOneStringObjectDTO jsonOneStringObjectDTO = JsonUtils.getCode(result);
                            if (TextTools.isNull(jsonOneStringObjectDTO)) {
                                ShowToast.showToast(RegisterActivity.this, jsonOneStringObjectDTO.getMsg());
                                // Only a 200 reply starts the countdown, disables the button,
                                // starts TimeService and stores the returned code. Any other code
                                // just shows the server message and leaves the button usable.
                                if (jsonOneStringObjectDTO.getCode() == 200) {
                                    // 打开计时器
                                    time.start();

                                    register_getcode_tv.setEnabled(false);

                                    // Kept in the field so the registration success path can stop
                                    // this service.
                                    intent = new Intent(RegisterActivity.this, TimeService.class);
                                    startService(intent);

                                    // Stored under the phone number; registerSubmit reads it back
                                    // with the same number to compare against the typed code.
                                    SaveTools.setCode(RegisterActivity.this, tel, jsonOneStringObjectDTO.getResult());
                                    ShowToast.showToast(RegisterActivity.this, "验证码15分钟内有效");
                                }
                            } else {
                                ShowToast.showToast(RegisterActivity.this, "服务器返回为空");
                            }
                        } else {
                            ShowToast.showToast(RegisterActivity.this, "服务器返回为空");
                        }
                    }

                    @Override
                    public void callFinishBack() {

                    }

                    @Override
                    public void callCancelBack() {
                        // Both failure callbacks only close the dialog. The timer is not started,
                        // so the button stays enabled for another try.
                        if (loadingDialog != null){loadingDialog.dismiss();}
                        ShowToast.showToast(RegisterActivity.this, "服务器错误");
                    }

                    @Override
                    public void callErrorBack() {
                        if (loadingDialog != null){loadingDialog.dismiss();}
                        ShowToast.showToast(RegisterActivity.this, "服务器错误");
                    }
                });


            }else{
                ShowToast.showToast(this, "手机号码错误");
            }
        }else{
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * 获取验证码的倒计时
     */
    private class TimeCountRegister extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCountRegister(long millisInFuture, long countDownInterval) {
            // The timing is fixed by the caller in init: 60 s in total, in 1 s steps.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs both when the countdown ends and when registration calls it by hand. It
            // re-enables the button directly, and again through what 0, which also restores the
            // label.
            isRegisterGetCode = true;
            register_getcode_tv.setEnabled(isRegisterGetCode);
            Message msg = new Message();
            msg.what = 0;
            handler.dispatchMessage(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clearing the flag on each tick is what makes the voice link refuse requests while
            // the countdown runs.
            isRegisterGetCode = false;

            Message msg = new Message();
            msg.what = 1;
            // Whole seconds left; for example, 30999 ms becomes 30, so the label never shows a
            // fraction.
            msg.obj = millisUntilFinished/1000;
            handler.dispatchMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the trimmed number into the static field so the next instance's init can refill
        // it.
        userRegisterTel = register_tel_et.getText().toString().trim();
        if (time != null){
            // Stops further ticks so the handler no longer writes to this screen's views. cancel
            // does not call onFinish.
            time.cancel();
        }
    }
}
