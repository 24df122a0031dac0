/*
 * Shows the detail screen for one circle: it takes a CircleDTO from the launching intent, paints
 * what that copy holds, then replaces it with the server's copy fetched by getCircleInfo. The
 * server's join status is copied into the state field, which decides which views are visible, what
 * the title bar's right button opens, and whether taps on the member, party and notice rows open
 * other screens or a no-permission dialog. Join, exit, disband and report each post a form through
 * Xutils and report the outcome by toast or dialog. The description grows and shrinks between
 * three lines and its full line count: worker threads post line counts to a Handler. mContext and
 * isChannel are public static fields, so code outside the class can read the live instance and ask
 * for a reload on the next onResume.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.CircleMyPutFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.DialogCircleReport;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.HintDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowMore;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * setOnClick is inherited from BaseActivity; the views passed to it in addListent are the ones the
 * onClick override below handles by id, after first calling the base handler.
 */
public class CircleInfoActivity extends BaseActivity {
    /**
     * Line count the description shows when collapsed; setData applies it before the first fetch,
     * and pickUp stops shrinking once it posts this value.
     */
    private static final int MAX = 3;
    /**
     * Milliseconds slept after each posted line count, so an animation of n steps takes about n
     * times 20 ms.
     */
    private static final int TIME=20;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private TextView circle_info_description_tv, circle_info_explain_more_tv,
            circle_info_name_tv, circle_info_address_tv,
            circle_info_tag_tv, circle_info_contact_tv, circle_info_memberlist_tv, circle_info_report_tv,
            circle_info_contact_stats_5_tv, circle_info_apply_join_tv,circle_info_party_tv,circle_info_notice_tv;
    private ImageView circle_info_memberlist_iv;
    private LinearLayout circle_info_memberlist_ll,circle_info_party_ll,circle_info_notice_ll, circle_info_memberlist_ll_1;
    private SimpleDraweeView circle_info_headpic_iv;

