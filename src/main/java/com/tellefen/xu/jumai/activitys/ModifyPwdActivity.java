/*
 * Lets a logged-in user change their password from three input fields. Tapping save trims the
 * fields and hands them to modifyPwd. modifyPwd checks the network, runs its input checks in a
 * fixed order, and only when all of them pass does it post the user id with both passwords to the
 * server. The shared loadingDialog is shown while the request runs and is dismissed in the
 * success, cancel and error callbacks. On a response code of 200 the stored password value is
 * replaced and the screen closes; any other code only shows the server's message.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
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

public class ModifyPwdActivity extends BaseActivity {
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private EditText modifypwd_oldpassword_et, modifypwd_newpassword_et, modifypwd_againpassword_et;
    private TextView modifypwd_save_tv;
    /**
     * Created lazily on the first submit that passes validation, then reused by later submits on
     * the same screen.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.modify_pwd_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        // The left button closes the screen. The right button is hidden by setRight(false) and its
        // handler does nothing.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        // modifypwd_save_tv is passed to setOnClick, and onClick below handles its id.
        setOnClick(modifypwd_save_tv);
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        modifypwd_save_tv = (TextView) findViewById(R.id.modifypwd_save_tv);
        modifypwd_oldpassword_et = (EditText) findViewById(R.id.modifypwd_oldpassword_et);
        modifypwd_newpassword_et = (EditText) findViewById(R.id.modifypwd_newpassword_et);
        modifypwd_againpassword_et = (EditText) findViewById(R.id.modifypwd_againpassword_et);
        // Focus starts in the old-password field, the first field modifyPwd checks.
        modifypwd_oldpassword_et.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.modifypwd_save_tv:
                // Trimming means a field holding only spaces arrives as "" and fails the emptiness
                // checks in modifyPwd.
                String oldpassword = modifypwd_oldpassword_et.getText().toString().trim();
                String newpassword = modifypwd_newpassword_et.getText().toString().trim();
                String againpassword = modifypwd_againpassword_et.getText().toString().trim();
                modifyPwd(oldpassword, newpassword, againpassword);
                break;
        }
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: network
     * available, old password non-empty, new password non-empty, confirmation equal to new, new
     * different from old, new at least 6 characters. Only then is a request sent.
     */
    void modifyPwd(final String oldpassword, final String newpassword, String againpassword) {
        // The uid is read before any check, so it is fetched even when validation later fails.
        String uid = SaveTools.getUserInfoKey(this, "uid");
        if (NetWrokCheck.isCheck(this)) {
            if (oldpassword != null && !oldpassword.equals("")) {
                if (newpassword != null && !newpassword.equals("")) {
                    // againpassword is not null-checked. From onClick it is always a trimmed
                    // String, so it can't be null on that path.
                    if (againpassword.equals(newpassword)) {
                        if (!oldpassword.equals(newpassword)) {
                            // Example: old "abc123" and new "abc12" get past the earlier checks,
                            // but a length of 5 is below 6, so the too-simple toast is shown and
                            // nothing is sent.
                            if (newpassword.length() >= 6) {
                                if (loadingDialog == null) {
                                    loadingDialog = new LoadingDialog(this);
                                }
                                loadingDialog.show();
                                RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_updatepwd.html");
                                requestParams.addBodyParameter("uid", uid);
                                // Both passwords are sent as the output of MD5.md5, not as the
                                // typed text.
                                requestParams.addBodyParameter("pwd", MD5.md5(oldpassword));
                                requestParams.addBodyParameter("newpwd", MD5.md5(newpassword));
                                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                                    @Override
                                    public void callSuccessBack(String json) {
                                        // The dialog is dismissed before the response is
                                        // inspected, so it closes even when parsing or the code
                                        // check leads nowhere.
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        // JSON is parsed only when TextTools.isNull returns true
                                        // for it; otherwise the empty-response toast is shown.
                                        if (TextTools.isNull(json)) {
                                            JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                            ShowToast.showToast(ModifyPwdActivity.this, jsonOneObjectDTO.getMsg());
                                            // On code 200 the value stored under "pwd" is updated
                                            // to the MD5.md5 output of the new password, the same
                                            // form that was sent, and the screen closes. For any
                                            // other code only the message is toasted and the user
                                            // can retry.
                                            if (jsonOneObjectDTO.getCode() == 200) {
                                                SaveTools.modfiyUserInfo(ModifyPwdActivity.this, "pwd", MD5.md5(newpassword));
                                                finish();
                                            }
                                        } else {
                                            ShowToast.showToast(ModifyPwdActivity.this, "服务器返回为空");
                                        }
                                    }

                                    @Override
                                    public void callCancelBack() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        ShowToast.showToast(ModifyPwdActivity.this, "服务器连接错误");
                                    }

                                    @Override
                                    public void callErrorBack() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        ShowToast.showToast(ModifyPwdActivity.this, "服务器连接错误");
                                    }

                                    // Intentionally empty, because each of the three callbacks
                                    // above dismisses the dialog itself.
                                    @Override
                                    public void callFinishBack() {

                                    }
                                });
                            } else {
                                ShowToast.showToast(this, "新密码太简单");
                            }
                        } else {
                            ShowToast.showToast(this, "新密码与旧密码相同");
                        }
                    } else {
                        ShowToast.showToast(this, "新密码输入不一致");
                    }
                } else {
                    ShowToast.showToast(this, "新密码不能为空");
                }
            } else {
                ShowToast.showToast(this, "旧密码不能为空");
            }
        } else {
            ShowToast.showToast(this, "当前网络不可用");
        }
    }
}
