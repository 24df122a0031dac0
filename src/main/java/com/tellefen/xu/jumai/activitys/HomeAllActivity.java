/*
 * Shows a paged list of contacts from the get_userlist endpoint, filtered by an industry passed in
 * the launching Intent, a region picked from a popup, and a search keyword. onCreate binds views
 * through init, sets up the title bar and pull-to-refresh, then loads page 1 through setData.
 * setData's type argument (0 first load or new filter, 1 pull refresh, 2 load more) decides
 * whether a loading dialog shows, whether results replace or extend the adapter, and which refresh
 * indicator is stopped. The page and oldpage fields are shared by every request path: callers set
 * them before setData, and any failure or empty load-more puts page back to oldpage. Focusing or
 * tapping the search field fades in a panel of server tags and locally saved history tags, and the
 * region popup reads and fills the static lists on SplashActivity.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.adapters.HomeAllRecycleviewAdapter;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class HomeAllActivity extends BaseActivity
{
    private LinearLayout statebar_ll;

    private TopBarTitle tbt;

    private MaterialRefreshLayout home_all_refresh;

    private RecyclerView home_all_lv;

    private EditText home_all_select_et;

    private RelativeLayout main_home_3_select_ll;

    private FlowLayout main_home_3_tag_fl;

    private TextView main_home_3_sure_tv;

    private TextView main_home_3_cancle_tv;

    private LinearLayout main_home_3_select_dismiss_ll;

    private TextView main_home_3_tag_tv;

    private TextView main_home_3_my_tag_tv;

    private FlowLayout main_home_3_my_tag_fl;

    private LoadingDialog loadingDialog;

    private Animation mFadeIn;

    private Animation mFadeOut;

    /**
     * 1-based page number sent with each list request; load-more increments it before sending, so
     * while a request is in flight it already names the page being fetched.
     */
    private int page = 1;

    /**
     * Page to fall back to when a request fails or a load-more comes back empty; e.g. on page 3,
     * load-more sets oldpage 3 and page 4, and an empty reply sets page back to 3 so the next pull
     * asks for 4 again.
     */
    private int oldpage;

    /**
     * Sent as the keywords body parameter; pull refresh resets it to empty and clears the search
     * field with it.
     */
    private String keyWord = "";

    /**
     * Optional industry filter read from the launching Intent's extras; while null, setData sends
     * industry 0 and the title uses the fixed default text.
     */
    public IndustryDTO industryDTO;

    /**
     * Selected region, created lazily either from the first entry of SplashActivity.addressDTOs in
     * onCreate or by a popup pick; its id goes out as the address parameter.
     */
    public AddressDTO_2 addressDTO_2;

    /**
     * Tag names fetched from the server for the sample tag panel; getTagParty appends to it and
     * setSampleTagFlowLayout renders it.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * History tags read back through SaveTools; setMyTagsData puts an empty list here instead of
     * null so setMyTagsFlowLayout can always iterate it.
     */
    private List<TagDTO> myTags = new ArrayList<>();

    private LayoutInflater layoutInflater;

    private HomeAllRecycleviewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_home);

        layoutInflater = getLayoutInflater();

        // These two animations are shared by every show and hide of the tag panel
        // main_home_3_select_ll.
        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.guide_welcome_fade_in);

        mFadeOut = AnimationUtils.loadAnimation(this, R.anim.guide_welcome_fade_out);

        // Every step of the chain is checked, so starting the screen without extras or without an
        // industryDTO entry leaves industryDTO null instead of throwing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("industryDTO") != null)
        {
            industryDTO = (IndustryDTO) getIntent().getExtras().getSerializable("industryDTO");
        }

        // init must run before the title bar and refresh calls below, because it assigns tbt,
        // home_all_refresh and the other view fields they dereference.
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        if (industryDTO != null)
        {
            tbt.setTitleText(industryDTO.getName());
        } else
        {
            tbt.setTitleText("全部人脉");
        }

        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightDrawableLeft(getResources().getDrawable(R.mipmap.iv_address_home_all));
        // Back closes the screen; the right button opens the region picker anchored to that same
        // button.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent()
        {
            @Override
            public void setLeftBack()
            {
                finish();
            }

            @Override
            public void setRightBack()
            {
                getAddressBusData(tbt.getRightBtn());
            }
        });

        // Default region: when the splash data passes the check and has entries, its first entry
        // becomes the initial filter; otherwise the button shows the all label and addressDTO_2
        // stays null on first creation, so setData sends address 0.
        if (TextTools.isNull(SplashActivity.addressDTOs))
        {
            if (SplashActivity.addressDTOs.size() > 0)
            {
                if (addressDTO_2 == null)
                {
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                // The two leading spaces are used in every place that sets this text, including
                // the popup selection.
                tbt.setRightText("  " + addressDTO_2.getName());
            } else
            {
                tbt.setRightText("  全部");
            }
        } else
        {
            tbt.setRightText("  全部");
        }

        home_all_refresh.setMaterialRefreshListener(new MaterialRefreshListener()
        {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout)
            {
                // Pull refresh restarts from page 1 and drops any keyword, clearing the field too,
                // so the list and the search box stay in step.
                page = 1;
                oldpage = page;
                keyWord = "";
                home_all_select_et.setText("");
                setData(keyWord, 1);
            }

            @Override
            public void onfinish()
            {

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout)
            {
                // oldpage is saved before the increment so a failed or empty load-more can undo
                // the step.
                oldpage = page;
                ++page;
                setData(keyWord, 2);
            }
        });

        // The first load uses type 0, which shows the loading dialog; setMyTagsData prepares the
        // history section before the panel is first opened.
        page = 1;
        oldpage = page;

        setData(keyWord, 0);
        setMyTagsData();
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    /**
     * Binds views and listeners; onCreate calls it once, before any field it assigns is used.
     */
    void init()
    {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        home_all_refresh = (MaterialRefreshLayout) findViewById(R.id.home_all_refresh);
        home_all_lv = (RecyclerView) findViewById(R.id.home_all_lv);

        mAdapter = new HomeAllRecycleviewAdapter(this);
        home_all_lv.setAdapter(mAdapter);
        // A StaggeredGridLayoutManager with a single span lays the items out as one vertical
        // column.
        home_all_lv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        home_all_select_et = (EditText) findViewById(R.id.home_all_select_et);


        main_home_3_select_ll = (RelativeLayout) findViewById(R.id.main_home_3_select_ll);
        main_home_3_tag_fl = (FlowLayout) findViewById(R.id.main_home_3_tag_fl);
        main_home_3_sure_tv = (TextView) findViewById(R.id.main_home_3_sure_tv);
        main_home_3_cancle_tv = (TextView) findViewById(R.id.main_home_3_cancle_tv);
        main_home_3_select_dismiss_ll = (LinearLayout) findViewById(R.id.main_home_3_select_dismiss_ll);
        main_home_3_tag_tv = (TextView) findViewById(R.id.main_home_3_tag_tv);
        main_home_3_my_tag_tv = (TextView) findViewById(R.id.main_home_3_my_tag_tv);
        main_home_3_my_tag_fl = (FlowLayout) findViewById(R.id.main_home_3_my_tag_fl);

        home_all_select_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean b)
            {
                if (b)//true为获取到焦点时的样式    false为失去焦点时的样式
                {
                    // 此处为得到焦点时的处理内容
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    此处为得到焦点时的处理内容   imm.isActive()" + imm.isActive());
                    // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which the
                    // focus-lost branch below does.
                    imm.showSoftInput(home_all_select_et, InputMethodManager.SHOW_FORCED);

                    // The panel fades in together with the keyboard, and history tags are reloaded
                    // each time so entries saved since the last opening appear.
                    main_home_3_select_ll.startAnimation(mFadeIn);
                    main_home_3_select_ll.setVisibility(View.VISIBLE);
                    // Tag results arrive asynchronously and redraw the sample chips themselves
                    // through setSampleTagFlowLayout.
                    if (!TextTools.isNull(tags) || tags.size() <= 0)
                    {
                        getTagParty();
                    }

                    setMyTagsData();

                    setMyTagsFlowLayout();

                } else
                {
                    // 此处为失去焦点时的处理内容
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    LogUtils.i("@@@@    此处为失去焦点时的处理内容   imm.isActive()" + imm.isActive());
                    // Only the keyboard is hidden here; the panel stays visible until the sure,
                    // cancel or dismiss views are clicked.
                    imm.hideSoftInputFromWindow(home_all_select_et.getWindowToken(), 0); //隐藏键盘

                    if (!home_all_select_et.getText().toString().equals(""))
                    {
                    }
                }
            }
        });

        // onClick below has cases for the search field and the sure, cancel and dismiss views;
        // main_home_3_select_ll's id falls to the default case there.
        setOnClick(home_all_select_et);
        setOnClick(main_home_3_select_ll);
        setOnClick(main_home_3_sure_tv);
        setOnClick(main_home_3_cancle_tv);
        setOnClick(main_home_3_select_dismiss_ll);

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.home_all_select_et:
                // Tapping a field that already has focus fires no focus change, so this path
                // reopens a hidden panel; the isShown check avoids replaying the fade-in on a
                // visible one.
                if (!main_home_3_select_ll.isShown())
                {
                    main_home_3_select_ll.startAnimation(mFadeIn);
                    main_home_3_select_ll.setVisibility(View.VISIBLE);
                    if (!TextTools.isNull(tags) || tags.size() <= 0)
                    {
                        getTagParty();
                    }

                }
                break;
            case R.id.main_home_3_sure_tv:
                // The trimmed field text becomes the active keyword and is saved as a history tag
                // before the search runs.
                keyWord = home_all_select_et.getText().toString().trim();
                TagDTO tagDTO = new TagDTO();
                tagDTO.setTname(keyWord);
                SaveTools.setMyTagDTOs(this, tagDTO);
                if (main_home_3_select_ll.isShown())
                {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                }
                // A new keyword restarts paging at 1; type 0 shows the loading dialog and replaces
                // the list.
                page = 1;
                oldpage = page;
                setData(keyWord, 0);
                break;
            case R.id.main_home_3_cancle_tv:
                // Cancel and the dismiss area only hide the panel; keyWord and the list are left
                // unchanged.
                if (main_home_3_select_ll.isShown())
                {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                }
                break;
            case R.id.main_home_3_select_dismiss_ll:
                if (main_home_3_select_ll.isShown())
                {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求人脉列表，type：0 首次加载，1 下拉刷新，2 上拉加载更多
     */
    void setData(String keyword, final int type)
    {
        // Without a network no request is made: the else branch at the end rolls page back and
        // stops the refresh indicator through setFaile.
        if (NetWrokCheck.isCheck(HomeAllActivity.this))
        {
            switch (type)
            {
                // Only type 0 shows the blocking dialog; types 1 and 2 rely on the refresh
                // layout's own indicators.
                case 0:
                    if (loadingDialog == null)
                    {
                        loadingDialog = new LoadingDialog(HomeAllActivity.this);
                    }
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
                case 1:

                    break;
                case 2:

                    break;
            }
            RequestParams requestParams = new RequestParams("https://app.service.example/api5.php/Index/get_userlist.html");

            // Region and industry ids are sent when set; otherwise each goes out as the string 0.
            if (TextTools.isNull(addressDTO_2) && TextTools.isNull(addressDTO_2.getId()))
            {
                requestParams.addBodyParameter("address", addressDTO_2.getId());
            } else
            {
                requestParams.addBodyParameter("address", String.valueOf(0));
            }

            if (TextTools.isNull(industryDTO) && TextTools.isNull(industryDTO.getId()))
            {
                requestParams.addBodyParameter("industry", industryDTO.getId());
            } else
            {
                requestParams.addBodyParameter("industry", String.valueOf(0));
            }

            requestParams.addBodyParameter("keywords", keyword);
            // page is read at send time, so callers must set page and oldpage before calling.
            requestParams.addBodyParameter("page", String.valueOf(page));
            // uid and pwd are attached only when MainFragment's static user info passes the check;
            // otherwise the request is sent without them.
            if (TextTools.isNull(MainFragment.userInfoDTO))
            {
                requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            }

            Xutils.Post(requestParams, new Xutils.HttpCallBack()
            {
                @Override
                public void callSuccessBack(final String json)
                {
                    LogUtils.i("@@@@   json=" + json);
                    // Indicators are stopped before the body is examined, so a pull or load-more
                    // stops spinning even when parsing fails below.
                    setSucceed(type);
                    if (TextTools.isNull(json))
                    {
                        JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO))
                        {
                            // Codes 200 and 202 both carry results; 200 removes the header view if
                            // the adapter reports one, while 202 adds it when the first page is
                            // shown.
                            if (jsonOneListObjectDTO.getCode() == 200)
                            {
                                if (mAdapter.isAddHead)
                                {
                                    // 要删除头布局，必须连同头布局本身一起传进去
                                    View view = getLayoutInflater().inflate(R.layout.home_recyclerview_head, null);
                                    mAdapter.removeHeadView(view);
                                }
                                // Types 0 and 1 replace the adapter's data and type 2 appends; an
                                // empty append means there is no further page, so page returns to
                                // oldpage and the end-of-list toast appears. E.g. page 5 requested
                                // after page 4 comes back empty and page is set back to 4.
                                switch (type)
                                {
                                    case 0:
                                        mAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        mAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        mAdapter.addData(jsonOneListObjectDTO.getResult());
                                        if (jsonOneListObjectDTO.getResult().size() <= 0)
                                        {
                                            page = oldpage;
                                            if (type == 2)
                                            {
                                                ShowToast.showToast(HomeAllActivity.this, "已经到底了");
                                            }
                                        }
                                        break;
                                }

                            } else if (jsonOneListObjectDTO.getCode() == 202)
                            {
                                // The header is added only for page 1, so loading later pages with
                                // code 202 does not add it again.
                                if (page == 1)
                                {
                                    View view = getLayoutInflater().inflate(R.layout.home_recyclerview_head, null);
                                    mAdapter.addHeadView(view);
                                }
                                switch (type)
                                {
                                    case 0:
                                        mAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        mAdapter.setData(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        mAdapter.addData(jsonOneListObjectDTO.getResult());
                                        if (jsonOneListObjectDTO.getResult().size() <= 0)
                                        {
                                            page = oldpage;
                                            if (type == 2)
                                            {
                                                ShowToast.showToast(HomeAllActivity.this, "已经到底了");
                                            }
                                        }
                                        break;
                                }
                            } else
                            {
                                // Any other code counts as a failure: page is rolled back, the
                                // server's msg is shown and the indicator stopped.
                                page = oldpage;
                                ShowToast.showToast(HomeAllActivity.this, jsonOneListObjectDTO.getMsg());
                                setFaile(type);
                            }
                        } else
                        {
                            // A reply that cannot be parsed into a list is handled like a server
                            // error.
                            page = oldpage;
                            ShowToast.showToast(HomeAllActivity.this, "解析失败");
                            setFaile(type);
                        }
                    } else
                    {
                        page = oldpage;
                        ShowToast.showToast(HomeAllActivity.this, "服务器返回为空");
                        setFaile(type);
                    }
                }

                @Override
                public void callCancelBack()
                {
                    // Cancel and error behave alike: roll back page, toast, and stop the indicator
                    // for this type.
                    page = oldpage;
                    ShowToast.showToast(HomeAllActivity.this, "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callErrorBack()
                {
                    page = oldpage;
                    ShowToast.showToast(HomeAllActivity.this, "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callFinishBack()
                {
                    // The dialog is dismissed here for every outcome; for types 1 and 2 it may
                    // never have been created, hence the null check.
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else
        {
            page = oldpage;
            ShowToast.showToast(HomeAllActivity.this, "当前网络不可用，请检查网络");
            setFaile(type);
        }
    }

    /**
     * Stops the pull-refresh indicator for type 1 or the load-more indicator for type 2; type 0
     * has no indicator, and its dialog is closed in callFinishBack.
     */
    private void setSucceed(final int type)
    {
        switch (type)
        {
            case 1:
                home_all_refresh.finishRefresh();
                break;
            case 2:
                home_all_refresh.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * Makes the same indicator stops as setSucceed; every failure path in setData calls it.
     */
    private void setFaile(int type)
    {
        switch (type)
        {
            case 1:
                home_all_refresh.finishRefresh();
                break;
            case 2:
                home_all_refresh.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * 提示去登录
     */
    private void showExitDialog()
    {
        // Confirm starts LoginActivity; cancel only closes the dialog.
        ExitDialog exitDialog = new ExitDialog(HomeAllActivity.this, new DialogInterfaceCallBack()
        {
            @Override
            public void setSureCallBack(Object object)
            {
                Intent intent = new Intent(HomeAllActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack()
            {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");
    }

    /**
     * 提示去完善个人资料
     */
    private void showAddUserInfo()
    {
        // Confirm opens UserInfoActivity so the profile can be completed; the long message is
        // shown at text size 14.
        ExitDialog exitDialog = new ExitDialog(HomeAllActivity.this, new DialogInterfaceCallBack()
        {
            @Override
            public void setSureCallBack(Object object)
            {
                Intent intent = new Intent(HomeAllActivity.this, UserInfoActivity.class);
                startActivity(intent);
            }

            @Override
            public void setCancleCallBack()
            {

            }
        });
        exitDialog.show();
        exitDialog.setTitleText("您的资料未完善，无法交换名片。您可以前往 '我—>个人资料' 完善信息。");
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    /**
     * Sends a friend request carrying message str to homeUserDTO's id, signed with the uid and pwd
     * from MainFragment.userInfoDTO, which must be non-null here because it is dereferenced
     * without a check.
     */
    private void putMessage(final String str, final HomeUserDTO homeUserDTO)
    {
        if (NetWrokCheck.isCheck(HomeAllActivity.this))
        {
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(HomeAllActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.service.example/api5.php/Index/get_add_friend.html");
            requestParams.addBodyParameter("touid", homeUserDTO.getId());
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("content", str);
            Xutils.Post(requestParams, new Xutils.HttpCallBack()
            {
                @Override
                public void callSuccessBack(final String json)
                {

                    // The dialog is dismissed here and again in callFinishBack; Dialog allows a
                    // second dismiss.
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json))
                    {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        if (TextTools.isNull(jsonOneObjectDTO))
                        {
                            // Any parsed reply shows the server's msg whatever its code; only an
                            // unparseable one gets the generic failure text.
                            ShowToast.showToast(HomeAllActivity.this, jsonOneObjectDTO.getMsg());
                        } else
                        {
                            ShowToast.showToast(HomeAllActivity.this, "发送失败，请重试");
                        }
                    } else
                    {
                        ShowToast.showToast(HomeAllActivity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack()
                {
                    ShowToast.showToast(HomeAllActivity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack()
                {
                    ShowToast.showToast(HomeAllActivity.this, "连接服务器失败");
                }

                @Override
                public void callFinishBack()
                {
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else
        {
            ShowToast.showToast(HomeAllActivity.this, "当前网络不可用，请检查网络");
        }
    }

    /**
     * 请求地区和行业数据，已有地区数据时直接弹出选择框
     */
    private void getAddressBusData(final View view)
    {
        // Cached region data from SplashActivity is reused; it is fetched again only when it fails
        // the check.
        if (TextTools.isNull(SplashActivity.addressDTOs))
        {
            showPopWindow(view);
        } else
        {
            if (NetWrokCheck.isCheck(HomeAllActivity.this))
            {
                RequestParams requestParams = new RequestParams("http://app.service.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack()
                {
                    @Override
                    public void callSuccessBack(final String json)
                    {
                        if (TextTools.isNull(json))
                        {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO))
                            {
                                if (jsonOneObjectDTO.getCode() == 200)
                                {

                                    // Both static lists on SplashActivity are replaced, so later
                                    // taps use the fetched data without another request.
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The reply can arrive after the screen has begun finishing,
                                    // so the popup is shown only while the activity is still live.
                                    if (!isFinishing()) showPopWindow(view);
                                }
                            } else
                            {
                                // A parsed reply with a code other than 200 is dropped without a
                                // message; only an unparseable one shows this toast.
                                ShowToast.showToast(HomeAllActivity.this, "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callCancelBack()
                    {
                        ShowToast.showToast(HomeAllActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callErrorBack()
                    {
                        ShowToast.showToast(HomeAllActivity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callFinishBack()
                    {

                    }
                });
            } else
            {
                ShowToast.showToast(HomeAllActivity.this, "当前网络不可用，请检查网络");
            }
        }
    }

    private void showPopWindow(View view)
    {
        // Lists every region from SplashActivity.addressDTOs; if those fail the check, no popup is
        // shown.
        PopupWindowListView popupWindowListView = new PopupWindowListView(HomeAllActivity.this);
        if (TextTools.isNull(SplashActivity.addressDTOs))
        {

            for (AddressDTO addressDTO : SplashActivity.addressDTOs)
            {
                popupWindowListView.addAction(new PopupItem(addressDTO));
            }
            popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener()
            {
                @Override
                public void onItemClick(String title, int position, String id)
                {
                    // Choosing a region sets the filter, updates the button text and reloads from
                    // page 1 with the current keyword and the loading dialog.
                    if (addressDTO_2 == null)
                    {
                        addressDTO_2 = new AddressDTO_2();
                    }
                    addressDTO_2.setId(id);
                    addressDTO_2.setName(title);
                    tbt.setRightText("  " + title);
                    page = 1;
                    oldpage = page;
                    setData(keyWord, 0);
                }

                @Override
                public void onItemClick(String title)
                {

                }
            });
            popupWindowListView.showPopDownRight(view);
        }
    }

    /**
     * Fetches the tag list for type 5, appends each tag name that passes the check to tags, then
     * redraws the sample panel; cancel and error leave the panel as it was.
     */
    void getTagParty()
    {
        RequestParams requestParams = new RequestParams("http://app.service.example/api5.php/User/get_taglist.html");
        requestParams.addBodyParameter("type", "5");
        Xutils.Post(requestParams, new Xutils.HttpCallBack()
        {
            @Override
            public void callSuccessBack(final String json)
            {
                if (TextTools.isNull(json))
                {
                    JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO = JsonUtils.getTagDTOs(json);
                    if (TextTools.isNull(jsonOneListObjectDTO) && TextTools.isNull(jsonOneListObjectDTO.getResult()))
                    {
                        for (TagDTO tagDTO : jsonOneListObjectDTO.getResult())
                        {
                            if (TextTools.isNull(tagDTO.getTname()))
                            {
                                tags.add(tagDTO.getTname());
                            }
                        }
                        setSampleTagFlowLayout();
                    }
                }
            }

            @Override
            public void callCancelBack()
            {

            }

            @Override
            public void callErrorBack()
            {

            }

            @Override
            public void callFinishBack()
            {

            }
        });
    }

    /**
     * Rebuilds the sample tag chips from tags; removeAllViews first keeps a redraw from doubling
     * the chips.
     */
    void setSampleTagFlowLayout()
    {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        main_home_3_tag_fl.removeAllViews();
        for (final String tag : tags)
        {
            TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white_t00, main_home_3_tag_fl, false);
            item_tv.setText(tag);
            main_home_3_tag_fl.addView(item_tv);

            item_tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A chip fills the search field and moves the cursor to the end, but the
                    // search runs only when sure is pressed; the tag is also saved to history and
                    // the history section redrawn.
                    home_all_select_et.setText(tag);
                    home_all_select_et.setSelection(home_all_select_et.getText().length());

                    TagDTO tagDTO = new TagDTO();
                    tagDTO.setTname(tag);
                    SaveTools.setMyTagDTOs(HomeAllActivity.this, tagDTO);
                    setMyTagsData();
                }
            });
        }
    }

    /**
     * Rebuilds the history chips from myTags; unlike the sample chips, these only fill the search
     * field and save nothing.
     */
    void setMyTagsFlowLayout()
    {
        final LayoutInflater mInflater = LayoutInflater.from(this);
        main_home_3_my_tag_fl.removeAllViews();
        for (final TagDTO tag : myTags)
        {
            TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white_t00, main_home_3_my_tag_fl, false);
            item_tv.setText(tag.getTname());
            main_home_3_my_tag_fl.addView(item_tv);

            item_tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    home_all_select_et.setText(tag.getTname());
                    home_all_select_et.setSelection(home_all_select_et.getText().length());
                }
            });
        }
    }

    private void setMyTagsData()
    {
        // A null or empty result from SaveTools hides the history label and chips.
        myTags = SaveTools.getMyTagDTOs(HomeAllActivity.this);

        if (myTags != null && myTags.size() > 0)
        {
            if (main_home_3_my_tag_tv.getVisibility() == View.GONE)
            {
                main_home_3_my_tag_tv.setVisibility(View.VISIBLE);
            }

            if (main_home_3_my_tag_fl.getVisibility() == View.GONE)
            {
                main_home_3_my_tag_fl.setVisibility(View.VISIBLE);
            }

            setMyTagsFlowLayout();
        } else
        {
            // An empty list replaces null so setMyTagsFlowLayout, which the focus listener also
            // calls directly, can loop over it.
            myTags = new ArrayList<>();
            if (main_home_3_my_tag_tv.getVisibility() == View.VISIBLE)
            {
                main_home_3_my_tag_tv.setVisibility(View.GONE);
            }

            if (main_home_3_my_tag_fl.getVisibility() == View.VISIBLE)
            {
                main_home_3_my_tag_fl.setVisibility(View.GONE);
            }
        }

    }
}
