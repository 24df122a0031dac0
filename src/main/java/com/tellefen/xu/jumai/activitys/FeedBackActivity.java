/*
 * Sends free-text feedback to the server. onCreate finds the views first, then wires the save
 * button and sets up the top bar with a back arrow and no right button. Tapping save trims the
 * text and posts it as the only content parameter. When a reply arrives, the server's message is
 * toasted, and code 200 closes the screen.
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
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class FeedBackActivity extends BaseActivity {

    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private LoadingDialog loadingDialog;
    private EditText feed_back_et;
    private TextView feed_back_save_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // init must run before the lines below, which use statebar_ll and tbt.
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.feed_back_str));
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
        feed_back_et = (EditText) findViewById(R.id.feed_back_et);
        feed_back_save_tv = (TextView) findViewById(R.id.feed_back_save_tv);
    }

    void setListent() {
        // Save taps are handled by view id in onClick below, which calls the base class first.
        setOnClick(feed_back_save_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feed_back_save_tv:
                // Trimmed here, so surrounding whitespace is never posted.
                String content = feed_back_et.getText().toString().trim();
                httpSaveFeedBack(content);
                break;
            default:
                break;
        }
    }

    private void httpSaveFeedBack(String content) {
        // The network check runs first, so offline the user sees the network message even when the
        // text is empty; the dialog is created once and reused on later submits.
        if (NetWrokCheck.isCheck(this)) {
            // Text that fails TextTools.isNull is rejected with a prompt, and nothing is sent.
            if (TextTools.isNull(content)) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                loadingDialog.setText("正在提交...");
                RequestParams params = new RequestParams("http://app.service.example/api5.php/Config/send_feedback.html");
                // Only the feedback text is posted; no user id or credentials go with it.
                params.addBodyParameter("content", content);
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The reply is read with the user-info parser just for code and msg; the
                        // message is shown whatever the code, and only code 200 closes the screen.
                        // An empty or unparsable reply gets the same server-empty toast.
                        if (TextTools.isNull(result)) {
                            JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                ShowToast.showToast(FeedBackActivity.this, jsonOneObjectDTO.getMsg());
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    finish();
                                }
                            } else {
                                ShowToast.showToast(FeedBackActivity.this, "服务器返回为空");
                            }
                        } else {
                            ShowToast.showToast(FeedBackActivity.this, "服务器返回为空");
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(FeedBackActivity.this, "连接服务器失败");

                    }

                    @Override
                    public void callErrorBack() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(FeedBackActivity.this, "连接服务器失败");
                    }

                    @Override
                    public void callFinishBack() {
                    }
                });
            } else {
                ShowToast.showToast(FeedBackActivity.this, "反馈内容不能为空");
            }
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络！");
        }
    }
}
