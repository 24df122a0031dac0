/*
 * Builds the recommendation tab: a banner carousel from stored banner data, a horizontal strip of
 * active contacts, a list of recommended contacts and a five-column grid of recommended
 * industries. onCreateView fixes the order of work: stored banners are read first, then init wires
 * the views and fills the banner, and then three server requests and a cache lookup fill the other
 * sections as their callbacks arrive. The shared state is bannerDTOs, the lazily created
 * listAdapter and loadingDialog, and the static MainFragment.userInfoDTO and MainFragment.width.
 * Every list row checks MainFragment.userInfoDTO before it acts, and routes to login, profile
 * completion or a message dialog whose confirmed text putMessage posts.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AllIndustryActivity;
import com.tellefen.xu.jumai.activitys.HomeAllActivity;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.RecomBussinessActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.activitys.WebViewActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.adapters.GalleryAdapter;
import com.tellefen.xu.jumai.adapters.HomeRecyclerViewAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.MyItemClickListener;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.ImageDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.Message3Dialog;
import com.tellefen.xu.jumai.views.MyListView;
import com.tellefen.xu.jumai.views.MyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as the click listener for two sources: AdapterView rows of the recommended-contact list
 * (mDataLv) and MyItemClickListener callbacks from the industry grid adapter. The two onItemClick
 * overloads are told apart by their parameter lists.
 */