    /**
     * Shared by every confirmation and notice dialog in the class; each new dialog replaces the
     * reference to the previous one.
     */
    private HintDialog hintDialog;
    /**
     * Created lazily by whichever request runs first, then reused; each request shows it and sets
     * its own text before posting.
     */
    private LoadingDialog loadingDialog;
    /**
     * Public and static, so the reference outlives a single instance; onDestroy clears it only
     * while it still refers to that instance.
     */
    public static Activity mContext;
    /**
     * Reload request: onResume fetches the circle again when this is true and then resets it.
     * onCreate resets it first, because setData already fetches, so a flag raised earlier does not
     * cause a second request on the first resume.
     */
    public static boolean isChannel = false;
    /**
     * Logged-in user read from SaveTools; it is read again on every onResume, so a login done in
     * LoginActivity is seen when the user returns.
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Starts as the intent extra and is replaced by the server result in getCircleInfo; shares,
     * edits and child screens all use whichever copy is current.
     */
    private CircleDTO circleDTO;
    private boolean hasMesure = false;
    /**
     * Description line count, read right after its text is set in getCircleInfo; it is where
     * toggle's animation ends and where pickUp's begins.
     */
    private int maxLines;
    /**
     * True while the description is expanded; toggle and pickUp flip it, and it picks which of the
     * two a tap on the explain-more view runs.
     */
    private boolean isMore=false;
    /**
     * Current animation worker; kept so the next toggle or pickUp can interrupt it before starting
     * its own.
     */
    private Thread thread;
    /**
     * Join status copied from the server. It picks the right-button menu, what the apply button
     * does, and whether row taps open member-only screens; values 1 and 2 unlock those screens, 3
     * means an application is pending, and anything else is treated as not applied.
     */
    private int state=5;//默认不是圈友，未申请加圈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        isChannel=false;
        mContext = this;
        // User info is loaded before setData, because setData ends in getCircleInfo, which reads
        // userInfoDTO to decide whether to send a uid.
        getUserInfo();
        // Read under the same "circleDTO" key that intentClass and the edit menu write when they
        // open other screens.
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        // Views must be found before addListent registers them and before setData writes to them.
        init();
        addListent();
        setData();
    }

    /**
     * Binds every view field, then hides the status text, the apply button and the member arrow,
     * so nothing join-related shows until getCircleInfo knows the status.
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_info_description_tv = (TextView) findViewById(R.id.circle_info_description_tv);
        circle_info_explain_more_tv = (TextView) findViewById(R.id.circle_info_explain_more_tv);

        circle_info_headpic_iv = (SimpleDraweeView) findViewById(R.id.circle_info_headpic_iv);
        circle_info_name_tv = (TextView) findViewById(R.id.circle_info_name_tv);
        circle_info_address_tv = (TextView) findViewById(R.id.circle_info_address_tv);
        circle_info_tag_tv = (TextView) findViewById(R.id.circle_info_tag_tv);
        circle_info_contact_tv = (TextView) findViewById(R.id.circle_info_contact_tv);
        circle_info_memberlist_tv = (TextView) findViewById(R.id.circle_info_memberlist_tv);
        circle_info_memberlist_ll = (LinearLayout) findViewById(R.id.circle_info_memberlist_ll);
        circle_info_memberlist_ll_1 = (LinearLayout) findViewById(R.id.circle_info_memberlist_ll_1);
        circle_info_memberlist_iv = (ImageView) findViewById(R.id.circle_info_memberlist_iv);
        circle_info_report_tv = (TextView) findViewById(R.id.circle_info_report_tv);
        circle_info_contact_stats_5_tv = (TextView) findViewById(R.id.circle_info_contact_stats_5_tv);
        if(circle_info_contact_stats_5_tv.getVisibility()==View.VISIBLE){
            circle_info_contact_stats_5_tv.setVisibility(View.GONE);
        }
        circle_info_apply_join_tv = (TextView) findViewById(R.id.circle_info_apply_join_tv);
        if(circle_info_apply_join_tv.getVisibility()==View.VISIBLE){
            circle_info_apply_join_tv.setVisibility(View.GONE);
        }
        circle_info_memberlist_iv = (ImageView) findViewById(R.id.circle_info_memberlist_iv);
        if(circle_info_memberlist_iv.getVisibility()==View.VISIBLE){
            circle_info_memberlist_iv.setVisibility(View.GONE);
        }
        circle_info_party_ll=(LinearLayout)findViewById(R.id.circle_info_party_ll);
        circle_info_notice_ll=(LinearLayout)findViewById(R.id.circle_info_notice_ll);
        circle_info_party_tv=(TextView)findViewById(R.id.circle_info_party_tv);
        circle_info_notice_tv=(TextView)findViewById(R.id.circle_info_notice_tv);
    }

    /**
     * Paints the title bar and the intent copy's title, logo and description, installs the
     * title-bar handlers, collapses the description, and starts the network load.
     */
    void setData() {
        StateBar.setStateBar(CircleInfoActivity.this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        // This branch reads the intent copy. In the other branch only the default title "圈子详情" is
        // set, and the name and description keep whatever the layout holds until the server
        // answers.
        if (TextTools.isNull(circleDTO)) {
            if (TextTools.isNull(circleDTO.getTitle())) {
                tbt.setTitleText(circleDTO.getTitle());
            } else {
                tbt.setTitleText("圈子详情");
            }
            // An exception while building the options or binding falls back to the default product
            // image; a failed load inside the loader uses the failure drawable instead.
            try {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult)
                        .setUseMemCache(true)
                        .setRadius(10)
                        .setIgnoreGif(true)
                        .build();
                // Binds the intent's logo now, so a picture shows before the server copy arrives;
                // getCircleInfo binds again with the same options.
                x.image().bind(circle_info_headpic_iv, circleDTO.getCircle_logo(), imageOptions);
            } catch (Exception e) {
                circle_info_headpic_iv.setImageResource(R.mipmap.iv_product_defult);
            }
            // Name and description are set to empty text when missing, so a missing value clears
            // the layout's text.
            if (TextTools.isNull(circleDTO.getTitle())) {
                circle_info_name_tv.setText(circleDTO.getTitle());
            } else {
                circle_info_name_tv.setText("");
            }

            if (TextTools.isNull(circleDTO.getDescription())) {
                circle_info_description_tv.setText(circleDTO.getDescription());
            } else {
                circle_info_description_tv.setText("");
            }
        } else {
            tbt.setTitleText("圈子详情");
        }
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        // The left button closes the screen. The right button's action depends on state, which
        // holds 5 until getCircleInfo stores the server value.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                CircleInfoActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // State 1 opens the share/edit/disband menu and state 2 opens the share/exit menu;
                // every other value shares directly.
                switch (state){
                    case 1:
                        showPopWindow(tbt.getRightBtn());
                        break;
                    case 2:
                        showPopWindowMember(tbt.getRightBtn());
                        break;
                    case 3:
                        // Sharing runs only when title, description, share URL and logo all pass
                        // the TextTools.isNull check; otherwise the tap does nothing. The shared
                        // title carries the "<点击加入>" prefix.
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                    case 4:
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                    case 5:
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                    default:
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                }
            }
        });
        // Collapses the description to MAX lines before any server text arrives, which matches
        // isMore starting false.
        circle_info_description_tv.setMaxLines(MAX);

        // Runs last, so the title-bar listener and the collapsed state are in place before the
        // response can change them.
        getCircleInfo();
    }

    /**
     * Every view passed here reaches onClick below. The party and notice labels are registered
     * alongside their rows, so a tap on either the label or the row works.
     */
    void addListent() {
        setOnClick(circle_info_explain_more_tv);
        setOnClick(circle_info_memberlist_ll);
        setOnClick(circle_info_report_tv);
        setOnClick(circle_info_apply_join_tv);
        setOnClick(circle_info_party_ll);
        setOnClick(circle_info_notice_ll);
        setOnClick(circle_info_notice_tv);
        setOnClick(circle_info_party_tv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved user is read again on every resume, so after a trip to LoginActivity the login
        // checks pass without restarting this screen.
        getUserInfo();
        if (isChannel) {
            getCircleInfo();
            // Cleared after the fetch starts, so each raise of the flag produces one request.
            isChannel = false;
        }
    }

    @Override
    public void onDestroy() {
        // The static reference is cleared only if it still points here, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each label is routed with its row layout, because someOnClick switches only on the
            // layout ids.
            case R.id.circle_info_party_ll:
                someOnClick(circle_info_party_ll);
                break;
            case R.id.circle_info_party_tv:
                someOnClick(circle_info_party_ll);
                break;
            case R.id.circle_info_notice_ll:
                someOnClick(circle_info_notice_ll);
                break;
            case R.id.circle_info_notice_tv:
                someOnClick(circle_info_notice_ll);
                break;
            case R.id.circle_info_explain_more_tv:
                // isMore picks the direction: when collapsed, toggle expands; when expanded,
                // pickUp collapses.
                if (!isMore) {
                    toggle();
                } else {
                    pickUp();
                }
                break;
            case R.id.circle_info_memberlist_ll:
                someOnClick(circle_info_memberlist_ll);
                break;
            case R.id.circle_info_apply_join_tv://申请加圈
                // Login check: both the user info and its uid must pass TextTools.isNull,
                // otherwise the login dialog is offered. In the switch, states 1 and 2 ignore the
                // tap, state 3 shows a wait toast, and every other state posts a join request with
                // type 1.
                if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                    switch (state){
                        case 1://圈友
                            break;
                        case 2://圈主
                            break;
                        case 3://已申请
                            ShowToast.showToast(this,"审核中，请耐心等待");
                            break;
                        case 4://未申请
                            circleJoinExit(1);
                            break;
                        case 5://未申请
                            circleJoinExit(1);
                            break;
                        default://未申请
                            circleJoinExit(1);
                            break;
                    }
                } else {
                    showExitDialog("是否登录？", "去登录");
                }
                break;
            case R.id.circle_info_report_tv:
                // The dialog hands back the entered reason, which reportHttp posts together with
                // the user and circle ids.
                DialogCircleReport dialogCircleReport = new DialogCircleReport(this,
                        new DialogCircleReport.ReportCallBack() {
                            @Override
                            public void callBack(String report) {
                                reportHttp(report);
                            }
                        });
                dialogCircleReport.show();
                // The button text is set after show(), the same order every dialog in this class
                // uses for its texts.
                dialogCircleReport.setRightText("确定");
                break;
            default:
                break;
        }
    }
    /**
     * Menu for state 2. Position 0 shares. Position 1 asks for confirmation, and only the dialog's
     * right button posts the exit request with type 2; the left button does nothing.
     */
    private void showPopWindowMember(View v) {
        PopupWindowMore popupMenu = new PopupWindowMore(this);
        popupMenu.addAction(new PopupItem(R.mipmap.share, "分享"));
        popupMenu.addAction(new PopupItem(R.mipmap.iv_circle_exit, "退出"));
        popupMenu.setItemOnClickListener(new PopupWindowMore.OnItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                    case 1://退出圈子
                        hintDialog = new HintDialog(CircleInfoActivity.this, new HintDialog.CallBack() {
                            @Override
                            public void leftCallBack() {
                            }

                            @Override
                            public void rightCallBack() {
                                circleJoinExit(2);
                            }
                        });
                        hintDialog.show();
                        hintDialog.setTitleText("提示语");
                        hintDialog.setContactText("退圈容易进圈难，退出圈子你将失去圈子内的专业人脉，确定退出吗？");
                        hintDialog.setDialogLeftText("取消");
                        hintDialog.setDialogRightText("退出");
                        break;
                    default:
                        break;
                }
            }
        });
        // Anchored to the title bar's right button, which setRightBack passes in.
        popupMenu.showPopDownRight(v);
    }
    /**
     * 更多
     *
     * @param v
     */
    private void showPopWindow(View v) {
        PopupWindowMore popupMenu = new PopupWindowMore(this);
        popupMenu.addAction(new PopupItem(R.mipmap.share, "分享"));
        popupMenu.addAction(new PopupItem(R.mipmap.iv_modify_info, "编辑"));
        popupMenu.addAction(new PopupItem(R.mipmap.iv_delete_info, "解散"));
        popupMenu.setItemOnClickListener(new PopupWindowMore.OnItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        if (TextTools.isNull(circleDTO.getTitle())
                                && TextTools.isNull(circleDTO.getDescription())
                                && TextTools.isNull(circleDTO.getShareUrl())
                                && TextTools.isNull(circleDTO.getCircle_logo())) {
                            Share.showShare(CircleInfoActivity.this,
                                    "<点击加入>" + circleDTO.getTitle(), circleDTO.getDescription(), circleDTO.getShareUrl(), circleDTO.getCircle_logo());
                        }
                        break;
                    case 1://编辑
                        // Opens CircleCreatActivity with the current circleDTO, stored under the
                        // same key that onCreate reads.
                        Intent intent = new Intent(CircleInfoActivity.this, CircleCreatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("circleDTO", circleDTO);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2://解散
                        // Disbanding needs confirmation: the right button runs circleDisbound and
                        // the left one does nothing.
                        hintDialog = new HintDialog(CircleInfoActivity.this, new HintDialog.CallBack() {
                            @Override
                            public void leftCallBack() {
                            }

                            @Override
                            public void rightCallBack() {
                                circleDisbound();
                            }
                        });
                        hintDialog.show();
                        hintDialog.setTitleText("提示语");
                        hintDialog.setDialogRightText("解散");
                        hintDialog.setContactText("圈子宜结不宜结，真的忍心解散吗？建圈不容易，下手需谨慎。");
                        break;
                    default:
                        break;
                }
            }
        });
        popupMenu.showPopDownRight(v);
    }

    @SuppressLint("HandlerLeak")
    private void toggle() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int pos = msg.what;
                circle_info_description_tv.setMaxLines(pos);
                circle_info_description_tv.postInvalidate();
            }
        };
        // Interrupting the previous worker makes its pending or next sleep throw, and its catch
        // returns, so the old animation stops after at most one more step.
        if(thread!=null){
            thread.interrupt();
        }
        // A new thread is built for each animation, because a Java Thread cannot be started twice;
        // the field now points at this one, ready for the next interrupt.
        thread=new Thread() {
            @Override
            public void run() {
                int count=3;
                // A maxLines of exactly 3 posts a single 4; a maxLines below 3 posts nothing.
                while (count <= maxLines) {
                    // Pre-increment posts the value after the current count, so the first message
                    // is 4, one above MAX.
                    int lines = ++count;
                    Message msg = new Message();
                    msg.what = lines;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                super.run();
            }
        };
        thread.start();
        // The flag and label change at once, before any step is applied, so a tap during the
        // animation starts pickUp and interrupts this worker.
        isMore = true;
        circle_info_explain_more_tv.setText("收起");
    }

    @SuppressLint("HandlerLeak")
    private void pickUp() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int pos = msg.what;
                circle_info_description_tv.setMaxLines(pos);
                circle_info_description_tv.postInvalidate();
            }
        };
        if(thread!=null){
            thread.interrupt();
        }
        thread=new Thread() {
            @Override
            public void run() {
                int count=maxLines;
                // With maxLines at or below MAX nothing is posted, and the description keeps
                // whatever line limit it already has.
                while (count > MAX) {
                    // Pre-decrement posts one below the current count, so the last message is
                    // exactly MAX.
                    int lines = --count;
                    Message msg = new Message();
                    msg.what = lines;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                super.run();
            }
        };
        thread.start();
        // As in toggle, the flag and label change immediately, not when the animation ends.
        isMore = false;
        circle_info_explain_more_tv.setText("展开");
    }

    /**
     * Fetches the circle by id, sending a uid only for a logged-in user. On a 200 reply it
     * replaces circleDTO and repaints the logo, address, tag, contact, members, description and
     * the join-dependent views. Without a network it only shows a toast.
     */
    void getCircleInfo() {
        if (NetWrokCheck.isCheck(CircleInfoActivity.this)) {
            // One LoadingDialog is created lazily and then reused by every request in this class.
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(CircleInfoActivity.this);
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.loading_str));

            RequestParams requestParams = new RequestParams("http://api.circle.example/api5.php/Circle/get_view_circle.html");
            requestParams.addBodyParameter("id", circleDTO.getId());
            // The uid is optional here, unlike the join, exit and disband requests, which always
            // send uid and pwd.
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            }
            LogUtils.i("@@@@    url=http://api.circle.example/api5.php/Circle/get_view_circle.html   id=" + circleDTO.getId() + "  uid=" + (userInfoDTO == null ? null : userInfoDTO.getUid()));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    LogUtils.i("@@@@   json=" + json);
                    // Dismissed before parsing, so the spinner closes whichever toast follows;
                    // callFinishBack dismisses it as well.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Three failure levels: a json failing the check gives fail_server_data_str, a
                    // result that cannot be parsed gives fail_json_str, and a code other than 200
                    // shows the server's msg.
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<CircleDTO> circleDTOJsonOneObjectDTO =
                                JsonUtils.getCircleDTO(json);
                        if (TextTools.isNull(circleDTOJsonOneObjectDTO)) {
                            if (circleDTOJsonOneObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(circleDTOJsonOneObjectDTO.getResult())) {
                                    // From here on, the server copy replaces the intent copy for
                                    // shares, edits and any screen opened later.
                                    circleDTO = circleDTOJsonOneObjectDTO.getResult();
                                    // A logo that passes the check is loaded with rounded corners
                                    // of radius 10; otherwise the default product image is set
                                    // directly.
                                    if (TextTools.isNull(circleDTO.getCircle_logo())) {
                                        try {
                                            ImageOptions imageOptions = new ImageOptions.Builder()
                                                    .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                                    .setFailureDrawableId(R.mipmap.iv_product_defult)
                                                    .setUseMemCache(true)
                                                    .setRadius(10)
                                                    .setIgnoreGif(true)
                                                    .build();
                                            x.image().bind(circle_info_headpic_iv, circleDTO.getCircle_logo(), imageOptions);
                                        } catch (Exception e) {
                                            circle_info_headpic_iv.setImageResource(R.mipmap.iv_product_defult);
                                        }
                                    } else {
                                        circle_info_headpic_iv.setImageResource(R.mipmap.iv_product_defult);
                                    }

                                    // Address, tag and contact are written only when present, so a
                                    // missing value leaves the earlier text in place.
                                    if (TextTools.isNull(circleDTO.getAddress()))
                                        circle_info_address_tv.setText(circleDTO.getAddress());
                                    if (TextTools.isNull(circleDTO.getTag()))
                                        circle_info_tag_tv.setText(circleDTO.getTag());
                                    if (TextTools.isNull(circleDTO.getContact())) {
                                        circle_info_contact_tv.setText(circleDTO.getContact());
                                    }
                                    // Member count text: a joinnum of 12 gives "现有12成员", and a
                                    // joinnum that fails the check shows 1.
                                    if (TextTools.isNull(circleDTO.getJoinnum())) {
                                        circle_info_memberlist_tv.setText("现有" + circleDTO.getJoinnum() + "成员");
                                    } else {
                                        circle_info_memberlist_tv.setText("现有1成员");
                                    }

                                    // Avatars are rebuilt only for a non-empty list; an empty or
                                    // missing list leaves the previous avatars in place.
                                    if (TextTools.isNull(circleDTO.getMemberlist())) {
                                        if (circleDTO.getMemberlist().size() > 0)
                                            setFlowLayout(circle_info_memberlist_ll_1, circleDTO.getMemberlist());
                                    }
                                    if (TextTools.isNull(circleDTO.getDescription())) {
                                        circle_info_description_tv.setText(circleDTO.getDescription());
                                    } else {
                                        circle_info_description_tv.setText("");
                                    }
                                    // Measured right after setText; toggle and pickUp animate
                                    // toward or away from this value.
                                    maxLines = circle_info_description_tv.getLineCount();
                                    // If the description was expanded when the reload arrived, it
                                    // is expanded again to the new line count.
                                    if(isMore){
                                        toggle();
                                    }
                                    // state changes only when join_status passes the check.
                                    // Otherwise state keeps its old value, and the views are set
                                    // the same way as for status 5.
                                    if (TextTools.isNull(circleDTO.getJoin_status())) {
                                        state= circleDTO.getJoin_status();
                                        switch (circleDTO.getJoin_status()) {
                                            // Statuses 1 and 2: hide the status text and the apply
                                            // button, show the member arrow and the contact, and
                                            // put the more icon on the title bar.
                                            case 1:
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_apply_join_tv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.GONE) {
                                                    circle_info_memberlist_iv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_tv.setVisibility(View.VISIBLE);
                                                }
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_more));
                                                break;
                                            case 2:
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_apply_join_tv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.GONE) {
                                                    circle_info_memberlist_iv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_tv.setVisibility(View.VISIBLE);
                                                }
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_more));
                                                break;
                                            // Pending: the apply button shows "审核中" on a grey
                                            // background, the contact and member arrow are hidden,
                                            // and the title bar gets the share icon.
                                            case 3://审核中
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                                    circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                                    circle_info_memberlist_iv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_tv.setVisibility(View.GONE);
                                                }
                                                circle_info_apply_join_tv.setText("审核中");
                                                circle_info_apply_join_tv.setBackgroundResource(R.drawable.btn_grey_selector);
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_share));
                                                break;
                                            // Statuses 4, 5 and any other value show the blue
                                            // apply button with the share icon. Only 4 also sets
                                            // the button's text; the others keep its current text.
                                            case 4://未申请
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                                    circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                                    circle_info_memberlist_iv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_tv.setVisibility(View.GONE);
                                                }
                                                circle_info_apply_join_tv.setText("申请加入");
                                                circle_info_apply_join_tv.setBackgroundResource(R.drawable.bg_btn_blue_4_selector);
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.share));
                                                break;
                                            case 5://未申请
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                                    circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                                    circle_info_memberlist_iv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_tv.setVisibility(View.GONE);
                                                }
                                                circle_info_apply_join_tv.setBackgroundResource(R.drawable.bg_btn_blue_4_selector);
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.share));
                                                break;
                                            default:
                                                if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                                    circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                                    circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                                }
                                                if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                                    circle_info_memberlist_iv.setVisibility(View.GONE);
                                                }
                                                if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                                    circle_info_contact_tv.setVisibility(View.GONE);
                                                }
                                                circle_info_apply_join_tv.setBackgroundResource(R.drawable.bg_btn_blue_4_selector);
                                                tbt.setRightDrawable(getResources().getDrawable(R.mipmap.share));
                                                break;
                                        }

                                    } else {//未申请
                                        // No usable status: the views are set as for status 5, and
                                        // state is left unchanged.
                                        if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                            circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                        }
                                        if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                            circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                        }
                                        if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                            circle_info_memberlist_iv.setVisibility(View.GONE);
                                        }
                                        if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                            circle_info_contact_tv.setVisibility(View.GONE);
                                        }
                                        circle_info_apply_join_tv.setBackgroundResource(R.drawable.bg_btn_blue_4_selector);
                                        tbt.setRightDrawable(getResources().getDrawable(R.mipmap.share));
                                    }
                                }
                            } else {
                                // The server refused the request; its message is shown, and the
                                // screen keeps what setData painted.
                                ShowToast.showToast(CircleInfoActivity.this, circleDTOJsonOneObjectDTO.getMsg());
                            }
                        } else {
                            ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                }

                @Override
                public void callErrorBack() {
                    LogUtils.i("@@@   getCircleInfo   error");
                    ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * Replaces fl's children with one avatar view per user in pic. Clearing first stops repeated
     * reloads from stacking duplicate avatars; a null pic just empties fl.
     */
    void setFlowLayout(LinearLayout fl, List<UserInfoDTO> pic) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        fl.removeAllViews();
        if (pic != null) {
            for (UserInfoDTO url : pic) {
                // Inflated against fl without attaching, so the view gets fl's layout params;
                // addView below does the attaching.
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                // Sets rounded corners of radius 4 on the Fresco hierarchy, while the xUtils
                // options also ask for a circular image.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(4f);
                item_bg_image_iv.getHierarchy().setRoundingParams(roundingParams);
                try {
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_head_defult)
                            .setFailureDrawableId(R.mipmap.iv_head_defult)
                            .setUseMemCache(true)
                            .setCircular(true)
                            .setIgnoreGif(true)
                            .build();
                    x.image().bind(item_bg_image_iv, url.getHeadpic(), imageOptions);
                } catch (Exception e) {
                    // Falls back to the product image, not the head image used for the loading and
                    // failure drawables.
                    item_bg_image_iv.setImageResource(R.mipmap.iv_product_defult);
                }
                fl.addView(item_bg_image_iv);
            }
        }
    }

    private void getUserInfo() {
        // Reads the stored login on each call; a result that fails the login checks makes taps
        // offer the login dialog instead.
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * 圈子加入、退出
     */
    private void circleJoinExit(final int type) {
        if (NetWrokCheck.isCheck(CircleInfoActivity.this)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(CircleInfoActivity.this);
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.please_wait_str));

            RequestParams requestParams = new RequestParams("https://api.circle.example/api5.php/Circle/get_join_circle.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            requestParams.addBodyParameter("type", String.valueOf(type));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<UserInfoDTO> userInfoDTOJsonOneObjectDTO =
                                JsonUtils.getUserInfo(json);
                        if (TextTools.isNull(userInfoDTOJsonOneObjectDTO)) {
                            if (userInfoDTOJsonOneObjectDTO.getCode() == 200) {
                                // Only types 1 and 2 act on a 200 reply; any other type does
                                // nothing after the loading dialog closes.
                                switch (type){
                                    case 1:
                                        // Join accepted: the views switch to the pending look, the
                                        // same one status 3 gets in getCircleInfo.
                                        if (circle_info_contact_stats_5_tv.getVisibility() == View.GONE) {
                                            circle_info_contact_stats_5_tv.setVisibility(View.VISIBLE);
                                        }
                                        if (circle_info_apply_join_tv.getVisibility() == View.GONE) {
                                            circle_info_apply_join_tv.setVisibility(View.VISIBLE);
                                        }
                                        if (circle_info_memberlist_iv.getVisibility() == View.VISIBLE) {
                                            circle_info_memberlist_iv.setVisibility(View.GONE);
                                        }
                                        if (circle_info_contact_tv.getVisibility() == View.VISIBLE) {
                                            circle_info_contact_tv.setVisibility(View.GONE);
                                        }
                                        circle_info_apply_join_tv.setText("审核中");
                                        circle_info_apply_join_tv.setBackgroundResource(R.drawable.btn_grey_selector);
                                        tbt.setRightDrawable(getResources().getDrawable(R.mipmap.iv_share));

                                        // With state set to 3, the next tap on the apply button
                                        // shows the wait toast instead of posting again, and the
                                        // right button shares directly.
                                        state=3;

                                        hintDialog=new HintDialog(CircleInfoActivity.this, new HintDialog.CallBack() {
                                            @Override
                                            public void leftCallBack() {
                                            }

                                            @Override
                                            public void rightCallBack() {

                                            }
                                        });
                                        hintDialog.show();
                                        hintDialog.setTitleText("友情提示");
                                        hintDialog.setDialogRightText("知道了");
                                        // Single-button notice: the left button is hidden, and the
                                        // right button's callback is empty.
                                        hintDialog.setLeftShow(false);
                                        hintDialog.setContactText("申请提交，等待审核");
                                        break;
                                    case 2://退出圈子
                                        ShowToast.showToast(CircleInfoActivity.this, userInfoDTOJsonOneObjectDTO.getMsg());
                                        // After leaving, the screen closes instead of refreshing
                                        // to the non-member view.
                                        finish();
                                        break;
                                }
                            } else {
                                ShowToast.showToast(CircleInfoActivity.this, userInfoDTOJsonOneObjectDTO.getMsg());
                            }
                        } else {
                            ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    //显示登录对话框
    private void showExitDialog(String title, String dialogRightText) {
        // Confirming opens LoginActivity and cancelling does nothing. onResume reads the user
        // again on return, so the next tap sees the login.
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {

            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(CircleInfoActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {
            }
        });
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(dialogRightText);
    }

    /**
     * 解散圈子
     */
    void circleDisbound() {
        if (NetWrokCheck.isCheck(CircleInfoActivity.this)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(CircleInfoActivity.this);
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.please_wait_str));

            RequestParams requestParams = new RequestParams("https://api.circle.example/api5.php/Circle/get_disband_circle.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<UserInfoDTO> userInfoDTOJsonOneObjectDTO =
                                JsonUtils.getUserInfo(json);
                        if (TextTools.isNull(userInfoDTOJsonOneObjectDTO)) {
                            ShowToast.showToast(CircleInfoActivity.this, userInfoDTOJsonOneObjectDTO.getMsg());
                            if (userInfoDTOJsonOneObjectDTO.getCode() == 200) {
                                // The flag is raised before finish(), so it is already set by the
                                // time this activity is gone.
                                CircleMyPutFragment.isChannel = true;
                                finish();
                            }
                        } else {
                            ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * 点击
     */
    void someOnClick(View v){
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
            switch (state){
                case 1:
                    // A view id other than the three row layouts matches no case and does nothing.
                    switch (v.getId()){
                        case R.id.circle_info_party_ll:
                            intentClass(CirclePartyActivity.class);
                            break;
                        case R.id.circle_info_notice_ll:
                            intentClass(CircleNoticeActivity.class);
                            break;
                        case R.id.circle_info_memberlist_ll:
                            intentClass(CircleMemberActivity.class);
                            break;
                    }
                    break;
                case 2:
                    switch (v.getId()){
                        case R.id.circle_info_party_ll:
                            intentClass(CirclePartyActivity.class);
                            break;
                        case R.id.circle_info_notice_ll:
                            intentClass(CircleNoticeActivity.class);
                            break;
                        case R.id.circle_info_memberlist_ll:
                            intentClass(CircleMemberActivity.class);
                            break;
                    }
                    break;
                case 3:
                    memberListDialog();
                    break;
                case 4:
                    memberListDialog();
                    break;
                case 5:
                    memberListDialog();
                    break;
                default:
                    memberListDialog();
                    break;
            }
        } else {
            showExitDialog("是否登录？", "去登录");
        }
    }
    /**
     * Opens className with circleDTO as a Serializable extra under "circleDTO"; when circleDTO
     * fails the check, a toast asks the user to leave and try again.
     */
    void intentClass(Class className){
        if (TextTools.isNull(circleDTO)) {
            Intent intent = new Intent(CircleInfoActivity.this, className);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("circleDTO", circleDTO);
            intent.putExtras(bundle2);
            startActivity(intent);
        } else {
            ShowToast.showToast(CircleInfoActivity.this, "数据错误，请退出重试");
        }
    }

    /**
     * Tells a non-member the content is locked; the left button is hidden and both callbacks are
     * empty, so the dialog only informs.
     */
    void memberListDialog(){
        hintDialog = new HintDialog(CircleInfoActivity.this, new HintDialog.CallBack() {
            @Override
            public void leftCallBack() {

            }

            @Override
            public void rightCallBack() {

            }
        });
        hintDialog.show();
        hintDialog.setTitleText("友情提示");
        hintDialog.setContactText("对不起，非圈中好友暂无权查看！猛戳下方“申请加入”，一秒钟拥有圈子专业人脉，也可随时掌握圈子动态！");
        hintDialog.setLeftShow(false);
    }

    /**
     * 举报
     */
    private void reportHttp(String content) {
        // Posts the report reason with uid, pwd and circleid, each only when present; a missing
        // part is simply left out of the form.
        if (NetWrokCheck.isCheck(CircleInfoActivity.this)) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(CircleInfoActivity.this);
            loadingDialog.show();
            loadingDialog.setText("提交中...");

            RequestParams requestParams = new RequestParams("https://api.circle.example/api5.php/Circle/get_report_circle.html");
            //圈id,用户Id
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid()) && TextTools.isNull(userInfoDTO.getPwd())) {
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            }
            // circleid is added only when both circleDTO and its id pass the check.
            if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getId())) {
                requestParams.addBodyParameter("circleid", circleDTO.getId());
            }
            // The reason is added unconditionally, with whatever text the report dialog returned.
            requestParams.addBodyParameter("reason", content);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        // The reply is parsed with the circle parser, but only msg is used; the
                        // code is not checked, so the msg of any parsed reply is shown, whether or
                        // not the report succeeded.
                        JsonOneObjectDTO<CircleDTO> circleDTOJsonOneObjectDTO =
                                JsonUtils.getCircleDTO(json);
                        if (TextTools.isNull(circleDTOJsonOneObjectDTO)) {
                            ShowToast.showToast(CircleInfoActivity.this, circleDTOJsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(CircleInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

}
