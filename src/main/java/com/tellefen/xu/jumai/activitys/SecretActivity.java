/*
 * Shows three privacy switches for the logged-in user, sets their starting states from the user
 * record saved on the device, and posts each change to the server. onCreate loads the record,
 * binds the views and sets the switches. Only then does it attach the listeners, so those first
 * setChecked calls send no request. Each listener maps its switch to a form key with "1" or "0"
 * and calls modify, which posts it with the stored uid and pwd and writes the key locally on code
 * 200. A failed request goes through restore, which flips the switch back while the restoring flag
 * makes modify ignore that flip.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.CheckSwitchButton;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class SecretActivity extends BaseActivity {

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    /**
     * Each switch stands for one server key: the name switch for is_showname, the allow-name
     * switch for is_allow_name and the allow-company switch for is_allow_company; both the
     * listeners and restore rely on this pairing.
     */
    private CheckSwitchButton secret_setting_name_csb, secret_setting_allow_name_csb, secret_setting_allow_company_csb;

    /**
     * Read once in onCreate through SaveTools; modify takes the uid and pwd it posts from here.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * True only while restore is turning a switch back; the listener call that flip causes reaches
     * modify, which then returns at once instead of posting the reverted value.
     */
    private boolean restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        // init has to come before anything that touches a view, and getUserInfo before the switch
        // setup below reads userInfoDTO.
        init();
        getUserInfo();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.secret_setting_set));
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
        if (TextTools.isNull(userInfoDTO)) {
            if (TextTools.isNull(userInfoDTO.getIs_showname())) {
                // A stored "1" shows the switch on. Any other value, or one that fails the check,
                // shows it off.
                if (userInfoDTO.getIs_showname().equals("1")) {
                    secret_setting_name_csb.setChecked(true);
                } else {
                    secret_setting_name_csb.setChecked(false);
                }
            } else {
                secret_setting_name_csb.setChecked(false);
            }
            if (TextTools.isNull(userInfoDTO.getIs_allow_name())) {
                if (userInfoDTO.getIs_allow_name().equals("1")) {
                    secret_setting_allow_name_csb.setChecked(true);
                } else {
                    secret_setting_allow_name_csb.setChecked(false);
                }
            } else {
                secret_setting_allow_name_csb.setChecked(false);
            }
            if (TextTools.isNull(userInfoDTO.getIs_allow_company())) {
                if (userInfoDTO.getIs_allow_company().equals("1")) {
                    secret_setting_allow_company_csb.setChecked(true);
                } else {
                    secret_setting_allow_company_csb.setChecked(false);
                }
            } else {
                secret_setting_allow_company_csb.setChecked(false);
            }
        } else {
            // Without a saved record that passes the check, the switches fall back to fixed
            // defaults: name off, allow-name on, allow-company off.
            secret_setting_name_csb.setChecked(false);
            secret_setting_allow_name_csb.setChecked(true);
            secret_setting_allow_company_csb.setChecked(false);
        }
        secret_setting_name_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // String.valueOf(1) gives "1" and String.valueOf(0) gives "0", the same encoding
                // the setup above reads and restore compares against.
                if (b) {
                    modify("is_showname", String.valueOf(1));
                } else {
                    modify("is_showname", String.valueOf(0));
                }
            }
        });
        secret_setting_allow_name_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    modify("is_allow_name", String.valueOf(1));
                } else {
                    modify("is_allow_name", String.valueOf(0));
                }
            }
        });
        secret_setting_allow_company_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    modify("is_allow_company", String.valueOf(1));
                } else {
                    modify("is_allow_company", String.valueOf(0));
                }
            }
        });

    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        secret_setting_name_csb = (CheckSwitchButton) findViewById(R.id.secret_setting_name_csb);
        secret_setting_allow_name_csb = (CheckSwitchButton) findViewById(R.id.secret_setting_allow_name_csb);
        secret_setting_allow_company_csb = (CheckSwitchButton) findViewById(R.id.secret_setting_allow_company_csb);
    }

    void modify(final String key, final String value) {
        if (restoring) {
            return;
        }
        // With no network nothing is posted and only a toast is shown; the switch keeps the
        // position the user gave it.
        if (NetWrokCheck.isCheck(this)) {
            RequestParams requestParams = new RequestParams("https://api.service.example/api5.php/User/get_swicth_ifshowname.html");
            // The body holds the stored credentials plus just the one changed key, e.g.
            // is_allow_company=0.
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter(key, value);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    // The reply is parsed with JsonUtils.getUserInfo; a reply or parse result that
                    // fails the check is dropped with no message, and a code other than 200 only
                    // shows the server's msg.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<UserInfoDTO> obj = JsonUtils.getUserInfo(result);
                        if (TextTools.isNull(obj)) {
                            if (obj.getCode() == 200) {
                                SaveTools.modfiyUserInfo(SecretActivity.this, key, value);
                            } else {
                                ShowToast.showToast(SecretActivity.this, obj.getMsg());
                            }
                        }
                    }
                }

                // Cancel and finish are ignored; an error turns the switch back. The stored value
                // stays as it was.
                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {
                    // value is what was sent, so restore can work out the earlier switch state
                    // from it.
                    restore(key, value);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "网络状态未连接");
        }
    }

    /**
     * 从本地获取Userinfo
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    private void restore(String key, String value) {
        // The key selects the switch; any key other than the first two falls through to the
        // allow-company switch.
        CheckSwitchButton csb = "is_showname".equals(key) ? secret_setting_name_csb
                : "is_allow_name".equals(key) ? secret_setting_allow_name_csb : secret_setting_allow_company_csb;
        restoring = true;
        // Sets the opposite of what was sent: a failed "1" turns the switch off and a failed "0"
        // turns it on. The flag is raised only around this call, so it covers a listener call made
        // during setChecked, and later taps by the user post again.
        csb.setChecked(!"1".equals(value));
        restoring = false;
        ShowToast.showToast(this, "修改失败");
    }
}
