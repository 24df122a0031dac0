/*
 * Shows a circle notice as a web page and lets members edit or delete it. onCreate reads the saved
 * user and the NoticeDTO and CircleDTO passed under the "noticeDTO" and "circleDTO" extras, then
 * finds the views, sets up the top bar and loads the notice URL, in that order, since each step
 * uses fields the earlier ones set. The more button opens a popup whose delete action posts the
 * notice and circle ids with the cached credentials and closes the screen when the server answers
 * code 200.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.NoticeDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowMore;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class CircleWebActivity extends BaseActivity {

    private WebView circle_web;
    private LoadingDialog loadingDialog;
    private TopBarTitle tbt;
    /**
     * Cached login from SaveTools, supplying the uid and pwd sent with the delete request; it is
     * read in onCreate and again on every onResume.
     */
    private UserInfoDTO userInfoDTO;
    private LinearLayout statebar_ll;
    /**
     * Both come from the launching intent and may be absent; the title, URL and menu code passes
     * them through TextTools.isNull before use.
     */
    private NoticeDTO noticeDTO;
    private CircleDTO circleDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_web);
        // Read before the views are set up; onResume reads it again right after onCreate, so on
        // first launch it is loaded twice.
        getUserInfo();
        noticeDTO = (NoticeDTO) getIntent().getSerializableExtra("noticeDTO");
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        init();
        addListent();
        setData();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_web = (WebView) findViewById(R.id.circle_web);
    }

    void addListent() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        // The title is set only when both the notice and its title pass TextTools.isNull;
        // otherwise the bar keeps whatever title it already had.
        if (TextTools.isNull(noticeDTO) && TextTools.isNull(noticeDTO.getTitle())) {
            tbt.setTitleText(noticeDTO.getTitle());
        }
        // Join status 1 shows the more button with its icon; any other status, or a circle that
        // fails the check, hides the right button.
        if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getJoin_status())) {
            switch (circleDTO.getJoin_status()) {
                case 1:
                    tbt.setRight(true);
                    tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_more));
                    break;
                default:
                    tbt.setRight(false);
                    break;
            }
        } else {
            tbt.setRight(false);
        }
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                CircleWebActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // Re-checks the join status on tap, so the popup opens only for status 1.
                if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getJoin_status())) {
                    switch (circleDTO.getJoin_status()) {
                        case 1:
                            showPopWindow(tbt.getRightBtn());
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    void setData() {
        // The page is loaded only when the notice and its URL pass TextTools.isNull; file access
        // and JavaScript are enabled in either case.
        if (TextTools.isNull(noticeDTO) && TextTools.isNull(noticeDTO.getUrl())) {
            circle_web.loadUrl(noticeDTO.getUrl());
        }
        circle_web.getSettings().setAllowFileAccess(true);//设置可以访问文件
        circle_web.getSettings().setJavaScriptEnabled(true);//设置支持JavaScript
        circle_web.setWebChromeClient(new WebChromeClient());


    }

    private void showPopWindow(View v) {
        PopupWindowMore popupWindow = new PopupWindowMore(this);
        popupWindow.addAction(new PopupItem(R.mipmap.iv_modify_info, "编辑"));
        popupWindow.addAction(new PopupItem(R.mipmap.iv_delete_info, "删除"));
        popupWindow.setItemOnClickListener(new PopupWindowMore.OnItemOnClickListener() {
            @Override
            public void onItemClick(int page) {
                // Index 0 hands the circle and notice to CircleNoticeCreatActivity with type 2;
                // index 1 runs the delete request; any other index does nothing.
                switch (page) {
                    case 0:
                        Intent intent = new Intent(CircleWebActivity.this, CircleNoticeCreatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("circleDTO", circleDTO);
                        bundle.putSerializable("noticeDTO", noticeDTO);
                        bundle.putInt("type", 2);//编辑
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        deleteCircleNotice();
                        break;
                    default:
                        break;
                }
            }
        });
        popupWindow.showPopDownRight(v);
    }

    /**
     * Offline, only a toast is shown and no request is made. Online, the LoadingDialog is created
     * on first use and reused afterwards, and each callback dismisses it itself because
     * callFinishBack is empty.
     */
    void deleteCircleNotice() {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.please_wait_str));
            RequestParams params = new RequestParams("https://app.service.example/api5.php/Circle/del_circle_notice.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            params.addBodyParameter("noticeid", noticeDTO.getId());
            params.addBodyParameter("circleid", circleDTO.getId());
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The reply is parsed with the user-info parser only to read code and msg; the
                    // message is toasted whatever the code, and only code 200 closes the screen.
                    if (TextTools.isNull(result)) {
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(CircleWebActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                finish();
                            }
                        } else {
                            ShowToast.showToast(CircleWebActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleWebActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleWebActivity.this, getResources().getString(R.string.fail_server_connect_str));

                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleWebActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                }
            });
        } else {
            ShowToast.showToast(CircleWebActivity.this, getResources().getString(R.string.fail_network_str));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cached user each time the screen returns to the front, so a later delete
        // sends the uid and pwd saved at that moment.
        getUserInfo();
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }
}
