/*
 * Drives a password-reset screen. The user asks for a verification code by text or by voice, then
 * submits a new password that is checked on the device before it is posted to the server. A
 * successful code request stores the server's returned code through SaveTools under the phone
 * number, starts a one-minute CountDownTimer and a TimeService, and disables the request button.
 * Each timer tick goes through a static Handler that rewrites the static button's label. A submit
 * with a 200 reply cancels the timer, closes the screen and stops the service; the static fields
 * carry the button, timer and last typed number over to the next instance.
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

public class ForgetPwdActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private EditText forget_userTel_et,forget_verifily_et,forget_password_new_et,forget_password_again_et;
    /**
     * Static so the static handler can reach the button without holding a reference to any
     * activity instance.
     */
    private static TextView forget_pwd_getcode_tv;
    private TextView forget_pwd_save_tv,forget_pwd_voice_tv;
    /**
     * Static and shared across instances, which is why init cancels any countdown left by an
     * earlier instance before creating a new one.
     */
    private static TimeCountRegister forgetTime;
    /**
     * Phone number saved in onDestroy; init writes it back into the phone field when it is
     * non-empty.
     */
    private static String userPwdTel;
    private LoadingDialog loadingDialog;
    /**
     * False while the countdown is ticking, true before the first tick and after it finishes; the
     * voice link relies on it because that view is never disabled.
     */
    private boolean isGetCode=true;
    /**
     * Set only after a successful code request, so a later successful submit stops the same
     * service; stays null if this instance never got a code.
     */
    private Intent intent;
    /**
     * The font tag colours the text that follows it blue once Html.fromHtml renders it.
     */
    private String html="收不到短信？使用<font  color=\"#83bcfc\">语音验证码";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        init();
        setListent();
        StateBar.setStateBar(this,statebar_ll,R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.login_forget_password_str));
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
        // Html.fromHtml turns the font tag into a coloured span instead of showing the tag text.
        forget_pwd_voice_tv.setText(Html.fromHtml(html));
    }

    void init(){
        statebar_ll= (LinearLayout) findViewById(R.id.statebar_ll);
        tbt= (TopBarTitle) findViewById(R.id.tbt);
        forget_pwd_getcode_tv= (TextView) findViewById(R.id.forget_pwd_getcode_tv);
        forget_pwd_save_tv= (TextView) findViewById(R.id.forget_pwd_save_tv);
        forget_userTel_et= (EditText) findViewById(R.id.forget_userTel_et);
        forget_verifily_et= (EditText) findViewById(R.id.forget_verifily_et);
        forget_password_new_et= (EditText) findViewById(R.id.forget_password_new_et);
        forget_password_again_et= (EditText) findViewById(R.id.forget_password_again_et);
        forget_pwd_voice_tv= (TextView) findViewById(R.id.forget_pwd_voice_tv);
        if (forgetTime!=null){
            forgetTime.cancel();
        }
        // Created but not started: one minute in total with a tick about every second, and getCode
        // starts it only after the server accepts the request.
        forgetTime=new TimeCountRegister(1000*60,1000);
        // A new instance starts with isGetCode true, so the button begins enabled.
        forget_pwd_getcode_tv.setEnabled(isGetCode);
        if (userPwdTel!=null&&!userPwdTel.equals("")){
            forget_userTel_et.setText(userPwdTel);
        }
    }
    void setListent(){
        setOnClick(forget_pwd_getcode_tv);
        setOnClick(forget_pwd_save_tv);
        setOnClick(forget_pwd_voice_tv);
        forget_userTel_et.requestFocus();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.forget_pwd_getcode_tv:{//获取验证码
                String tel_code=forget_userTel_et.getText().toString().trim();
                // Type 1 is sent as the "type" form field for the plain button; the voice link
                // sends 2.
                getCode(tel_code,1);
                break;
            }
            case R.id.forget_pwd_save_tv:{//提交信息
                String tel=forget_userTel_et.getText().toString().trim();
                String code=forget_verifily_et.getText().toString().trim();
                String password=forget_password_new_et.getText().toString().trim();
                String againPassword=forget_password_again_et.getText().toString().trim();
                forgetpwdSubmit(tel,code,password,againPassword);
                break;
            }
            case R.id.forget_pwd_voice_tv:{
                String tel_code_v=forget_userTel_et.getText().toString().trim();
                // The button is disabled during the countdown but this link is not, so the flag
                // blocks repeat voice requests instead.
                if (isGetCode){
                    getCode(tel_code_v,2);
                }else{
                    ShowToast.showToast(this,"请稍候再获取");
                }
                break;
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure only shows a toast, sending nothing. For
     * example, an 11-digit number with "abc12" typed twice passes the match check but fails the
     * length check with "too simple".
     */
    void forgetpwdSubmit(String tel,String code,String password,String againPassword){
        if (NetWrokCheck.isCheck(this)){

            if (tel==null||tel.equals("")){
                ShowToast.showToast(this,"电话号码为空");
            }else if (tel.length()==11){
                if (password.equals(againPassword)){
                    if (password.length()>=6){
                        // The typed code must equal what SaveTools returns for this number;
                        // getCode fills that value with the server's result after a successful
                        // request.
                        if (code.equals(SaveTools.getCode(this,tel))){
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(this);
                            }
                            loadingDialog.show();
                            loadingDialog.setText("请稍候...");
                            RequestParams requestParams=new RequestParams("https://app.service.example/api5.php/User/get_findpwd.html");
                            requestParams.addBodyParameter("usertel",tel);
                            // The trimmed password is sent as its MD5 hash, not as typed.
                            requestParams.addBodyParameter("pwd",MD5.md5(password).toString());
                            requestParams.addBodyParameter("verifily",code);
                            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                                @Override
                                public void callSuccessBack(String json) {
                                    // Every callback dismisses the dialog first, so it closes
                                    // whatever the outcome.
                                    if (ForgetPwdActivity.this.loadingDialog!=null){
                                        ForgetPwdActivity.this.loadingDialog.dismiss();
                                    }
                                    if (TextTools.isNull(json)) {
                                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                        ShowToast.showToast(ForgetPwdActivity.this, jsonOneObjectDTO.getMsg());
                                        // Only code 200 ends the flow; any other code just shows
                                        // the server's message and keeps the screen open.
                                        if (jsonOneObjectDTO.getCode() == 200) {
                                            if (forgetTime!=null){
                                                forgetTime.cancel();
                                            }
                                            ForgetPwdActivity.this.finish();
                                            // Stops the service only when this instance started it
                                            // in getCode.
                                            if (intent!=null){
                                                stopService(intent);
                                            }
                                        }
                                    } else {
                                        ShowToast.showToast(ForgetPwdActivity.this, "服务器返回为空");
                                    }
                                }

                                @Override
                                public void callCancelBack() {
                                    if (ForgetPwdActivity.this.loadingDialog!=null){
                                        ForgetPwdActivity.this.loadingDialog.dismiss();
                                    }
                                    ShowToast.showToast(ForgetPwdActivity.this,"服务器连接错误");
                                }

                                @Override
                                public void callErrorBack() {
                                    if (ForgetPwdActivity.this.loadingDialog!=null){
                                        ForgetPwdActivity.this.loadingDialog.dismiss();
                                    }
                                    ShowToast.showToast(ForgetPwdActivity.this,"服务器连接错误");
                                }

                                @Override
                                public void callFinishBack() {

                                }
                            });
                        }else{
                            ShowToast.showToast(this,"验证码错误");
                        }

                    }else{
                        ShowToast.showToast(this,"密码太简单");
                    }

                }else{
                    ShowToast.showToast(this,"密码不一致");
                }

            }else{
                ShowToast.showToast(this,"电话号码错误");
            }
        }else {
            ShowToast.showToast(this,"当前网络不可用");
        }
    }
    /**
     * Validates the number like forgetpwdSubmit (non-empty, 11 characters) but needs no network
     * check before posting.
     */
    void getCode(String tel,int type){
        if (tel!=null&&!tel.equals("")){
            if (tel.length()==11){
                // The same dialog object is reused across requests and created lazily on first
                // use.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
                RequestParams requestParams = new RequestParams("http://app.service.example/api5.php/User/get_verifilys.html");
                requestParams.addBodyParameter("usertel", tel);
                requestParams.addBodyParameter("type", String.valueOf(type));
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if (ForgetPwdActivity.this.loadingDialog!=null){
                            ForgetPwdActivity.this.loadingDialog.dismiss();
                        }
                        if (TextTools.isNull(json)) {
                            JsonOneStringObjectDTO jsonOneObjectDTO = JsonUtils.getCode(json);
                            // Both the raw text and the parsed object must pass TextTools.isNull
                            // before the server message is read; either failure shows the
                            // empty-reply toast.
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(ForgetPwdActivity.this, jsonOneObjectDTO.getMsg());
                                if (jsonOneObjectDTO.getCode() == 200){
                                    if (forgetTime!=null){
                                        // forgetTime is null only after onDestroy has cleared it,
                                        // so a reply arriving after teardown skips the countdown.
                                        forgetTime.start();
                                        forget_pwd_getcode_tv.setEnabled(false);
                                    }
                                    intent=new Intent(ForgetPwdActivity.this,TimeService.class);
                                    startService(intent);
                                    // Stores the server's result under this number;
                                    // forgetpwdSubmit later compares the typed code against it.
                                    SaveTools.setCode(ForgetPwdActivity.this, tel, jsonOneObjectDTO.getResult());
                                    ShowToast.showToast(ForgetPwdActivity.this, "验证码15分钟内有效");
                                }
                            } else {
                                ShowToast.showToast(ForgetPwdActivity.this, "服务器返回为空");
                            }
                        } else {
                            ShowToast.showToast(ForgetPwdActivity.this, "服务器返回为空");
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        if (ForgetPwdActivity.this.loadingDialog!=null){
                            ForgetPwdActivity.this.loadingDialog.dismiss();
                        }
                        ShowToast.showToast(ForgetPwdActivity.this, "服务器错误");
                    }

                    @Override
                    public void callErrorBack() {
                        if (ForgetPwdActivity.this.loadingDialog!=null){
                            ForgetPwdActivity.this.loadingDialog.dismiss();
                        }
                        ShowToast.showToast(ForgetPwdActivity.this, "服务器错误");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });
            }else{
                ShowToast.showToast(this,"手机号码错误");
            }

        }else{
            ShowToast.showToast(this,"请输入手机号码");
        }

    }
    /**
     * Non-static inner class, so its callbacks write the isGetCode field of the instance that
     * created it.
     */
    private class TimeCountRegister extends CountDownTimer{

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCountRegister(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //计时完毕时触发
            isGetCode=true;
            // Enables the button directly as well as through the handler's case 0, which also
            // restores its label and background.
            forget_pwd_getcode_tv.setEnabled(isGetCode);
            Message message=new Message();
            message.what=0;
            // dispatchMessage runs handleMessage at once on the calling thread instead of queueing
            // the message.
            handler.dispatchMessage(message);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            isGetCode=false;
            Message message=new Message();
            message.what=1;
            // Integer division drops the fraction: 45800 ms left gives 45, shown as "45秒重新发送".
            message.obj=millisUntilFinished/1000;
            handler.dispatchMessage(message);
        }
    }
    /**
     * Static handler touching only static fields; its case numbers match the what values set by
     * the timer's onFinish (0) and onTick (1).
     */
    private static Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Countdown over: restores the original label, enables the button and sets the
                // blue selector background.
                case 0:{

                    forget_pwd_getcode_tv.setText("获取验证码");
                    forget_pwd_getcode_tv.setEnabled(true);
                    forget_pwd_getcode_tv.setBackgroundResource(R.drawable.bg_text_blue_selector);
                    break;
                }
                case 1:{
                    // Shows the remaining seconds and greys the button while the countdown runs.
                    forget_pwd_getcode_tv.setText(msg.obj+"秒重新发送");
                    forget_pwd_getcode_tv.setBackgroundResource(R.drawable.bg_text_grey);
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the typed number so the next instance can prefill it in init.
        userPwdTel=forget_userTel_et.getText().toString().trim();
        // Tears down the shared timer and button only if the static view is still this instance's
        // own view; if a newer instance has already replaced them in init, they are left running.
        if (forget_pwd_getcode_tv==findViewById(R.id.forget_pwd_getcode_tv)){
            forgetTime.cancel();
            forgetTime=null;
            forget_pwd_getcode_tv=null;
        }
    }


}
