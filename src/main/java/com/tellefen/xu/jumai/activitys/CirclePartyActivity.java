/*
 * Shows a circle's activities in a single-column list with pull-to-refresh and load-more paging.
 * onCreate reads the circle from the intent, loads the stored user, builds the views and adapter,
 * then makes the first request. getData posts the page number, the application's stored position,
 * the circle id and a uid, and fills or extends the adapter from the reply. The page and oldpage
 * fields are shared by the refresh listener and getData: each request saves the current page
 * first, so a failure or an empty reply can roll it back. The type argument decides whether a
 * loading dialog is shown, whether results replace or append, and which refresh indicator is
 * stopped.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.Party3Adapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.JoinPartyDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CirclePartyActivity extends BaseActivity {

    private MaterialRefreshLayout circle_party_mrl;
    private RecyclerView circle_party_rv;
    /**
     * Page number sent with the next request; it starts at 1 and only grows through load-more.
     */
    private int page = 1;
    /**
     * Page to fall back to when a request fails or returns no rows.
     */
    private int oldpage;
    private Party3Adapter party3Adapter;
    private LoadingDialog loadingDialog;
    private CircleDTO circleDTO;
    private UserInfoDTO userInfoDTO;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private JoinPartyDialog joinPartyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_party);
        // getData reads circleDTO.getId() without a check, so this screen needs the "circleDTO"
        // extra.
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        // User info is loaded before setData so the first request can read userInfoDTO.getUid().
        getUserInfo();
        init();
        addListent();
        setData();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_party_mrl = (MaterialRefreshLayout) findViewById(R.id.circle_party_mrl);
        circle_party_rv = (RecyclerView) findViewById(R.id.circle_party_rv);
    }

    void addListent() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("圈子活动");
        tbt.setRightText("管理");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                // The right button broadcasts the app's action with key 10. It then closes
                // CircleInfoActivity through its static reference when one is set, and closes this
                // screen.
                Intent intent = new Intent();
                intent.setAction("com.tellefen.xu.jumai");
                intent.putExtra("key", 10);
                sendBroadcast(intent);
                if (CircleInfoActivity.mContext != null) {
                    CircleInfoActivity.mContext.finish();
                }
                finish();
            }
        });
        circle_party_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts at page 1 and also records 1 as the fallback, so a failed
                // refresh leaves paging at 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Load-more saves the current page before stepping forward. For example, page 3
                // becomes oldpage 3 and page 4 is requested; a failure or an empty reply sets page
                // back to 3, so the next load-more asks for 4 again.
                oldpage = page;
                page++;
                getData(2);
            }
        });
        party3Adapter = new Party3Adapter(this);
        // The footer view is handed to the adapter before the adapter is attached to the list.
        View view = LayoutInflater.from(this).inflate(R.layout.circle_party_foot, null);
        party3Adapter.addFootView(view);
        // A staggered grid with a single span lays the items out as a plain vertical list.
        circle_party_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        circle_party_rv.setAdapter(party3Adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    void setData() {
        // The initial load uses type 0, the only type that shows the loading dialog; types 1 and 2
        // rely on the refresh layout's own indicator.
        page = 1;
        oldpage = page;
        getData(0);
    }


    // type: 0 initial load, 1 pull to refresh, 2 load more
    void getData(final int type) {
        // Without a network no request is sent. The page is rolled back, and the refresh indicator
        // is stopped for types 1 and 2.
        if (NetWrokCheck.isCheck(this)) {
            switch (type) {
                case 0:
                    // The dialog is created once and reused by later initial loads.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this);
                    }
                    loadingDialog.show();
                    loadingDialog.setText("加载中...");
                    break;
            }
            RequestParams requestParams = new RequestParams("http://app.example/api5.php/Play/get_play.html");
            requestParams.addBodyParameter("page", String.valueOf(page));
            // The position comes from fields on the application object, converted to strings.
            requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) getApplication()).longitude));
            requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) getApplication()).latitude));
            requestParams.addBodyParameter("circleid", circleDTO.getId());

            // The stored uid is sent when TextTools.isNull accepts it; otherwise "0" is sent.
            if (TextTools.isNull(userInfoDTO.getUid())) {
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            } else {
                requestParams.addBodyParameter("uid", String.valueOf(0));
            }
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // setSucceed runs before parsing, so the refresh or load-more indicator stops
                    // on any reply, including replies rejected below.
                    setSucceed(type);
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                switch (type) {
                                    case 0:
                                        // Types 0 and 1 replace the list contents; type 2 appends
                                        // the new page.
                                        party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        party3Adapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        party3Adapter.addData(jsonOneListObjectDTO.getResult());
                                        break;
                                }
                                // An empty result still reaches the adapter, so a refresh with no
                                // rows clears the list; then a toast is shown and the page rolls
                                // back. For example, a load-more from page 5 to 6 with no rows
                                // shows the end-of-list toast and page returns to 5.
                                if (!(jsonOneListObjectDTO.getResult().size() > 0)) {
                                    switch (type) {
                                        case 0:
                                            ShowToast.showToast(CirclePartyActivity.this, "暂无数据");
                                            break;
                                        case 1:
                                            ShowToast.showToast(CirclePartyActivity.this, "暂无数据");
                                            break;
                                        case 2:
                                            ShowToast.showToast(CirclePartyActivity.this, "到底了");
                                            break;
                                    }
                                    page = oldpage;
                                }
                            } else {
                                // A code other than 200 shows the server's message and rolls the
                                // page back.
                                page = oldpage;
                                ShowToast.showToast(CirclePartyActivity.this, jsonOneListObjectDTO.getMsg());
                                setFaile(type);
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(CirclePartyActivity.this, getResources().getString(R.string.fail_json_str));
                            setFaile(type);
                        }
                    } else {
                        // setFaile is not called on this path; the indicator was already stopped
                        // by setSucceed above.
                        page = oldpage;
                        ShowToast.showToast(CirclePartyActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    page = oldpage;
                    ShowToast.showToast(CirclePartyActivity.this, getResources().getString(R.string.fail_server_connect_str));
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    page = oldpage;
                    ShowToast.showToast(CirclePartyActivity.this, getResources().getString(R.string.fail_server_connect_str));
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {
                    // The dialog is dismissed again on finish, so it also closes after a cancel or
                    // an error.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            page = oldpage;
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            setFaile(type);
        }
    }

    /**
     * Type 0 has no indicator to stop, so only types 1 and 2 are handled; setFaile does the same
     * on the failure paths.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                circle_party_mrl.finishRefresh();
                break;
            case 2:
                circle_party_mrl.finishRefreshLoadMore();
                break;
        }
    }


    private void setFaile(int type) {
        switch (type) {
            case 1:
                circle_party_mrl.finishRefresh();
                break;
            case 2:
                circle_party_mrl.finishRefreshLoadMore();
                break;
        }
    }


    private void setDrawableLeft(TextView textView, int id) {
        // A negative id removes all compound drawables from the text view.
        if (id < 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(id);
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // first set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    //设置边界
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    void setFlowLayout(LinearLayout fl, List<String> pic) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Old images are cleared on each call; a null list leaves the layout empty.
        fl.removeAllViews();
        if (pic != null) {
            for (String url : pic) {
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                // Each URL gets its own image view. It is loaded as a circular image through
                // xUtils, with the default product image shown while loading and on failure.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult)
                        .setUseMemCache(true)
                        .setCircular(true)
                        .setIgnoreGif(true)
                        .build();

                x.image().bind(item_bg_image_iv, url, imageOptions);
                fl.addView(item_bg_image_iv);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // User info is reloaded on every resume, so the uid sent by the next request reflects any
        // login change.
        getUserInfo();
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }


    private void showExitDialog(String title, String right) {
        // Confirming opens LoginActivity; cancelling does nothing.
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                Intent intent = new Intent(CirclePartyActivity.this, LoginActivity.class);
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

}
