/*
 * Shows the signed-in user's products in a swipeable list with pull-to-refresh and load-more
 * paging, and lets the user open, edit or delete an entry. onCreate loads the stored user info,
 * wires the views, top bar, adapter and refresh listener, then calls getData(0). getData posts
 * uid, pwd and page, and its type argument (0 initial, 1 refresh, 2 load more) chooses how the
 * list changes and which refresh animation ends. The page and oldpage fields are shared by every
 * load so that a failed or empty page can be rolled back. Deletion passes through a confirm
 * dialog, then deleteData.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.SwipeCommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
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
import com.facebook.drawee.view.SimpleDraweeView;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;

/**
 * Acts as its own listener for row clicks, row long clicks and clicks on the buttons inside each
 * row, so all of these lead into doParty, deleteDialog or the web view launch in onItemClick.
 */
public class ProductActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BGAOnItemChildClickListener, BGAOnItemChildLongClickListener {
    private LinearLayout statebar_ll;
    private ListView mDataLv;
    /**
     * Static, so it is not tied to one instance; onResume reloads when it is true and then resets
     * it to false, so each time it is set leads to a single reload on the next resume.
     */
    public static boolean isChannel = false;
    private LoadingDialog loadingDialog;
    /**
     * Page number sent with each list request, starting at 1; load-more increments it before the
     * request is built.
     */
    private int page = 1;
    /**
     * Page value before the current request; every failure or empty-result path copies it back
     * into page so that a rejected load-more does not skip a page. Example: at page 3, load-more
     * sets oldpage to 3 and page to 4; an empty reply restores page to 3.
     */
    private int oldpage;
    private MaterialRefreshLayout product_mrl;
    private TopBarTitle tbt;
    private SwipeCommonAdapter<ProductDTO> mAdapter;
    private UserInfoDTO userInfoDTO;
    private ExitDialog exitDialog;
    /**
     * Action codes passed to doParty by the child-button listeners.
     */
    private final int DELETE = 0;
    private final int MODIFY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // User info has to be loaded before any request, because getData and deleteData read uid
        // and pwd from userInfoDTO.
        getUserInfo();
        // init binds the views that the top bar, list and refresh setup below dereference, so it
        // has to run first.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);

        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText(getResources().getString(R.string.mine_product_str_t));
        tbt.setRightText(getResources().getString(R.string.add_str));
        tbt.setLeftDrawable(this.getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ProductActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // The add button opens AddBusComActivity with type 1 and no productDTO extra,
                // while the modify path in doParty also passes the item.
                Intent intent = new Intent(ProductActivity.this, AddBusComActivity.class);
                intent.putExtra("type", 1);
                ProductActivity.this.startActivity(intent);
            }
        });

        mDataLv.setOnItemClickListener(this);
        mDataLv.setOnItemLongClickListener(this);

        mDataLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // An open swipe row is closed as soon as a finger drag starts, so its revealed
                // buttons do not move along with the scrolling list.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Binds each row to a square thumbnail and the product title.
        mAdapter = new SwipeCommonAdapter<ProductDTO>(ProductActivity.this, 1, R.layout.item_home_second_product) {
            @Override
            public void convert(BGAViewHolderHelper viewHolderHelper, ProductDTO item, int position) {
                SimpleDraweeView imageView = viewHolderHelper.getView(R.id.item_home_second_product_iv);
                // Thumbnail side is one eighth of MainFragment.width; for example a width of 1080
                // gives a 135 by 135 image.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(MainFragment.width / 8, MainFragment.width / 8));

                // When TextTools.isNull accepts the image URL, the picture is loaded through
                // xUtils with the default product drawable as loading and failure placeholder and
                // a corner radius of 8; otherwise, or if binding throws, the default drawable is
                // set directly.
                if (TextTools.isNull(item.getImage())) {
                    try {
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                .setFailureDrawableId(R.mipmap.iv_product_defult)
                                .setUseMemCache(true)
                                .setRadius(8)
                                .setIgnoreGif(true)
                                .build();
                        x.image().bind(imageView, item.getImage(), imageOptions);
                    } catch (Exception e) {
                        imageView.setImageResource(R.mipmap.iv_product_defult);
                    }
                } else {
                    imageView.setImageResource(R.mipmap.iv_product_defult);
                }
                viewHolderHelper.setText(R.id.item_home_second_product_tv, item.getTitle());
            }
        };
        // Clicks and long clicks on the row buttons reach onItemChildClick and
        // onItemChildLongClick.
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemChildLongClickListener(this);
        product_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down always restarts at page 1 and sets oldpage to match, so a failed
                // refresh rolls back to page 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // oldpage is saved before the increment so the failure paths in getData can undo
                // it.
                oldpage = page;
                page++;
                getData(2);
            }
        });
        // The adapter is attached before the first getData(0), whose success path calls setDatas
        // on it.
        mDataLv.setAdapter(mAdapter);

        getData(0);
    }

    void init() {
        mDataLv = (ListView) findViewById(R.id.product_lv);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        product_mrl = (MaterialRefreshLayout) findViewById(R.id.product_mrl);
    }

    /**
     * Ends the animation that matches the request type: 1 for refresh, 2 for load more; type 0 has
     * no refresh animation, so nothing happens.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                product_mrl.finishRefresh();
                break;
            case 2:
                product_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * Same type mapping as setSucceed, used as the counterpart on every error path.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                product_mrl.finishRefresh();
                break;
            case 2:
                product_mrl.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * Only type 0 shows the blocking loading dialog; types 1 and 2 rely on the refresh layout's
     * own indicator.
     */
    private void getData(final int type) {
        if (NetWrokCheck.isCheck(this)) {
            // The dialog is created once and reused by both getData and deleteData.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            RequestParams requestParams = new RequestParams("https://api.example/api5.php/User/get_user_info.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            // page is read at request time, so the refresh and load-more handlers must update it
            // before calling getData.
            requestParams.addBodyParameter("page", String.valueOf(page));
            requestParams.addBodyParameter("pid", String.valueOf(1));
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The refresh animation ends as soon as any reply arrives, before the body is
                    // parsed.
                    setSucceed(type);
                    // Each nested TextTools.isNull check guards the next dereference: first the
                    // raw body, then the parsed wrapper, then its result list.
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<ProductDTO> jsonOneListObjectDTO = JsonUtils.getProductList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                                if (jsonOneListObjectDTO.getResult().size() > 0) {
                                    // A non-empty page replaces the list for the initial load and
                                    // for refresh, and is appended for load more.
                                    mAdapter.isFillDate = true;
                                    switch (type) {
                                        case 0:
                                            mAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 1:
                                            mAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                        case 2:
                                            mAdapter.addMoreDatas(jsonOneListObjectDTO.getResult());
                                            break;
                                    }
                                } else {
                                    // An empty page past the first only shows a toast and keeps
                                    // the current rows; an empty first page also clears the list
                                    // with an empty ArrayList. Either way page is rolled back to
                                    // oldpage.
                                    if (page > 1) {
                                        ShowToast.showToast(ProductActivity.this, "到底了");
                                    } else {
                                        ShowToast.showToast(ProductActivity.this, "尚未添加");
                                        mAdapter.setDatas(new ArrayList<ProductDTO>());
                                    }
                                    page = oldpage;
                                    setSucceed(type);
                                }
                            } else {
                                // A missing result list is handled the same way as an empty one.
                                if (page > 1) {
                                    ShowToast.showToast(ProductActivity.this, "到底了");
                                } else {
                                    ShowToast.showToast(ProductActivity.this, "尚未添加");
                                    mAdapter.setDatas(new ArrayList<ProductDTO>());
                                }
                                page = oldpage;
                            }
                        } else {
                            // An unparsable body counts as a failure: toast, roll back the page
                            // and end the refresh animation.
                            ShowToast.showToast(ProductActivity.this, "服务器返回为空");
                            page = oldpage;
                            setFaile(type);
                        }
                    } else {
                        ShowToast.showToast(ProductActivity.this, "服务器返回为空");
                        page = oldpage;
                        setFaile(type);
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(ProductActivity.this, "连接服务器失败");
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(ProductActivity.this, "连接服务器失败");
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            // Without a network nothing is requested; page is rolled back and any running refresh
            // animation is ended so the pull indicator does not stay open.
            page = oldpage;
            setFaile(type);
        }
    }

    /**
     * Asks the server to delete the product with the given id and, when the reply code is 200,
     * removes the row at position from the adapter; position is captured when the confirm dialog
     * opens.
     */
    private void deleteData(String id, final int position) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // Unlike getData, the loading dialog is shown for every delete.
            loadingDialog.show();
            loadingDialog.setText("请稍候...");


            RequestParams requestParams = new RequestParams("https://api.example/api5.php/User/dele_user_info.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("id", id);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        // The reply is parsed as a user-info wrapper, and its message is toasted
                        // whether or not the delete succeeded.
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(ProductActivity.this, jsonOneObjectDTO.getMsg());
                            if (jsonOneObjectDTO.getCode() == 200) {
                                mAdapter.closeOpenedSwipeItemLayout();
                                mAdapter.removeItem(position);
                                // When the returned user info carries a product value, SaveTools
                                // writes it into the stored user info under the key product.
                                if (TextTools.isNull(jsonOneObjectDTO.getResult().getProduct())) {
                                    SaveTools.modfiyUserInfo(ProductActivity.this, "product", jsonOneObjectDTO.getResult().getProduct());
                                }
                            }
                        } else {
                            ShowToast.showToast(ProductActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(ProductActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(ProductActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(ProductActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        }
    }

    /**
     * Reads the saved login info; called from onCreate and again from onResume when isChannel is
     * set.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when isChannel is true: reloads the saved user info, resets paging to page 1
        // and repeats the initial load with the loading dialog.
        if (isChannel) {
            getUserInfo();
            page = 1;
            oldpage = page;
            getData(0);
            isChannel = false;
        }
    }

    /**
     * 列表点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the item's URL in WebActivity by copying its title and url into a new PartyDTO and
        // marking the source as BusinessActivity.
        Intent intent = new Intent(ProductActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        PartyDTO partyDTO = new PartyDTO();
        partyDTO.setTitle(mAdapter.getItem(position).getTitle());
        partyDTO.setUrl(mAdapter.getItem(position).getUrl());
        bundle.putSerializable("partyDTO", partyDTO);
        bundle.putString("from", "BusinessActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 列表长按事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        deleteDialog(mAdapter.getItem(position), position);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * 列表按钮点击事件
     *
     * @param parent
     * @param childView
     * @param position
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Only the delete and modify buttons are handled; any other child view is ignored.
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete: {
                doParty(DELETE, mAdapter.getItem(position), position);
                break;
            }
            case R.id.item_my_join_party_modify: {
                doParty(MODIFY, mAdapter.getItem(position), position);
                break;
            }
        }

    }

    /**
     * 列表按钮长按事件
     *
     * @param parent
     * @param childView
     * @param position
     * @return
     */
    @Override
    public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
        // Returns true only for the two handled buttons, so long presses on other child views are
        // left unconsumed.
        boolean b = false;
        switch (childView.getId()) {
            case R.id.item_my_join_party_delete: {
                doParty(DELETE, mAdapter.getItem(position), position);
                b = true;
                break;
            }
            case R.id.item_my_join_party_modify: {
                doParty(MODIFY, mAdapter.getItem(position), position);
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Inflates view_custom_header with no parent, so its layout params are applied only once a
     * caller adds it to a container.
     */
    public static View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context,
                R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * DELETE goes through the same confirm dialog as a row long press; MODIFY opens
     * AddBusComActivity with the item serialized under productDTO and type 1.
     */
    private void doParty(int type, ProductDTO productDTO, int position) {
        switch (type) {
            case DELETE:
                deleteDialog(productDTO, position);
                break;
            case MODIFY:
                Intent intent = new Intent(this, AddBusComActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("productDTO", productDTO);
                bundle.putString("from", "BusinessActivity");
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * A new ExitDialog is built on each call; deletion proceeds only from the sure button, and
     * cancel does nothing.
     */
    void deleteDialog(final ProductDTO productDTO, final int position) {
        ExitDialog exitDialog = new ExitDialog(this, new DialogInterfaceCallBack() {
            @Override
            public void setSureCallBack(Object obj) {
                // productDTO and position are captured when the dialog opens and used unchanged
                // when the user confirms.
                deleteData(productDTO.getId(), position);
            }

            @Override
            public void setCancleCallBack() {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("确定要删除该产品/服务");
    }
}
