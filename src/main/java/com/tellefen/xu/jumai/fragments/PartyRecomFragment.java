/*
 * Shows a pull-to-refresh, paged list of party entries fetched by POST, and lets the user open an
 * entry's details, see its spot on a map, or sign up for it. Data flows from setData through the
 * Xutils callbacks into setmAdapter, which builds the CommonAdapter on first use and then replaces
 * or appends rows. Three fields carry paging state across calls: page is the page being requested,
 * oldpage is the value to restore when a request fails or returns nothing, and isLondMore lets
 * only one load-more request run at a time. The raw JSON of a successful first page is cached
 * through SaveTools, and onCreateView shows that cache instead of calling the network.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHeight;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.JoinPartyDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the refresh layout's delegate for pull-down and load-more, and as the list's item click
 * listener.
 */
public class PartyRecomFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate , AdapterView.OnItemClickListener{
    private BGARefreshLayout main_party_3_recom_bgrl;
    private ListView main_party_3_recom_lv;
    private LinearLayout main_party_3_recom_more_ll;

    /**
     * One dialog created on first need and shared by setData and putJoin, so a list load and a
     * sign-up request show the same dialog instance.
     */
    private LoadingDialog loadingDialog;
    /**
     * Page number sent with each list request; 1 means a fresh first page, and the load-more path
     * raises it before calling setData.
     */
    private int page=1;
    /**
     * Page to fall back to when a request fails or returns no rows, so a failed load-more does not
     * skip a page on the next try.
     */
    private int oldpage;
    /**
     * Stays false while a load-more request is in flight; every callback in setData, and its early
     * no-network return, sets it back to true.
     */
    private boolean isLondMore = true;
    private JoinPartyDialog joinPartyDialog;

    /**
     * Shared by the location dialog in onCreateView and by showUserInfoDialog; showExitDialog uses
     * its own local dialog instead.
     */
    private ExitDialog exitDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 给当前的Fragment制定布局
        setFragmentContentView(R.layout.fragment_party_recom);
        // init must follow setFragmentContentView, because findViewById looks up views in the
        // layout set there.
        init();
        addListent();

        // 为BGARefreshLayout设置代理
        main_party_3_recom_bgrl.setDelegate(this);
        main_party_3_recom_lv.setOnItemClickListener(this);
        // The stickiness holder sets the look of both the pull-down header and the load-more
        // footer; the custom header set next replaces the default pull-down header.
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(getFragment(), true);
        // 设置下拉刷新和上拉加载更多的风格
        main_party_3_recom_bgrl.setRefreshViewHolder(stickinessRefreshViewHolder);
        // 设置自定义下拉刷新头部
        View customHeaderView = getCustomHeaderView(this.getFragment());
        main_party_3_recom_bgrl.setCustomHeaderView(customHeaderView, true);
        main_party_3_recom_bgrl.setIsShowLoadingMoreView(true);
        // Resets paging so a recreated view starts again from page 1 with nothing to roll back to.
        page =1 ;
        oldpage = page;
        // If a cached first page exists it is shown with type 0 and no request is made, so fresh
        // data arrives only after a pull-down refresh.
        if (SaveTools.getPartyRecom(getFragment())!=null){
            setmAdapter(SaveTools.getPartyRecom(getFragment()),0);
        }else {
            setData(0);
        }