public class RecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener, MyItemClickListener<IndustryDTO> {
    private TextView main_home_3_recommend_more_tv;
    private MyListView mDataLv;
    /**
     * The carousel view; init sets its height from the screen width and hands it the slide views.
     */
    private BGABanner banner;//轮播图
    private List<View> views = new ArrayList<>();//轮播图
    /**
     * Filled only by getBanner from saved data, so it stays null when nothing was stored; init
     * reads it, so getBanner must run first.
     */
    private List<BannerDTO> bannerDTOs;
    /**
     * Stays null until the first recommendation response arrives; setRecAdapter creates it once
     * and reuses it afterwards.
     */
    private CommonAdapter<HomeUserDTO> listAdapter;
    /**
     * One dialog instance, created lazily and shared by getRecData and putMessage; each of them
     * sets its own text after show().
     */
    private LoadingDialog loadingDialog;
    private MyRecyclerView mRecyclerView;
    /**
     * Replaced with a new adapter every time setActiveAdapter runs.
     */
    private GalleryAdapter myAdapter;
    private LinearLayout main_home_recommend_bussiness_ll;
    private RecyclerView main_home_3_rv;
    /**
     * Receives either the cached industry list or the downloaded one from getRecomIndustry, and
     * reports clicks back to this fragment.
     */
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;//推荐行业适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before init, because init's findViewById calls look inside this layout.
        setFragmentContentView(R.layout.fragment_recommend);
        // Loads bannerDTOs before init builds the carousel from it.
        getBanner();
        init();
        // Set after init, since mDataLv is only assigned inside init.
        mDataLv.setOnItemClickListener(this);
        getActiveData();
        // Type 0 makes getRecData show the loading dialog while the list loads.
        getRecData(0);
        getRecomIndustry();
        // The returned view comes from BaseFragment, which holds the layout set above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * 初始化
     */
    void init(){
        // Looks up each view, sets up both RecyclerViews, and then builds the banner slides from
        // bannerDTOs.
        mDataLv=(MyListView)findViewById(R.id.main_home_3_recommend_lv);
        banner = (BGABanner) findViewById(R.id.main_home_3_banner);
        // Keeps a 375:158 width-to-height ratio; with MainFragment.width 1080 the height is
        // 1080*158/375 = 455 after integer division.
        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,MainFragment.width*158/375));
        mRecyclerView=(MyRecyclerView)findViewById(R.id.main_home_3_active_mrv);
        main_home_3_recommend_more_tv=(TextView)findViewById(R.id.main_home_3_recommend_more_tv);
        main_home_recommend_bussiness_ll=(LinearLayout)findViewById(R.id.main_home_recommend_bussiness_ll);
        main_home_3_rv = (RecyclerView)findViewById(R.id.main_home_3_rv);
        homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(getFragment());
        homeRecyclerViewAdapter.setMyOnItemClickListener(this);
        // Five columns in a vertical staggered grid, so industries wrap onto new rows five at a
        // time.
        main_home_3_rv.setLayoutManager( new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        main_home_3_rv.setAdapter(homeRecyclerViewAdapter);
        // Both clickable views are registered through the base class, and their clicks arrive in
        // onBaseClick.
        setOnClick(main_home_3_recommend_more_tv);
        setOnClick(main_home_recommend_bussiness_ll);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getFragment());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A horizontal linear layout gives the active-contacts strip its side-scrolling row.
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The carousel always gets at least three slides: one per banner when the stored list
        // passes the checks and holds three or more, otherwise exactly three.
        List<View> views = new ArrayList<>();
        if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() >= 3) {//不少于三张
            for (int j = 0; j < bannerDTOs.size(); j++) {
                views.add(View.inflate(context, R.layout.view_image, null));
            }
        } else {
            for (int j = 0; j < 3; j++) {
                views.add(View.inflate(context, R.layout.view_image, null));
            }
        }
        // Slides are handed to the banner first; their click listeners and images are attached
        // afterwards through the same view objects.
        banner.setData(views);
        // One-to-one case: slide i shows banner i. This branch alone sets FIT_XY scaling, so the
        // image fills the slide.
        if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() >= 3) {//不少于三张
            for (int i = 0; i < bannerDTOs.size(); i++) {
                final int finalI = i;
                views.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks are repeated at click time because the listener reads
                        // bannerDTOs when tapped. A WebViewActivity opens only when the banner and
                        // its URL pass them, and the whole banner object goes along as
                        // "bannerDTO".
                        if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(finalI)) && TextTools.isNull(bannerDTOs.get(finalI).getUrl())) {
                            Intent intent = new Intent(getFragment(), WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bannerDTO", bannerDTOs.get(finalI));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                try{
                    ImageOptions options = new ImageOptions.Builder()//加载 显示
                            .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                            .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                            .setUseMemCache(true)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .setIgnoreGif(true)
                            .build();
                    // Loads ad_pic into the slide, showing the default banner drawable while
                    // loading and on failure; any exception from the cast or the bind falls back
                    // to the same drawable.
                    x.image().bind((SimpleDraweeView)views.get(i), bannerDTOs.get(i).getAd_pic(), options);
                } catch (Exception e) {
                    ((SimpleDraweeView)views.get(i)).setImageResource(R.mipmap.iv_banner_defulte);
                }
            }
        } else if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() > 0) {
            // size is the number of real banners, used as the range of the random pick.
            int size = bannerDTOs.size();
            for (int i = 0; i < views.size(); i++) {
                // True for the extra slides only. With 2 banners, slide 2 satisfies 2 > 1 and
                // takes the random path, while slides 0 and 1 show their own banners.
                if (i > bannerDTOs.size() - 1) {
                    // 不足三张时，多出的位置随机复用已有的banner
                    final int randomIndex = (int) (Math.random() * size);
                    views.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same randomIndex as the image below, so tapping a reused
                            // slide opens the banner it displays.
                            if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(randomIndex)) && TextTools.isNull(bannerDTOs.get(randomIndex).getUrl())) {
                                Intent intent = new Intent(getFragment(), WebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bannerDTO", bannerDTOs.get(randomIndex));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    try{
                        ImageOptions options = new ImageOptions.Builder()//加载 显示
                                .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                                .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                                .setUseMemCache(true)
                                .setIgnoreGif(true)
                                .build();
                        // The image comes from the randomly chosen banner, not from index i, which
                        // would be out of range here.
                        x.image().bind((SimpleDraweeView)views.get(i), bannerDTOs.get(randomIndex).getAd_pic(), options);
                    } catch (Exception e) {
                        ((SimpleDraweeView)views.get(i)).setImageResource(R.mipmap.iv_banner_defulte);
                    }
                } else {
                    // Slides that have a banner of their own behave as in the three-or-more case,
                    // without the FIT_XY scale option.
                    final int finalI = i;
                    views.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(finalI)) && TextTools.isNull(bannerDTOs.get(finalI).getUrl())) {
                                Intent intent = new Intent(getFragment(), WebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bannerDTO", bannerDTOs.get(finalI));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    try{
                        ImageOptions options = new ImageOptions.Builder()//加载 显示
                                .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                                .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                                .setUseMemCache(true)
                                .setIgnoreGif(true)
                                .build();
                        x.image().bind((SimpleDraweeView)views.get(i), bannerDTOs.get(i).getAd_pic(), options);
                    } catch (Exception e) {
                        ((SimpleDraweeView)views.get(i)).setImageResource(R.mipmap.iv_banner_defulte);
                    }
                }
            }
        }
    }

    /**
     * Routes clicks from the two views registered in init; the base class sees every click first.
     */
    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            // The "more" text opens the full listing screen with no extras.
            case R.id.main_home_3_recommend_more_tv:
                Intent intent=new Intent(getFragment(),HomeAllActivity.class);
                startActivity(intent);
                break;
            // The recommended-business entry opens its own screen with no extras.
            case R.id.main_home_recommend_bussiness_ll:
                Intent intent1=new Intent(getFragment(),RecomBussinessActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    //得到存储的banner
    private void getBanner() {
        // SaveTools.getBanner is called twice, once for the check and once for the assignment;
        // when the check fails, bannerDTOs keeps its earlier value.
        if (TextTools.isNull(SaveTools.getBanner(getFragment()))) {
            bannerDTOs = SaveTools.getBanner(getFragment());
        }
    }

    /**
     * Handles taps on a recommended-contact row. listAdapter exists once rows are shown, since the
     * list has no adapter before setRecAdapter runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       HomeUserDTO homeUserDTO=listAdapter.getItem(position);
        Intent intent = new Intent(getFragment(), HomeSecondActivity.class);
        Bundle bundle = new Bundle();
        // Sends the contact id, a fixed "homeFragment" origin tag and the contact's URL, the same
        // extras the active-contact strip sends.
        bundle.putString("id", homeUserDTO.getId());
        bundle.putString("from", "homeFragment");
        bundle.putString("userInfoUrl", homeUserDTO.getUrl());
        intent.putExtras(bundle);
        startActivity(intent);
    }
    //得到活跃人脉数据
    void getActiveData() {
        RequestParams params = new RequestParams("https://app.example/api5.php/Index/get_active_userlist.html");
        // uid and pwd are posted only when the stored user info passes every check, so a guest
        // request goes out with just the page number.
        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getPwd())) {
            params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            params.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
        }
        params.addBodyParameter("page","1");
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (TextTools.isNull(json)) {
                    // The response is parsed into a list DTO; the adapter is built only when both
                    // the DTO and its result list pass the checks.
                    JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                    if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                        setActiveAdapter(jsonOneListObjectDTO.getResult());
                    }
                }
            }
            @Override
            public void callCancelBack() {
            }
            @Override
            public void callErrorBack() {
            }
            @Override
            public void callFinishBack() {
            }
        });
    }
    //设置活跃人脉适配器
    void setActiveAdapter(List<HomeUserDTO> list) {
        myAdapter = new GalleryAdapter(getFragment(), list);
        myAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, HomeUserDTO item, int position) {
                // Uses the same extras as the list-row tap: "id", "from" set to "homeFragment",
                // and "userInfoUrl".
                Intent intent = new Intent(getFragment(), HomeSecondActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                bundle.putString("from", "homeFragment");
                bundle.putString("userInfoUrl", item.getUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(myAdapter);
    }
    //得到人脉推荐数据
    void getRecData(int type) {
        switch (type) {
            case 0:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getFragment());
                }
                loadingDialog.show();
                // The text is set after show(), the same order the other dialogs in this class
                // use.
                loadingDialog.setText("加载中...");
                break;
            default:
                break;
        }
        RequestParams params = new RequestParams("https://app.example/api5.php/Newapi/recommendByTags.html");
        // As in getActiveData, credentials go in only for a user whose stored info passes the
        // checks.
        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getPwd())) {
            params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            params.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
        }
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                // Dismissed on success and again in callFinishBack, so a request that ends through
                // the error path also removes the dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (TextTools.isNull(json)) {
                    LogUtils.i("  人脉推荐  json=" + json);
                    JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                    // A parse result or result list that fails the checks is only logged; the list
                    // keeps whatever it showed before.
                    if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                        setRecAdapter(jsonOneListObjectDTO.getResult());
                    } else {
                        LogUtils.i("  人脉推荐  解析失败");
                    }
                }
            }

            @Override
            public void callCancelBack() {
            }

            @Override
            public void callErrorBack() {
                LogUtils.i("@@@@    errorBack");
            }

            @Override
            public void callFinishBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //适配 人脉推荐数据
    void setRecAdapter(List<HomeUserDTO> list) {
        if (listAdapter == null) {
            listAdapter = new CommonAdapter<HomeUserDTO>(getFragment(), list, R.layout.item_home_3_listview) {
                @Override
                public void convert(ViewHolder helper, final HomeUserDTO item, int position) {
                    // convert runs for every row shown, including rows reused by the list, so each
                    // branch below sets visibility and text in both directions and leaves nothing
                    // from a previous item.
                    SimpleDraweeView imageView = helper.getView(R.id.item_home_3_listview_head_iv);
                    // The avatar is a square one sixth of the screen width; with a width of 1080
                    // that is 180 by 180.
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(MainFragment.width / 6, MainFragment.width / 6));
                    // Circular avatar when a head picture is set, and the default head drawable
                    // when it is not or when binding throws.
                    if (TextTools.isNull(item.getHeadpic())) {
                        try{
                            ImageOptions options = new ImageOptions.Builder()//加载 显示
                                    .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                    .setFailureDrawableId(R.mipmap.iv_head_defult)
                                    .setUseMemCache(true)
                                    .setCircular(true)
                                    .setIgnoreGif(true)
                                    .build();
                            x.image().bind(imageView, item.getHeadpic(), options);
                        } catch (Exception e) {
                            imageView.setImageResource(R.mipmap.iv_head_defult);
                        }
                    } else {
                        imageView.setImageResource(R.mipmap.iv_head_defult);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the avatar opens a larger view of the same head picture URL.
                            ImageDialog imageDialog = new ImageDialog(getFragment(), R.style.Mydialog, item.getHeadpic());
                            imageDialog.show();
                        }
                    });
                    //设置姓名以及名字是否显示
                    if (TextTools.isNull(item.getIs_showname())) {
                        switch (item.getIs_showname()) {
                            case "0"://显示昵称
                                if (TextTools.isNull(item.getNickname())) {
                                    helper.setText(R.id.item_home_3_listview_name_tv, item.getNickname());
                                } else {
                                    helper.setText(R.id.item_home_3_listview_name_tv, "");
                                }
                                break;
                            case "1"://显示姓名
                                if (TextTools.isNull(item.getName())) {
                                    helper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                                } else {
                                    helper.setText(R.id.item_home_3_listview_name_tv, "");
                                }
                                break;
                            default:
                                if (TextTools.isNull(item.getName())) {
                                    helper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                                } else {
                                    helper.setText(R.id.item_home_3_listview_name_tv, "");
                                }
                                break;
                        }
                    } else {
                        if (TextTools.isNull(item.getName())) {
                            helper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                        } else {
                            helper.setText(R.id.item_home_3_listview_name_tv, "");
                        }
                    }
                    // Work, company and business each fall back to an empty string so a reused row
                    // never shows the previous contact's text.
                    if (TextTools.isNull(item.getWork())) {
                        helper.setText(R.id.item_home_3_listview_work_tv, item.getWork());
                    } else {
                        helper.setText(R.id.item_home_3_listview_work_tv, "");
                    }
                    if (TextTools.isNull(item.getCompany())) {
                        helper.setText(R.id.item_home_3_listview_company_tv, item.getCompany());
                    } else {
                        helper.setText(R.id.item_home_3_listview_company_tv, "");
                    }
                    if (TextTools.isNull(item.getBusiness())) {
                        helper.setText(R.id.item_home_3_listview_business_iv, item.getBusiness());
                    } else {
                        helper.setText(R.id.item_home_3_listview_business_iv, "");
                    }
                    TextView lastParty = helper.getView(R.id.item_home_3_listview_party_tv);
                    // The last-event line is visible only when the record, its title and its
                    // play_url all pass the checks. The title is shown after two leading spaces.
                    if (TextTools.isNull(item.getLast_playrecord()) && TextTools.isNull(item.getLast_playrecord().getTitle()) && TextTools.isNull(item.getLast_playrecord().getPlay_url())) {
                        if (lastParty.getVisibility() == View.GONE) {
                            lastParty.setVisibility(View.VISIBLE);
                        }
                        lastParty.setText("  " + item.getLast_playrecord().getTitle());
                    } else {
                        if (lastParty.getVisibility() == View.VISIBLE) {
                            lastParty.setVisibility(View.GONE);
                        }
                        lastParty.setText("");
                    }
                    lastParty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap needs a user whose uid and intact field pass the checks;
                            // otherwise the login prompt appears. A record that passes its own
                            // check is then sent to WebActivity as "partyDTO" with "from" set to
                            // "Home3Fragment".
                            if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                                if (TextTools.isNull(item.getLast_playrecord())) {
                                    Intent intent = new Intent(getFragment(), WebActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("partyDTO", item.getLast_playrecord());
                                    LogUtils.i(" party id=" + item.getLast_playrecord().getPlayid() + "  url=" + item.getLast_playrecord().getPlay_url());
                                    bundle.putString("from", "Home3Fragment");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else {
                                showExitDialog();
                            }
                        }
                    });
                    ImageView item_home_3_horizontal_v_tv = helper.getView(R.id.item_home_3_listview_v_iv);
                    // Level "V" through "V5" shows the matching badge drawable. "0", any other
                    // value, or a level that fails the check hides the badge.
                    if (TextTools.isNull(item.getLevel())) {
                        switch (item.getLevel()) {
                            case "0":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.GONE);
                                }
                                break;
                            case "V":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v);
                                break;
                            case "V1":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v1);
                                break;
                            case "V2":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v2);
                                break;
                            case "V3":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v3);
                                break;
                            case "V4":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v4);
                                break;
                            case "V5":
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.GONE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.VISIBLE);
                                }
                                item_home_3_horizontal_v_tv.setImageResource(R.mipmap.v5);
                                break;
                            default:
                                if (item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE) {
                                    item_home_3_horizontal_v_tv.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        if (item_home_3_horizontal_v_tv.getVisibility() == View.VISIBLE) {
                            item_home_3_horizontal_v_tv.setVisibility(View.GONE);
                        }
                    }
                    // Every row gets the same button background and label from
                    // R.string.get_code_str; the button leads to the exchange-message flow below.
                    TextView message_iv = helper.getView(R.id.item_home_3_listview_message_tv);
                    message_iv.setBackgroundResource(R.drawable.bg_btn_bule_select);
                    message_iv.setText(getResources().getString(R.string.get_code_str));
                    message_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // There are three outcomes: no qualifying login shows the login
                            // prompt, intact equal to 1 opens the message dialog, and any other
                            // intact value asks the user to complete the profile.
                            if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                                if (MainFragment.userInfoDTO.getIntact() == 1) {
                                    Message3Dialog message3Dialog = new Message3Dialog(getFragment(), new DialogInterfaceCallBack() {
                                        @Override
                                        public void setSureCallBack(Object obj) {
                                            // The dialog hands its entered text back as an Object,
                                            // cast to String here, and putMessage posts it to this
                                            // row's contact.
                                            putMessage((String) obj, item);
                                        }
                                        @Override
                                        public void setCancleCallBack() {
                                        }
                                    });
                                    message3Dialog.show();
                                    // Cancel and send labels are applied after show(), like the
                                    // other dialog setters in this class.
                                    message3Dialog.setCancleText(getResources().getString(R.string.cancle_str));
                                    message3Dialog.setSureText("发送");
                                } else {
                                    showAddUserInfo();
                                }
                            } else {
                                showExitDialog();
                            }
                        }
                    });

                }
            };
            mDataLv.setAdapter(listAdapter);//设置适配器
        } else {
            // The adapter is reused, so the new list replaces its data and notifyDataSetChanged
            // redraws the rows.
            listAdapter.setmDatas(list);
            listAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 显示登陆界面
     */
    private void showExitDialog() {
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
        // The title and button texts are set after show(), the order every dialog in this class
        // follows.
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");

    }
    /**
     * 显示添加资料
     */
    private void showAddUserInfo() {
        ExitDialog exitDialog = new ExitDialog(getFragment(), new DialogInterfaceCallBack() {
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
        exitDialog.setTitleText("您的资料未完善，无法交换名片。您可以前往 '我—>个人资料' 完善信息。");
        // A smaller title size is set here because the message is much longer than the login
        // prompt.
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");

    }
    /**
     * 发送消息
     */
    private void putMessage(String str, final HomeUserDTO item) {
        // Without a network connection nothing is posted and only a toast is shown.
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            loadingDialog.show();
            // Reuses the shared loading dialog and replaces the text getRecData may have left on
            // it.
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams("https://app.example/api5.php/Index/get_add_friend.html");
            // touid is the target contact's id; uid and pwd identify the sender, and content is
            // the typed message.
            params.addBodyParameter("touid", item.getId());
            params.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            params.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            params.addBodyParameter("content", str);
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        // When the parsed DTO passes the check, the server's own msg is shown,
                        // whatever its outcome. A DTO that fails it gets a generic retry toast,
                        // and an empty response gets its own toast.
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(getFragment(), "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                    }
                }

                // Cancellation and network error both show the same connection-failure toast.
                @Override
                public void callCancelBack() {
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                    // The dialog is dismissed here as well as on success, covering the cancel and
                    // error paths.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });

        } else {
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
        }
    }

    @Override
    public void onItemClick(View view, IndustryDTO item, int postion) {
        if (item != null && item.getId() != null) {
            if (item.getId() == "-1") {
                Intent intent = new Intent(getContext(), AllIndustryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getFragment(), HomeAllActivity.class);
                intent.putExtra("industryDTO", item);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getContext(), AllIndustryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Fills the industry grid from the saved list when SaveTools returns one, and downloads it
     * otherwise; offline with no cache, the grid stays empty.
     */
    private void getRecomIndustry() {
        if (SaveTools.getRecomIndustry(getFragment()) != null) {
            homeRecyclerViewAdapter.setData(SaveTools.getRecomIndustry(getFragment()));
        } else {
            if (NetWrokCheck.isCheck(getContext())) {
                Xutils.Get("http://app.example/api5.php/Newapi/getIndustryCategories.html", new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if (json != null) {
                            JsonOneListObjectDTO<IndustryDTO> jsonOneListObjectDTO = JsonUtils.getIndustryDTOs(json);
                            // Only a response with code 200 and a non-null result is used;
                            // anything else is dropped without a message.
                            if (jsonOneListObjectDTO != null && jsonOneListObjectDTO.getCode() == 200 && jsonOneListObjectDTO.getResult() != null) {
                                // The raw response is saved before the extra entry is appended, so
                                // the saved json does not hold that entry.
                                SaveTools.setRecomIndustry(getFragment(), json);
                                // A synthetic "全部" cell with id and thumb_icon set to "-1" is
                                // appended to the end of the downloaded list before the grid shows
                                // it.
                                IndustryDTO industryDTO = new IndustryDTO();
                                industryDTO.setName("全部");
                                industryDTO.setId("-1");
                                industryDTO.setThumb_icon("-1");
                                jsonOneListObjectDTO.getResult().add(industryDTO);
                                homeRecyclerViewAdapter.setData(jsonOneListObjectDTO.getResult());
                            }
                        }

                    }

                    @Override
                    public void callCancelBack() {

                    }

                    @Override
                    public void callErrorBack() {

                    }

                    @Override
                    public void callFinishBack() {

                    }
                });
            }
        }
    }
}
