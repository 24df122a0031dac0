/*
 * Shows the notices of one circle, passed in as a serialized circleDTO extra, in a single-column
 * pull-to-refresh list that is fetched page by page from the server. onCreate loads the saved user
 * info, binds the views in init, and then setData sets up the title bar, the refresh listener and
 * the adapter before making the first fetch. getData is the single request path. Its type argument
 * (0 first load, 1 pull refresh, 2 load more) decides whether a loading dialog is shown, whether
 * results replace or extend the adapter's list, and which refresh indicator is closed. The refresh
 * listener and the response callbacks share the page and oldpage fields, so a failed or empty page
 * request can roll the page number back.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CircleNoticeAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.NoticeDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

public class CircleNoticeActivity extends BaseActivity{
    /**
     * Page number sent with the next request. It is reset to 1 on the first load and on pull
     * refresh, and incremented by load more.
     */
    private int page = 1;
    /**
     * Page to fall back to. The failure and empty-result paths in getData copy it back into page.
     */
    private int oldpage;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private MaterialRefreshLayout circle_notice_mrl;
    private RecyclerView circle_notice_rv;
    private ExitDialog exitDialog;
    private LoadingDialog loadingDialog;
    /**
     * Circle notice adapter
     */
    private CircleNoticeAdapter circleNoticeAdapter;
    /**
     * Circle object
     */
    private CircleDTO circleDTO;      //圈子对象
    /**
     * User info
     */
    private UserInfoDTO userInfoDTO;
    /**
     * Re-read from SaveTools on each call, so the uid and pwd that getData sends reflect whatever
     * is saved at that moment.
     */
    private void getUserInfo(){
        userInfoDTO = SaveTools.getUserInfo(CircleNoticeActivity.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_notice);
        // Must be read before setData, which passes it to the adapter and uses its join status for
        // the title bar.
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        getUserInfo();
        // init must run before setData, because setData uses every view that init finds.
        init();
        setData();
    }

    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_notice_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_notice_mrl);
        circle_notice_rv = (RecyclerView) findViewById(R.id.circle_notice_rv);
    }

    void setData() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setTitleText("公告");
        // The right-side publish button is configured only when both checks pass; otherwise
        // setRight is never called here.
        if(TextTools.isNull(circleDTO)
                && TextTools.isNull(circleDTO.getJoin_status())){
            switch (circleDTO.getJoin_status()){
                case 1:     //圈主
                    tbt.setRight(true);
                    tbt.setRightText("发布");
                    break;
                default:
                    tbt.setRight(false);
                    tbt.setRightText("");
                    break;
            }
        }
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // Repeats the join-status check, so a tap opens the editor only for status 1 and
                // does nothing for any other status.
                if(TextTools.isNull(circleDTO)
                        && TextTools.isNull(circleDTO.getJoin_status())){
                    switch (circleDTO.getJoin_status()){
                        case 1:     //圈主
                            // Opens the create screen with the current circle and type 1 packed
                            // into one bundle.
                            Intent intent = new Intent(CircleNoticeActivity.this, CircleNoticeCreatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("circleDTO", circleDTO);
                            bundle.putInt("type", 1);//发布类型
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        default:

                            break;
                    }
                }
            }
        });
        circle_notice_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull refresh restarts from page 1 and sets oldpage to match, so a failed refresh
                // still leaves page at 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Remembers the current page before advancing. For example, with page 3 loaded,
                // oldpage becomes 3 and page 4 is requested; a failure or an empty page puts page
                // back to 3, so the next load more asks for 4 again.
                oldpage = page;
                page++;
                getData(2);
            }
        });
        circleNoticeAdapter = new CircleNoticeAdapter(CircleNoticeActivity.this, circleDTO);
        // One span in vertical orientation gives a plain single-column list.
        circle_notice_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        circle_notice_rv.setAdapter(circleNoticeAdapter);
        page = 1;
        oldpage = page;
        // Type 0 marks the first load, which shows the loading dialog instead of a refresh
        // indicator.
        getData(0);
    }
    /**
     * Closes the indicator that matches the request type: type 1 closes the pull-refresh header
     * and type 2 the load-more footer. Type 0 has no indicator because the first load uses the
     * dialog.
     */
    private void setSucceed(int type){
        switch (type){
            case 1:     //如果刷新完成，关闭刷新框
                circle_notice_mrl.finishRefresh();
                break;
            case 2:     //如果加载完成，关闭加载框
                circle_notice_mrl.finishRefreshLoadMore();
                break;
            default:

                break;
        }
    }
    /**
     * Uses the same mapping as setSucceed. It is called from the error, cancel and no-network
     * paths, so the indicator stops even when nothing loads.
     */
    private void setFaile(int type){
        switch (type){
            case 1:     //关闭刷新框
                circle_notice_mrl.finishRefresh();
                break;
            case 2:     //关闭加载框
                circle_notice_mrl.finishRefreshLoadMore();
                break;
            default:

                break;
        }
    }
    private void getData(final int type){
        // Without a network no request is sent; the else branch closes the indicator, rolls page
        // back and shows the network failure message.
        if(NetWrokCheck.isCheck(CircleNoticeActivity.this)){
            switch (type){
                case 0:     //如果是第一次加载，加载动画
                    // The dialog is created once and reused on any later first load.
                    if(loadingDialog == null){
                        loadingDialog = new LoadingDialog(CircleNoticeActivity.this);
                    }
                    loadingDialog.show();
                    loadingDialog.setText(getResources().getString(R.string.loading_str));
                    break;
                default:

                    break;
            }

            RequestParams requestParams = new RequestParams("https://api.example/api5.php/Circle/get_circle_notice.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            // page is read here at request time, after the refresh listener has already reset or
            // advanced it.
            requestParams.addBodyParameter("page", String.valueOf(page));

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // The indicator is closed as soon as any response arrives and before parsing,
                    // so it also closes when the JSON is rejected below.
                    setSucceed(type);
                    // Each nested check that fails rolls page back to oldpage and shows its own
                    // message: one for an empty response, one for unparsable JSON, and the
                    // server's msg for a non-200 code.
                    if(TextTools.isNull(json)){
                        JsonOneListObjectDTO<NoticeDTO> noticeListDTO = JsonUtils.getNoticeDTOList(json);
                        if(TextTools.isNull(noticeListDTO)){
                            if(noticeListDTO.getCode() == 200){
                                if(TextTools.isNull(noticeListDTO.getResult())){
                                    switch (type){
                                        case 0:
                                            // Types 0 and 1 replace the adapter's list; type 2
                                            // appends to it.
                                            circleNoticeAdapter.setData(noticeListDTO.getResult());
                                            break;
                                        case 1:
                                            circleNoticeAdapter.setData(noticeListDTO.getResult());
                                            break;
                                        case 2:
                                            circleNoticeAdapter.addData(noticeListDTO.getResult());
                                            break;
                                        default:
                                            break;
                                    }
                                    // An empty list has already been given to the adapter above,
                                    // so a refresh that returns nothing clears the shown notices.
                                    // The page then rolls back, and load more shows a different
                                    // toast from the other types.
                                    if(noticeListDTO.getResult().size() <= 0){
                                        page = oldpage;
                                        switch (type){
                                            case 0:
                                                ShowToast.showToast(CircleNoticeActivity.this, "暂无数据");
                                                break;
                                            case 1:
                                                ShowToast.showToast(CircleNoticeActivity.this, "暂无数据");
                                                break;
                                            case 2:
                                                ShowToast.showToast(CircleNoticeActivity.this, "已经到底了");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }else{
                                page = oldpage;
                                ShowToast.showToast(CircleNoticeActivity.this, noticeListDTO.getMsg());
                            }
                        }else{
                            page = oldpage;
                            ShowToast.showToast(CircleNoticeActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    }else{
                        page = oldpage;
                        ShowToast.showToast(CircleNoticeActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callErrorBack() {
                    // Unlike the success and cancel callbacks, this one does not dismiss the
                    // loading dialog itself; only callFinishBack below does that.
                    setFaile(type);
                    page = oldpage;
                    ShowToast.showToast(CircleNoticeActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callCancelBack() {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    setFaile(type);
                    page = oldpage;
                    ShowToast.showToast(CircleNoticeActivity.this, getResources().getString(R.string.fail_server_connect_str));

                }

                @Override
                public void callFinishBack() {
                    // Guarded only by the null check, so it runs whether or not an earlier
                    // callback has already dismissed the dialog.
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }
            });
        }else{
            setFaile(type);
            page = oldpage;
            ShowToast.showToast(CircleNoticeActivity.this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * Inflates view_custom_header with a null root, so the returned view has no parent until the
     * caller adds it.
     */
    public View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header,null);
        return headerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved user info when the screen returns to the front, so later requests use
        // the current credentials; the list itself is not fetched again here.
        getUserInfo();
    }
}