        // 没有定位信息时提示开启定位权限
        if (!TextTools.isNull(((MyApplication) getFragment().getApplicationContext()).bdLocation)) {
            // Shown when TextTools.isNull returns false for the application's bdLocation; both
            // callbacks are empty, so the dialog only informs and closing it does nothing else.
            exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
                @Override
                public void setSureCallBack(Object sure) {

                }

                @Override
                public void setCancleCallBack() {

                }
            });
            exitDialog.show();
            exitDialog.setTitleGrave();
            exitDialog.setRightText("知道了");
            exitDialog.setTitleText("定位权限被禁止，请开启定位权限");
        }

        // The view returned is the one BaseFragment builds from the layout set at the top of this
        // method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up the refresh layout, the list and the "more" row from the fragment's layout; later
     * methods assume these fields are set.
     */
    void init(){
        main_party_3_recom_bgrl = (BGARefreshLayout)findViewById(R.id.main_party_3_recom_bgrl);
        main_party_3_recom_lv = (ListView)findViewById(R.id.main_party_3_recom_lv);
        main_party_3_recom_more_ll =(LinearLayout) findViewById(R.id.main_party_3_recom_more_ll);
    }
    void addListent(){
        // Registers the "more" row with BaseFragment's click handling, which passes taps on to
        // onBaseClick.
        setOnClick(main_party_3_recom_more_ll);
    }
    @Override
    public void onBaseClick( View v) {
        super.onBaseClick(v);
        switch (v.getId()){
            case R.id.main_party_3_recom_more_ll:
                Intent intent = new Intent();
                // Sends an app-wide broadcast with this action and the extra "key" set to 103; a
                // receiver registered elsewhere for the action decides what happens.
                intent.setAction("com.tellefen.xu.jumai");
                intent.putExtra("key",103);
                getFragment().sendBroadcast(intent);
                break;
        }
    }


    /**
     * Stops the animation that matches the request type: 1 ends the pull-down refresh and 2 ends
     * load-more. Type 0, the first load, has no animation, so nothing runs.
     */
    private void setSucceed(int type){
        switch (type){
            case 1://下拉刷新
                main_party_3_recom_bgrl.endRefreshing();
                break;
            case 2://加载更多
                main_party_3_recom_bgrl.endLoadingMore();
                break;
        }
    }
    /**
     * Does the same as setSucceed and is called on the failure paths, so the refresh layout never
     * stays stuck in its loading state.
     */
    private void setFaile(int type){
        switch (type){
            case 1://下拉刷新
                main_party_3_recom_bgrl.endRefreshing();
                break;
            case 2://加载更多
                main_party_3_recom_bgrl.endLoadingMore();
                break;
        }
    }
    /**
     * Requests the current page and routes the result to setmAdapter; type is 0 for the first load
     * with a loading dialog, 1 for pull-down refresh, or 2 for load-more, and it also decides how
     * the adapter merges rows.
     */
    void setData(final int type){
        // Without a network the method rolls back paging and re-enables load-more the same way the
        // error callbacks do, then ends the animation, so the list stays in a state where the user
        // can try again.
        if( !NetWrokCheck.isCheck(context)){
            isLondMore = true;
            page = oldpage;
            ShowToast.showToast(context, "当前网络不可用，请检查网络");
            setFaile(type);
            return;
        }
        // Only the first load shows the blocking dialog; refresh and load-more rely on the
        // layout's own header and footer animations.
        switch (type) {
            case 0:
                if (loadingDialog==null) {
                    loadingDialog = new LoadingDialog(context);
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
                break;
        }
        RequestParams requestParams = new RequestParams("http://api.example/api5.php/Play/get_play.html");


        // Coordinates are sent only when TextTools.isNull returns true for the value and it is not
        // zero; otherwise the parameter is left out of the request.
        if (TextTools.isNull(((MyApplication) context.getApplicationContext()).longitude)&&((MyApplication) context.getApplicationContext()).longitude!=0) {
            requestParams.addBodyParameter("longitude", String.valueOf(((MyApplication) context.getApplicationContext()).longitude));
        }
        if (TextTools.isNull(((MyApplication) context.getApplicationContext()).latitude)&&((MyApplication) context.getApplicationContext()).latitude!=0) {
            requestParams.addBodyParameter("latitude", String.valueOf(((MyApplication) context.getApplicationContext()).latitude));
        }
        // The address id comes from PartyMainFragment's current AddressDTO_2; if either check
        // fails, "0" is sent in its place.
        if (TextTools.isNull(PartyMainFragment.getAddressDTO_2())&&TextTools.isNull(PartyMainFragment.getAddressDTO_2().getId()) ) {
            requestParams.addBodyParameter("address", PartyMainFragment.getAddressDTO_2().getId());
        }else{
            requestParams.addBodyParameter("address",String.valueOf(0));
        }
        // The user id comes from MainFragment's logged-in user; "0" is sent when the user object
        // or its uid fails the check.
        if (TextTools.isNull(MainFragment.userInfoDTO)&&TextTools.isNull(MainFragment.userInfoDTO.getUid())) {
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
        }else{
            requestParams.addBodyParameter("uid",String.valueOf(0));
        }
        requestParams.addBodyParameter("page",String.valueOf(page));
        // The type is fixed at 1 and the keyword at an empty string for this list.
        requestParams.addBodyParameter("type",String.valueOf(1));
        requestParams.addBodyParameter("keyword","");
        Xutils.HttpCallBack httpCallBack = new Xutils.HttpCallBack() {
            // Every outcome first dismisses the dialog, re-enables load-more and ends the
            // animation, and only then inspects the body; each no-data branch below restores page
            // from oldpage.
            public void callSuccessBack(String json) {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                isLondMore = true;
                setSucceed(type);
                if (TextTools.isNull(json)) {
                    JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);
                    if (TextTools.isNull(jsonOneListObjectDTO)) {
                        if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                            // Only the first page is cached, so the cache always holds a complete
                            // first page that onCreateView can show alone.
                            if (page==1) {
                                SaveTools.setPartyRecom(getFragment(),json);
                                // For a first page of 20 rows or fewer, the "more" row is made
                                // visible if it was hidden; a larger first page leaves it as it
                                // is.
                                if (jsonOneListObjectDTO.getResult().size() > 20) {
                                } else if (main_party_3_recom_more_ll.getVisibility() == View.GONE) {
                                    main_party_3_recom_more_ll.setVisibility(View.VISIBLE);
                                }
                            }
                            // An empty list still reaches setmAdapter, so a refresh that returns
                            // no rows clears the list, while an empty load-more page appends
                            // nothing.
                            setmAdapter(jsonOneListObjectDTO.getResult(),type);
                            // Example: with page 3 and oldpage 2, an empty result shows "到底了"
                            // (reached the end) and sets page back to 2, so the next load-more
                            // asks for page 3 again.
                            if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                if (page > 1) {
                                    ShowToast.showToast(getFragment(), "到底了");
                                } else {
                                    ShowToast.showToast(getFragment(), "暂无数据");
                                }
                                page = oldpage;

                            }
                        } else {
                            if (page > 1) {
                                ShowToast.showToast(getFragment(), "到底了");
                            } else {
                                ShowToast.showToast(getFragment(), "暂无数据");
                            }
                            page = oldpage;
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                        page = oldpage;
                    }
                } else {
                    page = oldpage;
                    ShowToast.showToast(getFragment(), "服务器返回为空");
                }
            }

            // Cancel and error are handled the same way: restore the page, re-enable load-more,
            // report the failed connection and end the animation.
            public void callCancelBack() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                page = oldpage ;
                isLondMore = true;
                ShowToast.showToast(getFragment(), "连接服务器失败");
                setFaile(type);
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                page = oldpage ;
                isLondMore = true;
                ShowToast.showToast(getFragment(), "连接服务器失败");
                setFaile(type);
            }

            public void callFinishBack() {

            }


        };
        // The request runs on its own; setData returns at once, and all state changes happen later
        // inside the callbacks.
        Xutils.Post(requestParams, httpCallBack);
    }




    /**
     * Asks the user to log in and opens LoginActivity when they confirm; the text of the title and
     * of the right-hand button is set after show().
     */
    private void showExitDialog(String name,String nameLeft){
        ExitDialog exitDialog = new ExitDialog(this.getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object sure) {
                Intent intent = new Intent(getFragment(), LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(name);
        exitDialog.setRightText(nameLeft);
    }
    /**
     * Same dialog shape as showExitDialog, but confirming opens UserInfoActivity and the dialog is
     * kept in the shared exitDialog field.
     */
    private void showUserInfoDialog(String name,String nameLeft){
        exitDialog = new ExitDialog(this.getFragment(), new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object sure) {
                Intent intent = new Intent(getFragment(), UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText(name);
        exitDialog.setRightText(nameLeft);
    }
    /**
     * A negative id, -1 at every call site here, clears all compound drawables; any other value is
     * loaded as a resource and placed on the left.
     */
    private void setDrawableLeft(TextView itemPartyListviewPayEveryoneTv ,int drawableID){
        if (drawableID<0){
            itemPartyListviewPayEveryoneTv.setCompoundDrawables(null, null, null, null);
        }else{
            Drawable drawable = getResources().getDrawable(drawableID);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            itemPartyListviewPayEveryoneTv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down always restarts at page 1 and makes 1 the rollback value, so a later failure
        // keeps the list on the first page.
        page = 1;
        oldpage = page;
        setData(1);


    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: page 2 and an idle list set oldpage to 2, page to 3 and isLondMore to false,
        // then request with type 2; a second pull before the reply finds isLondMore false and
        // starts nothing.
        if (isLondMore) {
            isLondMore = false;
            oldpage = page;
            page++;
            setData(2);
            // Because isLondMore was just cleared, this returns true whenever a request was
            // started.
            return !isLondMore;
        }

        // Returns false when a load-more request is still in flight and no new one was started.
        return isLondMore;
    }


    @Override
    public void onItemClick(AdapterView<?> parentMain_product, View view, int position, long id) {
        // Opening a party needs a user object whose uid and intact fields all pass
        // TextTools.isNull; otherwise the login prompt appears and nothing opens.
        if (!(TextTools.isNull(MainFragment.userInfoDTO)&&TextTools.isNull(MainFragment.userInfoDTO.getUid())&&TextTools.isNull(MainFragment.userInfoDTO.getIntact()))){
            showExitDialog("是否登录","去登录");
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        // The clicked PartyDTO goes to WebActivity as a Serializable, with "from" set so the
        // activity can tell which screen opened it.
        bundle.putSerializable("partyDTO",mAdapter.getItem(position));
        bundle.putString("from","partyFragment");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 自定义下拉刷新headerView
     *
     * @param context
     * @return
     */
    public View getCustomHeaderView(Context context) {
        // The header is inflated with no parent; the refresh layout attaches it when
        // setCustomHeaderView is called.
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }


    /**
     * Sends a sign-up for party id with the name and phone typed into the join dialog, and shows
     * the server's message as a toast.
     */
    private void putJoin(final String id,final String name,String tel) {
        if (!NetWrokCheck.isCheck(this.getFragment())) {
            ShowToast.showToast(this.getFragment(), "当前网络不可用，请检查网络");
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.getFragment());
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        RequestParams requestParam = new RequestParams("https://api.example/api5.php/Play/get_play_join.html");

        // The id is sent only when it passes TextTools.isNull; the login fields below are read
        // straight from MainFragment's user, which the join button checks before this runs.
        if (TextTools.isNull(id)) {
            requestParam.addBodyParameter("id", id);
        }
        // The stored uid and pwd are sent with the request as body fields.
        requestParam.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
        requestParam.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
        requestParam.addBodyParameter("signup_name", name);
        requestParam.addBodyParameter("signup_tel", tel);

        Xutils.HttpCallBack httpCallBack = new Xutils.HttpCallBack() {
            public void callSuccessBack(String json) {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                if (TextTools.isNull(json)) {

                    JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                    // When the parsed AlertDTO wrapper passes the check, its message is shown
                    // whether the server reports success or failure; any other parse result shows
                    // a generic retry prompt.
                    if (TextTools.isNull(jsonOneObjectDTO)){
                        ShowToast.showToast(PartyRecomFragment.this.getFragment(),jsonOneObjectDTO.getMsg());
                    }else{
                        ShowToast.showToast(PartyRecomFragment.this.getFragment(),"发送失败，请重试");
                    }

                } else {

                    ShowToast.showToast(PartyRecomFragment.this.getFragment(),"服务器返回为空");
                }

            }

            public void callCancelBack() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyRecomFragment.this.getFragment(),"连接服务器失败");
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(PartyRecomFragment.this.getFragment(),"连接服务器失败");
            }

            public void callFinishBack() {

            }


        };
        Xutils.Post(requestParam, httpCallBack);
    }
    /**
     * Fills fl with one circular image per URL in pic, using the default product image while
     * loading and on failure.
     */
    void setFlowLayout(LinearLayout fl, List<String> pic){
        LayoutInflater mInflater = LayoutInflater.from(this.getFragment());
        // Old children are removed first so a recycled layout never keeps images from a previous
        // row; a null list leaves it empty.
        fl.removeAllViews();
        if( pic!=null) {
            for (String str : pic) {
                SimpleDraweeView item_bg_image_iv = (SimpleDraweeView) mInflater.inflate(R.layout.item_party_3_listview_fl, fl, false);
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.mipmap.iv_product_defult)
                        .setFailureDrawableId(R.mipmap.iv_product_defult)
                        .setUseMemCache(true)
                        .setCircular(true)
                        .setIgnoreGif(true)
                        .build();

                x.image().bind(item_bg_image_iv,str,options);
                fl.addView(item_bg_image_iv);
            }
        }
    }
    /**
     * Built on the first call to setmAdapter and reused after that, so later loads change its data
     * instead of making a new adapter.
     */
    private CommonAdapter<PartyDTO> mAdapter;
    /**
     * The first call creates the adapter from arrayList whatever the type; later calls replace the
     * rows for types 0 and 1 and append them for type 2.
     */
    private void setmAdapter(final List<PartyDTO> arrayList , int type){
        if (mAdapter==null){
            // convert runs each time a row is bound, so every field and listener is set again on
            // each call to override what a recycled view showed before.
            mAdapter = new CommonAdapter<PartyDTO>(this.getFragment(),arrayList,R.layout.item_party_3_listview) {
                @Override
                public void convert(final ViewHolder helper, final PartyDTO item, int position) {
                    SimpleDraweeView imageView = helper.getView(R.id.item_party_3_listview_head_iv);
                    // Any exception while binding the avatar falls back to the default head image
                    // set straight on the view.
                    try{
                        ImageOptions options = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                .setFailureDrawableId(R.mipmap.iv_head_defult)
                                .setUseMemCache(true)
                                .setCircular(true)
                                .setIgnoreGif(true)
                                .build();
                        x.image().bind(imageView, item.getHeadpic(),options);
                    }catch (Exception e){
                        imageView.setImageResource(R.mipmap.iv_head_defult);
                    }


                    TextView title = helper.getView(R.id.item_party_3_listview_titel_tv);
                    if (TextTools.isNull(item.getTitle())) {
                        // Two leading spaces keep a gap between the title text and the theme icon
                        // drawn on its left.
                        title.setText("  "+item.getTitle());
                    }else {
                        title.setText("");
                    }
                    if (TextTools.isNull(item.getZhuti())) {
                        // Theme codes "1" to "4" pick a theme icon; any other code or a failed
                        // check clears the icon, so recycled rows do not keep the old one.
                        switch (item.getZhuti()) {
                            case "1":
                                setDrawableLeft(title,R.mipmap.iv_party_type_coffee_y_3);
                                break;
                            case "2":
                                setDrawableLeft(title,R.mipmap.iv_party_type_eat_y_3);
                                break;
                            case "3":
                                setDrawableLeft(title,R.mipmap.iv_party_type_meet_y_3);
                                break;
                            case "4":
                                setDrawableLeft(title,R.mipmap.iv_party_type_talk_y_3);
                                break;
                            default:
                                setDrawableLeft(title,-1);
                                break;
                        }
                    }else{
                        setDrawableLeft(title,-1);
                    }

                    TextView info = helper.getView(R.id.item_party_3_listview_info_tv);
                    if (!TextTools.isNull(item.getName())  && !TextTools.isNull(item.getWork()) && !TextTools.isNull(item.getCompany()) ) {
                        info.setText("");
                    } else {
                        // Name, work and company are joined with two spaces; example: name "A",
                        // work "B" and no company give "A  B", while no name and work "B" give
                        // four spaces then "B".
                        String infoStr = "  ";
                        if (TextTools.isNull(item.getName())) {
                            infoStr =item.getName();
                        }
                        if (TextTools.isNull(item.getWork())) {
                            infoStr +="  "+item.getWork();
                        }
                        if (TextTools.isNull(item.getCompany())) {
                            infoStr +="  "+item.getCompany();
                        }
                        info.setText(infoStr);
                    }
                    if (TextTools.isNull(item.getLevel())) {
                        // Level "V" and "V1" to "V5" each pick their badge; "0" and unknown levels
                        // clear it; a level that fails the check leaves the info view's drawable
                        // as it was.
                        switch (item.getLevel()) {
                            case "0":
                                setDrawableLeft(info,-1);
                                break;
                            case "V":
                                setDrawableLeft(info, R.mipmap.v);
                                break;
                            case "V1":
                                setDrawableLeft(info, R.mipmap.v1);
                                break;
                            case "V2":
                                setDrawableLeft(info, R.mipmap.v2);
                                break;
                            case "V3":
                                setDrawableLeft(info, R.mipmap.v3);
                                break;
                            case "V4":
                                setDrawableLeft(info, R.mipmap.v4);
                                break;
                            case "V5":
                                setDrawableLeft(info, R.mipmap.v5);
                                break;
                            default:
                                setDrawableLeft(info, -1);
                                break;
                        }
                    }

                    if (TextTools.isNull(item.getNumber())) {
                        helper.setText(R.id.item_party_3_listview_join_num_tv,"邀请"+item.getNumber()+"人");
                    }else {
                        helper.setText(R.id.item_party_3_listview_join_num_tv,"");
                    }
                    TextView pay_every = helper.getView(R.id.item_party_3_listview_pay_everyone_tv);
                    TextView pay = helper.getView(R.id.item_party_3_listview_pay_tv);
                    if (TextTools.isNull(item.getPlaymoney())) {
                        switch (item.getPlaymoney()) {
                            case "1":
                                pay.setText("我请客");
                                pay.setBackgroundResource(R.drawable.bg_text_orange);
                                if (pay_every.getVisibility()==View.VISIBLE){
                                    pay_every.setVisibility(View.GONE);
                                }
                                pay_every.setText("");
                                break;
                            case "2":
                                pay.setText("AA制");
                                pay.setBackgroundResource(R.drawable.bg_text_purple);
                                if (pay_every.getVisibility()==View.GONE){
                                    pay_every.setVisibility(View.VISIBLE);
                                }
                                // The per-person amount is shown after a currency sign, and the
                                // view is made visible only in this mode.
                                pay_every.setText(" 人均消费:¥"+item.getMoney());
                                break;
                            case "3":
                                pay.setText("其他");
                                pay.setBackgroundResource(R.drawable.bg_text_green);
                                pay_every.setText("");
                                if (pay_every.getVisibility()==View.VISIBLE){
                                    pay_every.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }


                    LinearLayout top = (LinearLayout) helper.getView(R.id.item_party_3_listview_top_ll);
                    final TextView item_party_3_listview_join_time_tv = helper.getView(R.id.item_party_3_listview_join_time_tv);
                    if (TextTools.isNull(item.getDate())) {
                        String time ="";
                        // When DateUtils.isOverParty returns true the time is shown on a blue
                        // header; when it returns false a red "(已过期)" (expired) marker is added
                        // and the header turns grey.
                        if (DateUtils.isOverParty(item.getDate())) {

                            // A 19-character date is cut to its first 16 characters before
                            // display; any other length is shown whole.
                            if (item.getDate().length()==19){
                                time   =  item.getDate().substring(0, item.getDate().length()-3) ;
                            }else {
                                time = item.getDate();
                            }
                            top.setBackgroundColor(getResources().getColor(R.color.blue_E4F1));
                        } else {
                            if (item.getDate().length()==19){
                                time   =  item.getDate().substring(0, item.getDate().length()-3)+"<font  color=\"#D61500\">(已过期)";
                            }else {
                                time = item.getDate()+"<font  color=\"#D61500\">(已过期)";
                            }
                            top.setBackgroundColor(getResources().getColor(R.color.grey_eb));
                        }
                        // Html.fromHtml turns the font tag into red text, so the marker shows in
                        // color and not as literal markup.
                        item_party_3_listview_join_time_tv.setText(Html.fromHtml(time));
                    }

                    TextView item_party_3_listview_join_address_tv = helper.getView(R.id.item_party_3_listview_join_address_tv);
                    if (TextTools.isNull(item.getAddress())) {
                        if (!TextTools.isNull(item.getCityid())  && !TextTools.isNull(item.getAddress())) {
                            item_party_3_listview_join_address_tv.setText("");
                        } else {
                            String cityName = "";
                            String address2 = "";
                            // The city name is found by scanning every region in
                            // SplashActivity.addressDTOs for a subregion whose id equals the
                            // party's cityid.
                            if (TextTools.isNull(item.getCityid()) && TextTools.isNull(SplashActivity.addressDTOs)) {

                                for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                                    for (AddressDTO_2 addressDTO_2 : addressDTO.getSubregion()) {
                                        if (addressDTO_2.getId().equals(item.getCityid())) {
                                            cityName = addressDTO.getName();
                                            // break leaves only the subregion loop, so the region
                                            // scan goes on and a later matching region would
                                            // replace cityName.
                                            break;
                                        }
                                    }
                                }
                            }
                            if (TextTools.isNull(item.getAddress())) {
                                address2 = item.getAddress();
                            }
                            item_party_3_listview_join_address_tv.setText(cityName+address2);
                        }
                    }else{
                        item_party_3_listview_join_address_tv.setText("");
                    }
                        final TextView item_party_3_listview_away_tv =helper.getView(R.id.item_party_3_listview_away_tv);
                        // The listener is attached on each bind and captures this row's item, so a
                        // recycled view always opens the map for the party it now shows.
                        item_party_3_listview_away_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A missing coordinate, or the string "0.0" in either one, is
                                // treated as invalid and stops the map from opening.
                                if ((item.getLatitude()==null || item.getLatitude().equals("0.0")) || (item.getLongitude()==null || item.getLongitude().equals("0.0"))){
                                    ShowToast.showToast(PartyRecomFragment.this.context,"经纬度错误");
                                    return;

                                }
                                Intent intent = new Intent(PartyRecomFragment.this.context,BaiDuMapActivity.class);
                                Bundle bundle = new Bundle();
                                // The party's coordinates and address are wrapped in a
                                // HomeUserDTO, which is the object passed to the map activity
                                // here.
                                HomeUserDTO homeUserDTO = new HomeUserDTO();
                                homeUserDTO.setLatitude(item.getLatitude());
                                homeUserDTO.setLongitude(item.getLongitude());
                                homeUserDTO.setAddress(item.getAddress());
                                bundle.putSerializable("homeUserDTO",homeUserDTO);
                                bundle.putString("from","partyFragment");
                                intent.putExtras(bundle);
                                PartyRecomFragment.this.context.startActivity(intent);
                            }
                        });
                        // Distance, view count, message count and join count each fall back to an
                        // empty string or "0" when their value fails the check, so recycled rows
                        // never show stale numbers.
                        if (TextTools.isNull(item.getAway())) {

                            item_party_3_listview_away_tv.setText("距离" + item.getAway());


                        }else{
                            item_party_3_listview_away_tv.setText("");
                        }

                        if (TextTools.isNull(item.getViewnum())) {

                            helper.setText(R.id.item_party_3_listview_browse_tv, item.getViewnum());
                        }else{
                            helper.setText(R.id.item_party_3_listview_browse_tv, String.valueOf(0));
                        }
                        if (TextTools.isNull(item.getMessage())) {

                            helper.setText(R.id.item_party_3_listview_message_tv, item.getMessage());
                        }else{
                            helper.setText(R.id.item_party_3_listview_message_tv, String.valueOf(0));
                        }
                        if (TextTools.isNull(item.getJoin())) {

                            helper.setText(R.id.item_party_3_listview_join_num_now_tv, item.getJoin());
                        }else{
                            helper.setText(R.id.item_party_3_listview_join_num_now_tv, String.valueOf(0));
                        }



                        LinearLayout view = (LinearLayout) helper.getView(R.id.item_party_3_listview_pic_fl);
                        TextView item_party_3_listview_join_tv = (TextView) helper.getView(R.id.item_party_3_listview_join_tv);
                        // Like the map button, this listener is set again on each bind and holds
                        // the current row's item.
                        item_party_3_listview_join_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Joining needs only a user and uid that pass the check, a weaker
                                // test than the row click, which also checks the intact field.
                                if (!(TextTools.isNull(MainFragment.userInfoDTO)&&TextTools.isNull(MainFragment.userInfoDTO.getUid()))){
                                    showExitDialog("是否登录","去登录");
                                    return;
                                }
                                joinPartyDialog = new JoinPartyDialog(PartyRecomFragment.this.getFragment(), item, new JoinPartyDialog.OnJoinPartyListent() {
                                    @Override
                                    public void setSureCallBack(String name, String tel) {
                                        // The id and the name and phone entered in the dialog go
                                        // to putJoin; cancelling the dialog sends nothing.
                                        putJoin(item.getId(),name,tel);
                                    }

                                    @Override
                                    public void setCancleCallBack() {

                                    }
                                });
                                joinPartyDialog.show();

                                joinPartyDialog.setCancleText(PartyRecomFragment.this.getResources().getString(R.string.cancle_str));
                                joinPartyDialog.setSureText(PartyRecomFragment.this.getResources().getString(R.string.join_party_str));

                            }
                        });

                }
            };
            // The ListView height is recomputed through ViewHeight after the adapter is set here
            // and after each later data change below.
            main_party_3_recom_lv.setAdapter(mAdapter);
            ViewHeight.setListViewHeightBasedOnChildren(main_party_3_recom_lv);
        }else{
            // Types 0 and 1 replace all rows; type 2 appends, so an empty load-more page leaves
            // the list as it was.
            switch (type){
                case 0:

                    mAdapter.setmDatas(arrayList);
                    mAdapter.notifyDataSetChanged();
                    ViewHeight.setListViewHeightBasedOnChildren(main_party_3_recom_lv);
                    break;
                case 1:
                    mAdapter.setmDatas(arrayList);
                    mAdapter.notifyDataSetChanged();
                    ViewHeight.setListViewHeightBasedOnChildren(main_party_3_recom_lv);
                    break;
                case 2://加载更多
                  // Appending is skipped when the page is empty; setData has already restored the
                  // page number and shown the end-of-list toast.
                  if (arrayList.size()>0) {
                      mAdapter.addDatas(arrayList);
                      mAdapter.notifyDataSetChanged();
                      ViewHeight.setListViewHeightBasedOnChildren(main_party_3_recom_lv);
                  }
                    break;
            }
        }

    }
}
