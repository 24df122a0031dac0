/*
 * Shows a pull-to-refresh, paged list of the parties the logged-in user has published, fetched by
 * POST with the user's credentials, page number and the app's stored location. A first load, a
 * pull-down refresh and a pull-up load-more all go through getData, tagged 0, 1 and 2, and the tag
 * decides whether the adapter's list is replaced or appended to and which refresh indicator is
 * stopped. page and oldpage are shared by these paths, and every failed or empty response rolls
 * page back to oldpage. Setting the static isChannel flag makes the next onResume reload from page
 * 1.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.adapters.PartyMyPutAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Keeps its own paging state, so the list position survives only while this fragment instance
 * lives.
 */
public class MyPutPartyFragment extends BaseFragment {

    private MaterialRefreshLayout my_put_party_mrl;
    private RecyclerView my_put_party_rv;
    /**
     * page is the page to request next and oldpage the page in effect before the current request.
     * For example, load-more from page 3 sets oldpage 3 and page 4, and an empty result restores
     * 3, so the next pull requests page 4 again.
     */
    private int page = 1;
    private int oldpage;
    private boolean isLondMore = true;
    private PartyMyPutAdapter partyMyPutAdapter;
    private final int DELETE = 0;
    private final int MODIFY = 1;
    private final int CHECK = 2;
    private LoadingDialog loadingDialog;
    /**
     * Static, so it is shared by every instance and is read and cleared in onResume.
     */
    public static boolean isChannel = false;
    private ExitDialog  exitDialog;



    /**
     * The order matters: the content view must be set before init looks up views, the adapter
     * built in addListent must exist before setData's response can reach it, and
     * super.onCreateView runs last, once the layout is filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_my_put_party);
        init();
        addListent();
        setData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        my_put_party_mrl = (MaterialRefreshLayout) findViewById(R.id.my_put_party_mrl);
        my_put_party_rv = (RecyclerView) findViewById(R.id.my_put_party_rv);
    }

    void addListent() {
        my_put_party_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh always restarts at page 1, and setting oldpage to the same value means
                // a failed refresh stays on page 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // page is advanced before the request so getData sends the next page number, and
                // oldpage keeps the old value in case the request fails or returns nothing.
                oldpage = page;
                page++;
                getData(2);
            }
        });
        partyMyPutAdapter = new PartyMyPutAdapter(getFragment());
        View view = LayoutInflater.from(getFragment()).inflate(R.layout.party_my_put_foot, null);
        // The footer view is attached once here, before the adapter receives any data.
        partyMyPutAdapter.addFootView(view);
        // A staggered grid with one span and vertical orientation lays the items out as a
        // single-column list.
        my_put_party_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        my_put_party_rv.setAdapter(partyMyPutAdapter);
    }

    void setData() {
        page = 1;
        oldpage = page;
        getData(0);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
    }

    /**
     * Type 0 matches neither case, because the first load shows the loading dialog instead of a
     * refresh-layout indicator.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                my_put_party_mrl.finishRefresh();
                break;
            case 2:
                my_put_party_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * Does the same as setSucceed, so each path stops the indicator it started whether the request
     * worked or not.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                my_put_party_mrl.finishRefresh();
                break;
            case 2:
                my_put_party_mrl.finishRefreshLoadMore();
                break;
        }
    }

    // type: 0 = first load, 1 = pull to refresh, 2 = load more
    private void getData(final int type) {
        // If the network check fails, no request is sent: page is rolled back and the indicator
        // stopped without showing a message.
        if (NetWrokCheck.isCheck(getFragment())) {
            // The dialog is created lazily once and reused for later loads, but it is shown only
            // on the first load (type 0).
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }
            RequestParams requestParams = new RequestParams("https://api.partyapp.example/api5.php/Play/get_my_publish_play.html");
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            // Longitude and latitude come from the MyApplication instance and are sent as their
            // String.valueOf text.
            requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) context.getApplication()).longitude));
            requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) context.getApplication()).latitude));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.i("!!!!    json="+json);
                    // The indicator for this type is stopped on every successful callback, before
                    // the body is inspected.
                    isLondMore = true;
                    setSucceed(type);
                    // Parsing goes ahead only when TextTools.isNull returns true for the raw body
                    // and again for the parsed DTO and its result list; each false branch shows
                    // its own message and restores page.
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getMyJoinPartyList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if(TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                if (page == 1) {
                                }
                                switch (type) {
                                    case 0:
                                        // Types 0 and 1 replace the adapter's list, while type 2
                                        // appends the new page to what is already shown.
                                        partyMyPutAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        partyMyPutAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        partyMyPutAdapter.addData(jsonOneListObjectDTO.getResult());
                                        break;
                                }
                                // An empty list still goes to the adapter above, so a refresh that
                                // returns nothing clears the list. page is then reset so the empty
                                // page is not counted as loaded.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    switch (type) {
                                        case 0:
                                            ShowToast.showToast(getFragment(), "暂无数据");
                                            break;
                                        case 1:
                                            ShowToast.showToast(getFragment(), "暂无数据");
                                            break;
                                        case 2:
                                            ShowToast.showToast(getFragment(), "到底了");
                                            break;
                                    }
                                    page = oldpage;
                                }
                            }else{
                                // The message depends on page: past page 1 it reports the end of
                                // the list, and on page 1 it reports that there is no data.
                                if (page > 1) {
                                    ShowToast.showToast(getFragment(), "到底了");
                                } else {
                                    ShowToast.showToast(getFragment(), "暂无数据");
                                }
                                page = oldpage;
                                setSucceed(type);
                            }
                        } else {
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                            page = oldpage;
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                        page = oldpage;
                        setFaile(type);
                    }
                }

                // The cancel and error callbacks both close the dialog, show the same
                // connection-failure message, roll page back and stop the indicator.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    isLondMore = true;
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });

        } else {
            page = oldpage;
            setFaile(type);
        }
    }
    /**
     * Inflates with a null parent, so the header's root layout parameters are not applied until it
     * is added to a container.
     */
    public View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * A negative id clears all compound drawables, and any other id is loaded as the left
     * drawable.
     */
    private void setDrawableLeft(TextView textView, int id) {
        if (id < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(id);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Clears fl and adds one image view per URL in pic, in list order. A null list leaves fl
     * empty.
     */
    void setFlowLayout(LinearLayout fl, List<String> pic) {
        LayoutInflater mInflater = LayoutInflater.from(getFragment());
        fl.removeAllViews();
        if (pic != null) {
            for (String p : pic) {
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                // Each image is cropped to a circle, uses the memory cache, skips GIF playback and
                // shows the same placeholder while loading and on failure.
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult).setUseMemCache(true).setCircular(true)
                        .setIgnoreGif(true).build();
                x.image().bind(item_bg_image_iv, p, options);
                fl.addView(item_bg_image_iv);
            }
        }
    }

    /**
     * The dialog is kept in the exitDialog field. Confirming opens UserInfoActivity and cancelling
     * does nothing, and the title and right-button text are set only after show().
     */
    private void showUserInfoDialog(String title, String right){
        exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(getFragment(), UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }

    /**
     * Uses a local ExitDialog that shadows the field, and confirming opens LoginActivity.
     */
    private void showExitDialog(String title, String right){
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the reload, so one set of the flag causes only one refresh
        // from page 1.
        if (isChannel) {
            setData();
            isChannel = false;
        }
    }
}
