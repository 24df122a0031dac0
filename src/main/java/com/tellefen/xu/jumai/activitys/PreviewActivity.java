/*
 * Shows a web preview of a party being created and lets the user publish it. The party arrives in
 * the intent, and the stored user supplies the uid and pwd sent when publishing. In the top bar,
 * the left button closes this screen and the right button calls postParty. On a 200 reply, the
 * returned party has its id/playid and url/play_url pairs filled from each other. It is then
 * handed to WebActivity, and both this screen and the PartyCreat5Activity.context activity are
 * finished.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 预览页面
 */
public class PreviewActivity extends BaseActivity {

    private TopBarTitle tbt;
    private WebView party_preview_web;
    private PartyDTO partyDTO;
    private UserInfoDTO userInfoDTO;//用户信息

    private LinearLayout statebar_ll;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if(getIntent()!=null) {
            if (getIntent().getSerializableExtra("partyPreviewUrl")!=null) {
                // The extra under this key holds a whole PartyDTO, not a URL string; its getUrl is
                // what the WebView loads.
                partyDTO= (PartyDTO) getIntent().getSerializableExtra("partyPreviewUrl");
            }
        }

        // Must run before postParty can be triggered, since postParty reads uid and pwd from
        // userInfoDTO without a null check.
        getUserInfo();//获取用户信息
        init();

        if(partyDTO!=null&&partyDTO.getUrl()!=null){
            party_preview_web.loadUrl(partyDTO.getUrl());
        }else {
            ShowToast.showToast(this,"连接为空");
        }

        // The chrome client, file access and JavaScript are set after loadUrl has already been
        // issued for the first page.
        party_preview_web.setWebChromeClient(new WebChromeClient());
        party_preview_web.getSettings().setAllowFileAccess(true);
        party_preview_web.getSettings().setJavaScriptEnabled(true);

        /**   沉浸式系统栏  相关属性  */
        StateBar.setStateBar(this,statebar_ll,R.color.blue);

        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setLeftText("修改");
        tbt.setTitleText("预览");
        tbt.setRightText("发布");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                postParty();
            }
        });
    }

    private void init() {
        statebar_ll= (LinearLayout) findViewById(R.id.statebar_ll);
        tbt= (TopBarTitle) findViewById(R.id.tbt);
        party_preview_web= (WebView) findViewById(R.id.party_preview_web);
    }

    /**
     * 发布活动
     */
    private void postParty(){
        if(NetWrokCheck.isCheck(this)) {
            if(loadingDialog==null){
                loadingDialog=new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams rp=new RequestParams("https://api.partyapp.example/api5.php/Newapi/postPlay.html");

            // No null checks here, so partyDTO and userInfoDTO must both be non-null or this
            // throws a NullPointerException. partyDTO is null when the extra was absent.
            rp.addBodyParameter("playid",partyDTO.getPlayid());//活动id
            rp.addBodyParameter("uid",userInfoDTO.getUid());//我的id
            rp.addBodyParameter("pwd",userInfoDTO.getPwd());//密码

            LogUtils.i("   partyId="+partyDTO.getPlayid()+"   uid="+ userInfoDTO.getUid());

            Xutils.Post(rp, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if(json!=null) {

                        LogUtils.i("   json="+json);
                        JsonOneObjectDTO<PartyDTO> jsonOneObjectDTO = JsonUtils.getPartyDTO(json);
                        if(jsonOneObjectDTO!=null){
                            if(jsonOneObjectDTO.getCode()==200) {

                                PartyDTO newPartyDTO=jsonOneObjectDTO.getResult();
                                // Each field of a pair falls back to the other. Example: a reply
                                // with id null and playid "12" ends with both set to "12"; a reply
                                // with url null and play_url set copies play_url into url. If both
                                // fields of a pair are null, they stay null.
                                if(newPartyDTO.getId()==null){
                                    newPartyDTO.setId(newPartyDTO.getPlayid());
                                }
                                if(newPartyDTO.getPlayid()==null){
                                    newPartyDTO.setPlayid(newPartyDTO.getId());
                                }
                                if(newPartyDTO.getUrl()==null){
                                    newPartyDTO.setUrl(newPartyDTO.getPlay_url());
                                }
                                if(newPartyDTO.getPlay_url()==null){
                                    newPartyDTO.setPlay_url(newPartyDTO.getUrl());
                                }
                                // WebActivity receives the fixed-up party under "partyDTO", plus
                                // from "MyPutActivity" and dialog "1".
                                Intent intent=new Intent(PreviewActivity.this, WebActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("partyDTO",newPartyDTO);
                                bundle.putString("from","MyPutActivity");
                                bundle.putString("dialog","1");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                // Finishes the activity held in the static
                                // PartyCreat5Activity.context as well as this one, so Back from
                                // WebActivity does not return to either screen.
                                PartyCreat5Activity.context.finish();
                                finish();

                            }else {
                                ShowToast.showToast(PreviewActivity.this,jsonOneObjectDTO.getMsg());
                            }
                        }else {
                            ShowToast.showToast(PreviewActivity.this,getResources().getString(R.string.fail_json_str));
                        }
                    }else {
                        ShowToast.showToast(PreviewActivity.this,getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {
                    // Unlike the paying screen, a failed request here shows a connection-error
                    // toast; callFinishBack still closes the dialog.
                    ShowToast.showToast(PreviewActivity.this,getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }else {
            ShowToast.showToast(this,getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        userInfoDTO= SaveTools.getUserInfo(this);
    }

    @Override
    protected void onPause() {
        // Each time the screen pauses, the preview page is reloaded.
        party_preview_web.reload();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
