/*
 * Shows the parties the signed-in user has joined, as a single-column list inside a
 * MaterialRefreshLayout with pull-to-refresh and pull-up paging. onCreateView binds the views,
 * wires the listener and adapter, then makes the first request. Every load goes through getData,
 * which posts credentials, the page number and stored coordinates, and hands results to the
 * adapter by load kind. The listener saves page into oldpage before changing it, and each empty or
 * failed outcome copies oldpage back. Helpers for drawables, image rows and dialogs that open the
 * profile or login screen live here too.
 */
package com.tellefen.xu.jumai.fragments;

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
import com.tellefen.xu.jumai.adapters.PartyMyJoinAdpater;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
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

public class MyJoinPartyFragment extends BaseFragment {

    private MaterialRefreshLayout my_join_party_mrl;
    private RecyclerView         my_join_party_rv;
    private int page = 1;//默认第一页
    /**
     * Page number to fall back to. It is set before page changes, so any empty or failed response
     * can undo the change by copying it back.
     */
    private int oldpage;

    /**
     * Created in addListent and filled only from getData's success callback.
     */
    private PartyMyJoinAdpater partyMyJoinAdpater;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: init must find the views before addListent uses them, and addListent
        // must create the adapter before setData starts a request whose callback writes into it.
        setFragmentContentView(R.layout.fragment_my_join_party);
        init();
        addListent();
        setData();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
        my_join_party_mrl = (MaterialRefreshLayout) findViewById(R.id.my_join_party_mrl);
        my_join_party_rv = (RecyclerView) findViewById(R.id.my_join_party_rv);
    }

    void addListent() {
        my_join_party_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh always restarts from the first page, so oldpage also becomes 1
                // and a failed refresh stays on page 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page is advanced before the request is built, since getData reads page when
                // it builds the body. Example: from page 3, oldpage becomes 3 and page 4 is
                // requested; an empty answer puts page back to 3, so the next pull asks for page 4
                // again.
                oldpage = page;
                page++;
                getData(2);
            }
        });
        partyMyJoinAdpater = new PartyMyJoinAdpater(getFragment(), context);
        // A footer row is attached to the adapter before the adapter is set on the list.
        View view = LayoutInflater.from(getFragment()).inflate(R.layout.party_my_join_foot, null);
        partyMyJoinAdpater.addFootView(view);
        // A staggered grid with a span count of 1 lays the items out as a plain vertical list.
        my_join_party_rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        my_join_party_rv.setAdapter(partyMyJoinAdpater);
    }

    void setData() {
        // The first load keeps page at its default of 1 and uses load kind 0, which is the only
        // kind that shows the loading dialog.
        oldpage = page;
        getData(0);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
    }

    /**
     * Created lazily on the first request that passes the network check, then reused for later
     * loads.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stops whichever animation the given load kind started. Kind 0 starts no layout animation, so
     * nothing is stopped for it.
     */
    private void setSucceed(int hState) {
        switch (hState) {
            case 1:
                my_join_party_mrl.finishRefresh();
                break;
            case 2:
                my_join_party_mrl.finishRefreshLoadMore();
                break;
        }
    }
    /**
     * Same mapping as setSucceed, used on the failure paths.
     */
    private void setFaile(int hState) {
        switch (hState) {
            case 1:
                my_join_party_mrl.finishRefresh();
                break;
            case 2:
                my_join_party_mrl.finishRefreshLoadMore();
                break;
        }
    }

    //0 原点 1下拉刷新  2上拉加载
    private void getData(final int hState) {
        // With no network, no request is sent. The page is restored and the refresh or load-more
        // animation is stopped so the layout does not stay spinning.
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(getFragment());
            if (hState == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }
            //获取我参与的派对
            RequestParams         requestParams    = new RequestParams("https://api.example/api5.php/Play/get_my_join_play.html");
            // Longitude and latitude are read from the application object, so they are whatever
            // values were last stored there.
            final MyApplication   myApplication    = (MyApplication) context.getApplication();

            // Credentials come from the static user object kept by MainFragment.
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("page", String.valueOf(page));
            /**定位到全局变量类中取值**/
            requestParams.addBodyParameter("longitude", String.valueOf(myApplication.longitude));
            /**定位到全局变量类中取值**/
            requestParams.addBodyParameter("latitude", String.valueOf(myApplication.latitude));

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // The animation is stopped before the body is examined, so it ends whatever
                    // the parse outcome is.
                    setSucceed(hState);
                    // The parsing branch runs when TextTools.isNull returns true. Otherwise the
                    // else branch reports an empty server reply.
                    if (TextTools.isNull(json)){
                        /**获取我参与的派对**/

                        JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getMyJoinPartyList(json);

                        if (TextTools.isNull(jsonOneListObjectDTO)){
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())){

                                if (page == 1) {
                                }
                                // Kinds 0 and 1 replace the adapter's list, while kind 2 appends
                                // the new page to what is already shown.
                                switch (hState) {
                                    case 0:
                                        partyMyJoinAdpater.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        partyMyJoinAdpater.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        partyMyJoinAdpater.addData(jsonOneListObjectDTO.getResult());
                                        break;
                                }

                                // An empty list still replaces the shown data for kinds 0 and 1.
                                // The toast says "no data" for those kinds and "reached the
                                // bottom" for paging. The page is then restored so paging does not
                                // run past the end.
                                if (jsonOneListObjectDTO.getResult().size()<=0) {
                                    switch (hState) {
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
                                // When the result check fails, page > 1 means a load-more ran out
                                // of rows, so "reached the bottom" is shown; on page 1 it reads
                                // "no data".
                                if (page > 1) {
                                    ShowToast.showToast(getFragment(), "到底了");
                                } else {
                                    ShowToast.showToast(getFragment(), "暂无数据");
                                }
                                page = oldpage;
                                setSucceed(hState);
                            }
                        }else{
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                            page = oldpage;
                        }
                    }else{
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                        page = oldpage;
                        setFaile(hState);
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error are handled the same way: show the connection-failure
                    // string, roll back the page and stop the animation.
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    page = oldpage;
                    setFaile(hState);
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_server_connect_str));
                    page = oldpage;
                    setFaile(hState);
                }

                @Override
                public void callFinishBack() {
                    // The loading dialog is also dismissed from this callback, apart from the
                    // success path.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            page = oldpage;
            setFaile(hState);
        }
    }
    /**
     * 设置图层大小
     *
     * @param tv
     * @param drawble
     */
    private void setDrawableLeft(TextView tv, int drawble) {
        // A negative resource id clears all compound drawables on the TextView.
        if (drawble < 0) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable_icon = getResources().getDrawable(drawble);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set here to
            // its minimum width and height.
            drawable_icon.setBounds(0, 0, drawable_icon.getMinimumWidth(), drawable_icon.getMinimumHeight());
            tv.setCompoundDrawables(drawable_icon, null, null, null);
        }
    }

    /**
     * Rebuilds the container with one circular image per URL, in list order. A null list leaves
     * the container empty after clearing it.
     */
    void setFlowLayout(LinearLayout fl, List<String> pic) {
        //将布局文件中的内容转化成View 对象
        LayoutInflater mInflater = LayoutInflater.from(getFragment());
        //将父容器上的子view 清空
        fl.removeAllViews();
        //将图片地址加载到该流式布局里面
        if (pic != null) {
            for (String str : pic) {
                // The row is inflated against fl for its layout params but not attached (false);
                // it is added explicitly after the image is bound.
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                // The default product image is used both while loading and on failure. Results are
                // kept in the memory cache, and GIFs are not animated.
                ImageOptions options = new ImageOptions.Builder()
                                                       .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                                       .setFailureDrawableId(R.mipmap.iv_product_defult)
                                                       .setUseMemCache(true)
                                                       .setCircular(true)
                                                       .setIgnoreGif(true)
                                                       .build();
                x.image().bind(item_bg_image_iv, str, options);
                fl.addView(item_bg_image_iv);
            }
        }
    }
    private void showUserInfoDialog(String title, String right) {
        // The dialog is stored in the exitDialog field, and each call replaces it. Confirming
        // opens the user info screen; cancelling does nothing.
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
        // The title and right-hand button texts are applied after show().
        exitDialog.setTitleText(title);
        exitDialog.setRightText(right);
    }
    private void showExitDialog(String title, String right) {
        // This dialog is held in a local variable, not the exitDialog field. Confirming opens the
        // login screen.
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
    private final int DELETE = 0;
    private final int MODIFY = 1;
    private final int CHECK = 2;

    /**
     * Holds only the dialog created by showUserInfoDialog.
     */
    private ExitDialog exitDialog;
}
