/*
 * Lists the users the signed-in user has invited, pages them from the server with pull-to-refresh
 * and load-more, and opens HomeSecondActivity for a tapped row. onCreate loads the saved user
 * first, because every request sends that user's uid and pwd. It then finds the views, sets up the
 * top bar and fetches the first page. getData posts the request, and its callbacks route the
 * result by type (0 first load, 1 refresh, 2 load more). Results go to setAdapterData, which
 * replaces or appends to the shared invitationDTOs list, and to setSucceed or setFaile, which stop
 * the matching indicator. page and oldpage together let a failed or empty request roll the page
 * number back.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InvitationActivity extends BaseActivity {

    /**
     * Rows behind the list. The item click handler indexes into this list by position, so it must
     * match what the adapter was last given.
     */
    private ArrayList<HomeUserDTO> invitationDTOs = new ArrayList<>();
    private CommonAdapter<HomeUserDTO> mAdapter;

    private LoadingDialog loadingDialog;
    /**
     * page is the number sent with the next request. oldpage holds the value from before the last
     * change so that it can be restored.
     */
    private int page = 1;
    private int oldpage;
    private ExitDialog exitDialog;
    private UserInfoDTO userInfoDTO;

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private MaterialRefreshLayout add_invitation_refresh_mrl;
    private ListView add_invitation_plv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Must run before getData, which reads userInfoDTO when it builds the request.
        getUserInfo();
        //初始化View
        init();

        //设置状态栏
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        //设置顶部标题栏
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("邀请列表");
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
        // Type 0 is the first load and the only one that shows the blocking dialog. Pull gestures
        // later call getData with 1 or 2.
        getData(0);

        add_invitation_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InvitationActivity.this, HomeSecondActivity.class);
                Bundle bundle = new Bundle();
                // Passes the row's id and profile URL, tagged with the source
                // "invitationActivity", to HomeSecondActivity.
                bundle.putSerializable("id", invitationDTOs.get(position).getId());
                bundle.putString("userInfoUrl", invitationDTOs.get(position).getUser_url());
                bundle.putString("from", "invitationActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //下拉刷新与上拉加载
        add_invitation_refresh_mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts at page 1. oldpage is set to 1 as well, so a failed refresh
                // still leaves page at 1.
                page = 1;
                oldpage = page;
                getData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // Saves the page before advancing. For example, from page 3 the request asks for
                // page 4, and an empty or failed reply sets page back to 3.
                oldpage = page;
                ++page;
                getData(2);
            }
        });
    }

    /**
     * 初始化View
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        add_invitation_refresh_mrl = (MaterialRefreshLayout) findViewById(R.id.add_invitation_refresh_mrl);
        add_invitation_plv = (ListView) findViewById(R.id.add_invitation_plv);
    }

    /**
     * Types 0 and 1 replace the list with the response, and the cast means the parser must return
     * an ArrayList. Type 2 appends to the list, and any other value changes nothing.
     */
    void setAdapterData(List<HomeUserDTO> userInfoDTOList, int state) {
        switch (state) {
            case 0:
                invitationDTOs = (ArrayList<HomeUserDTO>) userInfoDTOList;
                setmAdapter();
                break;
            case 1:
                invitationDTOs = (ArrayList<HomeUserDTO>) userInfoDTOList;
                setmAdapter();
                break;
            case 2:
                // Appending changes the same list object, so the new page's rows follow the rows
                // already shown.
                invitationDTOs.addAll(userInfoDTOList);
                setmAdapter();
                break;
        }
    }

    /**
     * Stops the pull-down indicator for type 1 and the load-more footer for type 2. Type 0 started
     * no gesture, so nothing is stopped.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                if (add_invitation_refresh_mrl != null) {
                    add_invitation_refresh_mrl.finishRefresh();
                }
                break;
            case 2:
                if (add_invitation_refresh_mrl != null) {
                    add_invitation_refresh_mrl.finishRefreshLoadMore();
                }
                break;
        }

    }

    /**
     * Does the same as setSucceed for each type; the error and no-network paths call this one.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                if (add_invitation_refresh_mrl != null) {
                    add_invitation_refresh_mrl.finishRefresh();
                }
                break;
            case 2:
                if (add_invitation_refresh_mrl != null) {
                    add_invitation_refresh_mrl.finishRefreshLoadMore();
                }
                break;
        }
    }

    private void setmAdapter() {
        // The adapter is created and bound to the ListView once. Later calls pass it the current
        // list, which after a replace is a different object.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<HomeUserDTO>(this, invitationDTOs, R.layout.item_invitation) {
                @Override
                public void convert(ViewHolder helper, final HomeUserDTO item, int position) {

                    final SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_addfriend_head_iv);
                    // The avatar is a square one eighth of MainFragment.width on each side; a
                    // width of 1080 gives 135.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width / 8, MainFragment.width / 8));
                    // The xUtils circular load runs only when TextTools.isNull(headpic) returns
                    // true. The other branch, and any exception thrown while building or binding,
                    // show the default head image.
                    if (TextTools.isNull(item.getHeadpic())) {
                        try {
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    // 设置加载过程中的图片
                                    .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                    //设置加载失败后的图片
                                    .setFailureDrawableId(R.mipmap.iv_head_defult)
                                    //设置使用缓存
                                    .setUseMemCache(true)
                                    .setCircular(true)
                                    .setIgnoreGif(true)
                                    .build();
                            x.image().bind(imageView, item.getHeadpic(), imageOptions);
                        } catch (Exception e) {
                            imageView.setImageResource(R.mipmap.iv_head_defult);
                        }

                    } else {
                        imageView.setImageResource(R.mipmap.iv_head_defult);
                    }

                    // Row text is the name followed by the company in parentheses.
                    helper.setText(R.id.item_add_friend_name_tv, item.getName() + "(" + item.getCompany() + ")");
                }
            };
            add_invitation_plv.setAdapter(mAdapter);
        } else {
            mAdapter.setmDatas(invitationDTOs);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取邀请列表数据
     *
     * @param type 0初始加载 1刷新 2加载更多
     */
    private void getData(final int type) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }

            // Only the first load shows the dialog; refresh and load-more rely on the layout's own
            // indicators.
            if (type == 0) {
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
            }

            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/User/get_my_invitelist.html");

            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            // page is read here when the request is built, so onRefreshLoadMore must increment it
            // before calling getData.
            requestParams.addBodyParameter("page", String.valueOf(page));

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The dialog is dismissed before parsing. A reply that fails either
                    // TextTools.isNull check shows a toast, restores page and calls setFaile.
                    if (TextTools.isNull(s)) {
                        JsonOneListObjectDTO<HomeUserDTO> listObjectDTO = JsonUtils.getUserInfoList(s);
                        if (TextTools.isNull(listObjectDTO)) {
                            if (TextTools.isNull(listObjectDTO.getResult())) {
                                setSucceed(type);
                                // setSucceed has already run, so an empty page still stops the
                                // indicator. The toast depends on whether rows are already listed,
                                // and page rolls back so the next load-more asks for the same page
                                // again.
                                if (listObjectDTO.getResult().size() > 0) {
                                    setAdapterData(listObjectDTO.getResult(), type);
                                } else {
                                    if (TextTools.isNull(invitationDTOs) && invitationDTOs.size() > 0) {
                                        ShowToast.showToast(InvitationActivity.this, "到底了");
                                    } else {
                                        ShowToast.showToast(InvitationActivity.this, "暂无数据");
                                    }
                                    page = oldpage;
                                }
                            } else {
                                // The same as an empty result, except that setSucceed runs after
                                // page is restored.
                                if (TextTools.isNull(invitationDTOs) && invitationDTOs.size() > 0) {
                                    ShowToast.showToast(InvitationActivity.this, "到底了");
                                } else {
                                    ShowToast.showToast(InvitationActivity.this, "尚未添加");
                                }
                                page = oldpage;
                                setSucceed(type);
                            }

                        } else {
                            ShowToast.showToast(InvitationActivity.this, "服务器返回为空");
                            page = oldpage;
                            setFaile(type);
                        }
                    } else {
                        ShowToast.showToast(InvitationActivity.this, "服务器返回为空");
                        page = oldpage;
                        setFaile(type);
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(InvitationActivity.this, "连接服务器失败");
                    page = oldpage;
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(InvitationActivity.this, "连接服务器失败");
                    page = oldpage;
                    setFaile(type);
                }
            });
        } else {
            // With no network no request is sent. page is rolled back and the indicator is stopped
            // so the gesture does not keep spinning.
            page = oldpage;
            setFaile(type);
        }
    }

    /**
     * Posts touid and type together with the user's credentials. On a parsed reply it shows the
     * server message and, when the code is 200, rebinds invitationDTOs. mAdapter must exist by
     * then, so the list must have loaded at least once.
     */
    private void resultAddFriend(String id, final String result, int position) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");

            RequestParams requestParams = new RequestParams("https://app.shop.example/api5.php/Index/get_handle_addfriend.html");

            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());

            requestParams.addBodyParameter("touid", id);
            requestParams.addBodyParameter("type", result);

            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String s) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(s)) {
                        // The reply is parsed with getProductList, and only getMsg and getCode are
                        // read from it.
                        JsonOneListObjectDTO<ProductDTO> listObjectDTO = JsonUtils.getProductList(s);
                        if (TextTools.isNull(listObjectDTO)) {
                            ShowToast.showToast(InvitationActivity.this, listObjectDTO.getMsg());
                            if (listObjectDTO.getCode() == 200) {
                                mAdapter.setmDatas(invitationDTOs);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ShowToast.showToast(InvitationActivity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(InvitationActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(InvitationActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack() {
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(InvitationActivity.this, "连接服务器失败");
                }
            });

        }
    }

    /**
     * Reads the stored user through SaveTools; its uid and pwd go into each request body in this
     * class.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }
}
