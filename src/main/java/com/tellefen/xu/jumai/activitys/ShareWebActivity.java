/*
 * Invitation screen that shows the user's invite image and shares the invite when the share text
 * is tapped, with all data taken from the user record saved on the device. The share uses the
 * invite's title, description, link and picture. getUserInfo runs before anything reads
 * userInfoDTO, and init runs before the image load needs share_web_iv.
 */
package com.tellefen.xu.jumai.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class ShareWebActivity extends BaseActivity {
    private TopBarTitle tbt;
    private LinearLayout statebar_ll, share_web_ll;
    private ImageView share_web_iv;
    private TextView share_web_share_tv;
    private UserInfoDTO userInfoDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_share);
        getUserInfo();
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setTitleText(getResources().getString(R.string.mine_invite_str_t));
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
        // The image loads only when the record passes the TextTools.isNull check; any exception
        // from reading the record or from Glide is caught and ignored, and the screen stays open.
        if (TextTools.isNull(userInfoDTO)) {
            try {
                LogUtils.i("@@@@    image=" + userInfoDTO.getInvite1());
                Glide.with(this).load(userInfoDTO.getInvite1()).into(share_web_iv);
            } catch (Exception e) {

            }
        } else {
            ShowToast.showToast(this, "链接为空");
        }
    }

    void init() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        share_web_ll = (LinearLayout) findViewById(R.id.share_web_ll);
        share_web_iv = (ImageView) findViewById(R.id.share_web_iv);
        share_web_share_tv = (TextView) findViewById(R.id.share_web_share_tv);
    }

    void setListent() {
        setOnClick(share_web_share_tv);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.share_web_share_tv:
                // Sharing uses a plain null test on the record and its invite object, separate
                // from the check that gates the image, so one can work while the other shows the
                // toast.
                if (userInfoDTO != null && userInfoDTO.getInvite() != null) {
                    Share.showShare(this, userInfoDTO.getInvite().getTitle(), userInfoDTO.getInvite().getDesc(),
                            userInfoDTO.getInvite().getUrl(), userInfoDTO.getInvite().getImage());
                } else {
                    ShowToast.showToast(this, "链接为空");
                }
                break;
        }
    }

    /**
     * 从本地获取Userinfo
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }
}
