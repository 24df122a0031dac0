/*
 * Builds the circle recommendation screen: a banner carousel filled from cached banner data, a
 * horizontal gallery of active circles and a vertical list of recommended circles. onCreateView
 * fixes the order: inflate the layout, load the cached user info and banners, bind views and the
 * banner in init, wire the click listeners, then start two POST requests to the same endpoint. The
 * request with type "1" fills the gallery through setActiveAdapter and the one with type "2" fills
 * the list through getRecData. Both requests share one lazily created loading dialog, so whichever
 * callback runs first dismisses it. Tapping a banner, gallery item or list row opens a detail
 * activity with the clicked DTO passed as a Serializable extra.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.CircleInfoActivity;
import com.tellefen.xu.jumai.activitys.WebViewActivity;
import com.tellefen.xu.jumai.adapters.CircleGalleryAdapter;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHeight;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 圈子推荐
 */
public class CircleRecomFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private UserInfoDTO userInfoDTO;//用户基本信息
    private ListView mDataLv;                                   //数据列表
    private CommonAdapter<CircleDTO> listAdapter;              //数据列表适配器
    private TextView circle_recom_more_tv;                   //更多
    private ImageView circle_action_left_iv, circle_action_right_iv;//左右移动图标

    /**
     * Stays null unless getBanner finds cached data, and init reads it to decide how many banner
     * slides to build and what they show.
     */
    private List<BannerDTO> bannerDTOs;                  //banner广告数据集

    private BGABanner banner;                                //banner广告

    private MyRecyclerView mRecyclerView;                              //HeriGallery
    private LinearLayoutManager linearLayoutManager;     //ReyclerView布局管理器
    private CircleGalleryAdapter myAdapter;               //HeriGallery适配器
    private List<View> views = new ArrayList<>();       //banner图视图列表
    private List<HomeUserDTO> list = new ArrayList<>();    //活跃用户列表
    /**
     * Created by whichever of the two fetch methods runs first, then reused by the other.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before init, because every findViewById there depends on this layout.
        setFragmentContentView(R.layout.fragment_circle_recom);

        getUserInfo();
        // Has to come before init, which reads bannerDTOs. The banner is built only from this
        // cached copy and no banner request is made here.
        getBanner();

        init(); //初始化
        addListent();
        mDataLv.setOnItemClickListener(this);

        // Both requests start after init because their success callbacks use mRecyclerView and
        // mDataLv.
        getActiveData();
        getRecomData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化
     */
    void init() {
        mDataLv = (ListView) findViewById(R.id.circle_recom_recommend_lv);

        banner = (BGABanner) findViewById(R.id.circle_recom_banner);

        // The height keeps a 375:158 ratio to MainFragment.width. For a width of 750 it is 750 *
        // 158 / 375 = 316. Multiplying before dividing keeps the integer result exact.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, MainFragment.width * 158 / 375);

        banner.setLayoutParams(layoutParams);
        mRecyclerView = (MyRecyclerView) findViewById(R.id.circle_recom_active_mrv);
        circle_recom_more_tv = (TextView) findViewById(R.id.circle_recom_more_tv);
        circle_action_left_iv = (ImageView) findViewById(R.id.circle_action_left_iv);
        circle_action_right_iv = (ImageView) findViewById(R.id.circle_action_right_iv);


        //创建ReyclerView布局
        linearLayoutManager = new LinearLayoutManager(getFragment());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);


        // This local list, not the views field, is what the banner receives and what the loops
        // below index into.
        List<View> views = new ArrayList<>();
        // Three or more cached banners give one slide per banner. Otherwise exactly three slides
        // are always built, including when the cache is absent or empty.
        if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() >= 3) {

            for (int i = 0; i < bannerDTOs.size(); i++) {
                views.add(View.inflate(context, R.layout.view_image_circle, null));
            }
        } else {
            //图片数小于3，随机加载广告图
            int size = 3;
            for (int i = 0; i < size; i++) {
                views.add(View.inflate(context, R.layout.view_image_circle, null));
            }
        }
        //banner广告视图
        banner.setData(views);

        //加载
        if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() >= 3) {
            for (int i = 0; i < bannerDTOs.size(); i++) {
                final int finalI = i;
                views.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run again at tap time, and the web page opens only when the
                        // banner entry and its URL pass them. The whole BannerDTO goes under the
                        // "bannerDTO" key.
                        if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(finalI)) && TextTools.isNull(bannerDTOs.get(finalI).getUrl())) {
                            Intent intent = new Intent(getFragment(), WebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bannerDTO", (Serializable) bannerDTOs.get(finalI));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });

                // If the cast to SimpleDraweeView or the bind throws, the slide falls back to a
                // local placeholder image. Failures reported by the loader itself show
                // iv_banner_defulte instead.
                try {
                    final ImageOptions options = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                            .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                            .setUseMemCache(true)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .setIgnoreGif(true)
                            .build();
                    // Only this branch stretches the image with FIT_XY. The two branches below
                    // keep the loader's default scaling.
                    x.image().bind((SimpleDraweeView) views.get(i), bannerDTOs.get(i).getAd_pic(), options);
                } catch (Exception e) {
                    ((SimpleDraweeView) views.get(i)).setImageResource(R.mipmap.iv_circle_banner_deflute);
                }
            }
        } else {
            // With fewer than three banners, all three slides are still filled. If there are no
            // banners at all, the slides stay blank and have no click listener.
            if (TextTools.isNull(bannerDTOs) && bannerDTOs.size() > 0) {
                int size = bannerDTOs.size();
                for (int i = 0; i < views.size(); i++) {
                    // True for slots past the last real banner. For example, with two banners
                    // slides 0 and 1 show banners 0 and 1, and slide 2 borrows one of them at
                    // random.
                    if (i > bannerDTOs.size() - 1) {
                        // Math.random() is below 1, so the index falls in 0..size-1. It is drawn
                        // once when the slide is set up, so the image and the click target always
                        // match.
                        final int finalI = (int) (Math.random() * size);
                        views.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(finalI)) && TextTools.isNull(bannerDTOs.get(finalI).getUrl())) {
                                    Intent intent = new Intent(getFragment(), WebViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bannerDTO", (Serializable) bannerDTOs.get(finalI));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });

                        try {
                            ImageOptions options = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                                    .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                                    .setUseMemCache(true)
                                    .setIgnoreGif(true)
                                    .build();
                            x.image().bind((SimpleDraweeView) views.get(i), bannerDTOs.get(finalI).getAd_pic(), options);
                        } catch (Exception e) {
                            ((SimpleDraweeView) views.get(i)).setImageResource(R.mipmap.iv_circle_banner_deflute);
                        }
                    } else {
                        final int finalI = i;
                        views.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextTools.isNull(bannerDTOs) && TextTools.isNull(bannerDTOs.get(finalI)) && TextTools.isNull(bannerDTOs.get(finalI).getUrl())) {
                                    Intent intent = new Intent(getFragment(), WebViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bannerDTO", (Serializable) bannerDTOs.get(finalI));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });

                        //加载图片
                        try {
                            ImageOptions options = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_banner_defulte)
                                    .setFailureDrawableId(R.mipmap.iv_banner_defulte)
                                    .setUseMemCache(true)
                                    .setIgnoreGif(true)
                                    .build();
                            x.image().bind((SimpleDraweeView) views.get(i), bannerDTOs.get(i).getAd_pic(), options);
                        } catch (Exception e) {
                            ((SimpleDraweeView) views.get(i)).setImageResource(R.mipmap.iv_circle_banner_deflute);
                        }
                    }
                }
            }
        }
        banner.requestFocus();
    }

    /**
     * 监听
     */
    void addListent() {
        // Registers the three views whose ids onBaseClick switches on.
        setOnClick(circle_recom_more_tv);
        setOnClick(circle_action_left_iv);
        setOnClick(circle_action_right_iv);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.circle_recom_more_tv:
                Intent intent = new Intent();
                // The more button does not navigate here. It broadcasts this action with key
                // "circle_recom_more" for a receiver elsewhere to act on.
                intent.setAction("com.tellefen.xu.jumai");
                intent.putExtra("key", "circle_recom_more");
                context.sendBroadcast(intent);
                break;
            case R.id.circle_action_left_iv:
                // Jumps back four items, clamped at the start. If the first visible item is 6 the
                // list goes to 2. If it is 3 or 4, the result is not greater than 0, so it goes to
                // 0.
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstPosition - 4 > 0) {
                    mRecyclerView.scrollToPosition(firstPosition - 4);
                } else {
                    mRecyclerView.scrollToPosition(0);
                }
                break;
            case R.id.circle_action_right_iv:
                // The gallery adapter exists only after the type "1" request succeeds. Before
                // that, getItemCount cannot be consulted.
                if (myAdapter == null) {
                    break;
                }
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Jumps forward four items, clamped at the last index. With 10 items and item 3
                // last visible, it goes to 7. With item 6 last visible, 10 is not below 9, so it
                // goes to 9.
                if (lastPosition + 4 < myAdapter.getItemCount() - 1) {
                    mRecyclerView.scrollToPosition(lastPosition + 4);
                } else {
                    mRecyclerView.scrollToPosition(myAdapter.getItemCount() - 1);
                }
                break;
        }
    }

    /**
     * 初始化用户信息
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(getFragment());
    }

    /**
     * 获取banner缓存数据
     */
    private void getBanner() {
        // The cache is read twice: once for the check and once for the value. When the check
        // fails, bannerDTOs keeps its previous value.
        if (TextTools.isNull(SaveTools.getBannerCircle(getFragment()))) {
            bannerDTOs = SaveTools.getBannerCircle(getFragment());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getFragment(), CircleInfoActivity.class);
        Bundle bundle = new Bundle();
        // Rows map one-to-one onto the adapter's items, so position indexes the clicked CircleDTO
        // directly.
        bundle.putSerializable("circleDTO", listAdapter.getItem(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取活跃圈子列表数据
     */
    void getActiveData() {
        // When the check fails, nothing is requested and no dialog or message is shown.
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
                loadingDialog.setText("加载中...");
            }
            loadingDialog.show();
            // Same endpoint as getRecomData. The type parameter is the only difference, and "1"
            // selects the active circles for the gallery.
            RequestParams params = new RequestParams("http://api.example/api5.php/Circle/get_circle.html");
            params.addBodyParameter("type", "1");

            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Each guard must pass before the next step. Only a code of 200 with a result
                    // list reaches the adapter, and any other code shows the server's message.
                    if (TextTools.isNull(result)) {
                        JsonOneListObjectDTO<CircleDTO> playDTOs = JsonUtils.getCircleList(result);
                        if (TextTools.isNull(playDTOs)) {
                            if (playDTOs.getCode() == 200) {
                                if (TextTools.isNull(playDTOs.getResult())) {
                                    setActiveAdapter(playDTOs.getResult());
                                    // An empty list is still handed to setActiveAdapter first, and
                                    // the no-data message is shown after it.
                                    if (playDTOs.getResult().size() <= 0) {
                                        ShowToast.showToast(getFragment(), "暂无数据");
                                    }
                                }
                            } else {
                                ShowToast.showToast(getFragment(), playDTOs.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A cancel and an error are handled alike: the dialog is closed and the same
                    // fetch-failed message is shown.
                    ShowToast.showToast(getFragment(), "获取数据失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "获取数据失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    /**
     * 获取推荐列表
     */
    void getRecomData() {
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            // Unlike getActiveData, the text is set on every call and after show().
            loadingDialog.show();
            loadingDialog.setText("加载中...");
            RequestParams params = new RequestParams("http://api.example/api5.php/Circle/get_circle.html");
            // A type of "2" asks the shared endpoint for the recommended circles that fill the
            // ListView.
            params.addBodyParameter("type", "2");

            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(result)) {
                        JsonOneListObjectDTO<CircleDTO> playDTOs = JsonUtils.getCircleList(result);
                        if (TextTools.isNull(playDTOs)) {
                            if (playDTOs.getCode() == 200) {
                                if (TextTools.isNull(playDTOs.getResult())) {
                                    // Despite its name, getRecData consumes the data: it builds or
                                    // refreshes the list adapter.
                                    getRecData(playDTOs.getResult());
                                    if (playDTOs.getResult().size() <= 0) {
                                        ShowToast.showToast(getFragment(), "暂无数据");
                                    }
                                }
                            } else {
                                ShowToast.showToast(getFragment(), playDTOs.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "获取数据失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "获取数据失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    /**
     * 初始化活跃圈子adapter
     *
     * @param list 圈子列表数据
     */
    void setActiveAdapter(List<CircleDTO> list) {

        // Only the first call builds and attaches the adapter. When myAdapter already exists, the
        // call does nothing.
        if (myAdapter == null) {
            LogUtils.i("@@@@@@" + "    list.size()=" + list.size());
            myAdapter = new CircleGalleryAdapter(getFragment(), list);
            myAdapter.setOnItemClickLitener(new CircleGalleryAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(View view, CircleDTO circleDTO, int position) {
                    Intent intent = new Intent(getFragment(), CircleInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("circleDTO", circleDTO);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(myAdapter);
        }
    }

    /**
     * 设置推荐列表数据
     */
    void getRecData(List<CircleDTO> list) {
        if (listAdapter == null) {
            // Rows are created on the first response. Later responses reuse this adapter through
            // the else branch.
            listAdapter = new CommonAdapter<CircleDTO>(getFragment(), list, R.layout.item_circle_recom_recycler) {
                @Override
                public void convert(ViewHolder helper, CircleDTO item, int position) {
                    ImageView headpic = helper.getView(R.id.item_circle_recom_recycler_iv);
                    try {
                        // Logos are drawn with a corner radius of 10 and GIFs allowed, unlike the
                        // banner images.
                        ImageOptions options = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                .setFailureDrawableId(R.mipmap.iv_product_defult)
                                .setUseMemCache(true)
                                .setRadius(10)
                                .setIgnoreGif(false)
                                .build();

                        x.image().bind(headpic, item.getCircle_logo(), options);
                    } catch (Exception e) {
                        headpic.setImageResource(R.mipmap.iv_product_defult);
                    }
                    // A missing title or description is set to "" rather than skipped. ListView
                    // reuses row views, so a skipped field would keep the text of an earlier row.
                    if (TextTools.isNull(item.getTitle())) {
                        helper.setText(R.id.item_circle_recom_recycler_name_tv, item.getTitle());
                    } else {
                        helper.setText(R.id.item_circle_recom_recycler_name_tv, "");
                    }
                    if (TextTools.isNull(item.getDescription())) {
                        helper.setText(R.id.item_circle_recom_recycler_describe_tv, item.getDescription());
                    } else {
                        helper.setText(R.id.item_circle_recom_recycler_describe_tv, "");
                    }
                }
            };
            mDataLv.setAdapter(listAdapter);
            // Runs after both the first fill and each refresh, so the height helper always
            // measures the current rows.
            ViewHeight.setListViewHeightBasedOnChildren(mDataLv);
        } else {
            // Swaps the data list into the existing adapter and notifies it, so the ListView keeps
            // the same adapter instance.
            listAdapter.setmDatas(list);
            listAdapter.notifyDataSetChanged();
            ViewHeight.setListViewHeightBasedOnChildren(mDataLv);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored user info again each time the fragment resumes, so userInfoDTO reflects
        // changes saved while it was in the background.
        getUserInfo();
    }
}
