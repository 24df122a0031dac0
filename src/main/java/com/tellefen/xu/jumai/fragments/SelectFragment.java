/*
 * Shows a paged list of users that can be narrowed by an address, an industry and a typed keyword,
 * and lets the viewer open a profile, open a user's last party or send a friend request with a
 * message. onCreateView wires the views, seeds the address and industry filters from the first
 * entries of SplashActivity's shared lists, builds the row adapter and loads page 1. Every later
 * load goes through setData, whose type argument decides three things: whether a loading dialog
 * shows, whether rows replace or extend the adapter, and which refresh indicator is closed (0 is a
 * first load or filter change, 1 is pull-to-refresh, 2 is load more). The page, oldpage and
 * isLondMore fields carry paging state between the refresh-layout callbacks and setData's network
 * callbacks, and its failure paths roll page back to oldpage. The chosen address and industry are
 * static, so every instance shares them and setData reads them on each request.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.adapters.SwipeCommonAdapter;
import com.tellefen.xu.jumai.base.BaseFragment;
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
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.ImageDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.Message3Dialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as its own delegate for pull-to-refresh and load-more gestures, and as the ListView item
 * listener that opens a user's detail screen.
 */
public class SelectFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    //顶部
    private TextView main_home_3_select_location_tv, main_home_3_select_filter_tv;
    //列表内容
    private BGARefreshLayout main_home_3_select_bgrl;
    /**
     * Its height is computed from the screen height in onCreateView rather than left to the
     * layout.
     */
    private ListView main_home_3_select_lv;
    //弹出底部
    private TextView main_home_3_sure_tv, main_home_3_cancle_tv;
    /**
     * Search panel, shown by the search button and hidden by confirm, cancel, the dismiss area or
     * a second search tap, always with the fade animations.
     */
    private LinearLayout main_home_3_select_ll;
    /**
     * Holds one TextView per entry of tags, rebuilt by setSampleTagFlowLayout.
     */
    private FlowLayout main_home_3_tag_fl;
    //搜索全部
    private LinearLayout main_home_3_select_dismiss_ll;
    private RelativeLayout main_home_3_select_rl;
    private ImageView main_home_3_select_close_iv;
    private TextView main_home_3_select_select_tv;
    /**
     * Shown and hidden together with the search panel.
     */
    private ImageView main_home_3_select_select_iv;
    /**
     * Keyword source: its trimmed text becomes keyWord only when confirm is pressed; tag taps
     * write into it and the close icon clears it.
     */
    private EditText main_home_3_select_et;

    /**
     * Current industry filter, static so its value outlives this fragment instance and is shared
     * by every instance; setData sends its id, or "0" when it or its id is missing. onCreateView
     * overwrites it with the first industry entry whenever the shared list has entries.
     */
    public static IndustryDTO industryDTO;
    /**
     * Current address filter, kept and sent the same way as industryDTO, and overwritten with the
     * first address entry by onCreateView when the shared list has entries.
     */
    public static AddressDTO_2 addressDTO_2;

    /**
     * Popup kinds for getAddressBusData and showPopWindow; onBaseClick passes the literals 1 and
     * 2, which match these constants.
     */
    private final int ADDRESS = 1, BUSSINESS = 2;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each registration is paired
     * with one removal.
     */
    private Receiver receiver;
    /**
     * Loaded once in onCreateView and reused for every show and hide of the search panel.
     */
    private Animation mFadeIn, mFadeOut;

    /**
     * page is the number sent to the server; oldpage is the value restored when a request fails or
     * a load-more returns no rows. For example, at page 3 a load-more sets oldpage to 3 and page
     * to 4, and an empty result puts page back to 3.
     */
    private int page = 1, oldpage;
    /**
     * Load-more gate: cleared when a load-more starts and set back to true on every outcome of
     * setData, so a second load-more is refused while one is pending.
     */
    private boolean isLondMore = true;
    /**
     * Keyword sent with every request; it stays null on a new instance until confirm is pressed,
     * and pull-to-refresh resets it to an empty string.
     */
    private String keyWord;

    /**
     * Created lazily and shared by setData and putMessage; setData shows it only for type 0 but
     * dismisses it in every finish callback.
     */
    private LoadingDialog loadingDialog;

    /**
     * Row adapter; setData replaces its rows for types 0 and 1 and appends to them for type 2.
     */
    private SwipeCommonAdapter<HomeUserDTO> myAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_select);

        mFadeIn = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getFragment(), R.anim.guide_welcome_fade_out);

        // init must run after setFragmentContentView because its findViewById lookups target that
        // layout, and before setListent, which attaches taps to the views init found.
        init();
        setListent();

        // Listens for the app-wide action string; onDestroyView removes this registration.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellefen.xu.jumai");
        getFragment().registerReceiver(receiver, intentFilter);

        // Default address filter: the true branch of TextTools.isNull is the one that reads the
        // list, so it is the case where the shared list exists. With entries, the first entry
        // becomes the selection and its name the label, prefixed by two spaces as on every filter
        // label here; with no list or an empty one, the label reads 全部.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            if (SplashActivity.addressDTOs.size() > 0) {
                if (addressDTO_2 == null) {
                    addressDTO_2 = new AddressDTO_2();
                }
                addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                main_home_3_select_location_tv.setText("  " + addressDTO_2.getName());
            } else {
                main_home_3_select_location_tv.setText("  全部");
            }
        } else {
            main_home_3_select_location_tv.setText("  全部");
        }
        // Same defaulting for the industry filter, taken from SplashActivity.industryDTOs.
        if (TextTools.isNull(SplashActivity.industryDTOs)) {
            if (SplashActivity.industryDTOs.size() > 0) {
                if (industryDTO == null) {
                    industryDTO = new IndustryDTO();
                }
                industryDTO.setId(SplashActivity.industryDTOs.get(0).getId());
                industryDTO.setName(SplashActivity.industryDTOs.get(0).getName());
                main_home_3_select_filter_tv.setText("  " + industryDTO.getName());
            } else {
                main_home_3_select_filter_tv.setText("  全部");
            }
        } else {
            main_home_3_select_filter_tv.setText("  全部");
        }

        // Routes refresh and load-more gestures and row taps to this fragment's callbacks.
        main_home_3_select_bgrl.setDelegate(this);
        main_home_3_select_lv.setOnItemClickListener(this);

        // 按屏幕高度调整列表高度
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) main_home_3_select_lv.getLayoutParams();
        // List height is the screen height in MainFragment.height minus twice the status bar
        // height and fixed offsets that vary by height. For example, height 1280 with a 50 px
        // status bar gives 1280 - 100 - 92 - 60 - 88 = 940. Heights not listed use the same
        // formula as 1280.
        switch (MainFragment.height) {
            case 800:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 28;
                break;
            case 854:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 28;
                break;
            case 960:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 24;
                break;
            case 1280:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 88;
                break;
            case 1776:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 220 + 5;
                break;
            case 1920:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 220 + 5;
                break;
            default:
                p.height = MainFragment.height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 88;
                break;
        }
        // Width always fills the parent, whatever height case applied.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        main_home_3_select_lv.setLayoutParams(p);

        // 为BGARefreshLayout设置下拉刷新和上拉加载更多的视图代理
        main_home_3_select_bgrl.setRefreshViewHolder(new BGAStickinessRefreshViewHolder(getFragment(), true));
        // Custom header shown above the list while pulling to refresh.
        main_home_3_select_bgrl.setCustomHeaderView(getCustomHeaderView(getFragment()), true);
        // Footer view shown while a load-more request is running.
        main_home_3_select_bgrl.setIsShowLoadingMoreView(true);

        // Binds one HomeUserDTO per row. Rows are recycled, so every branch below sets text,
        // visibility and listeners again, which keeps values from a previous user off the row.
        myAdapter = new SwipeCommonAdapter<HomeUserDTO>(getFragment(), 0, R.layout.item_home_3_listview) {
            @Override
            public void convert(BGAViewHolderHelper viewHolderHelper, final HomeUserDTO item, int position) {
                SimpleDraweeView imageView = viewHolderHelper.getView(R.id.item_home_3_listview_head_iv);
                // Square avatar a sixth of MainFragment.width wide, e.g. a width of 1080 gives 180
                // by 180.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(MainFragment.width / 6, MainFragment.width / 6));
                // The true branch reads getHeadpic, so it is the case where a picture URL is
                // present. xUtils loads it as a circle, using the default head as the loading and
                // failure image; any exception during bind falls back to that image too.
                if (TextTools.isNull(item.getHeadpic())) {
                    try {
                        ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult).setFailureDrawableId(R.mipmap.iv_head_defult).setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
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
                        // Opens an enlarged image dialog with the head picture URL, including when
                        // the row has no URL.
                        ImageDialog imageDialog = new ImageDialog(SelectFragment.this.getFragment(), R.style.Mydialog, item.getHeadpic());
                        imageDialog.show();
                    }
                });
                // Name rule: is_showname "0" shows the nickname, while "1", any other value or a
                // missing flag shows the name. A missing chosen field shows an empty string, so a
                // recycled row never keeps an old name.
                if (TextTools.isNull(item.getIs_showname())) {
                    switch (item.getIs_showname()) {
                        case "0":
                            if (TextTools.isNull(item.getNickname())) {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, item.getNickname());
                            } else {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, "");
                            }
                            break;
                        case "1":
                            if (TextTools.isNull(item.getName())) {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                            } else {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, "");
                            }
                            break;
                        default:
                            if (TextTools.isNull(item.getName())) {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                            } else {
                                viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, "");
                            }
                            break;
                    }
                } else {
                    if (TextTools.isNull(item.getName())) {
                        viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, item.getName());
                    } else {
                        viewHolderHelper.setText(R.id.item_home_3_listview_name_tv, "");
                    }
                }
                // Work, company and business follow the same rule: the value when present,
                // otherwise an empty string.
                if (TextTools.isNull(item.getWork())) {
                    viewHolderHelper.setText(R.id.item_home_3_listview_work_tv, item.getWork());
                } else {
                    viewHolderHelper.setText(R.id.item_home_3_listview_work_tv, "");
                }
                if (TextTools.isNull(item.getCompany())) {
                    viewHolderHelper.setText(R.id.item_home_3_listview_company_tv, item.getCompany());
                } else {
                    viewHolderHelper.setText(R.id.item_home_3_listview_company_tv, "");
                }
                if (TextTools.isNull(item.getBusiness())) {
                    viewHolderHelper.setText(R.id.item_home_3_listview_business_iv, item.getBusiness());
                } else {
                    viewHolderHelper.setText(R.id.item_home_3_listview_business_iv, "");
                }
                TextView lastParty = viewHolderHelper.getView(R.id.item_home_3_listview_party_tv);
                // The last-party line shows only when the record, its title and its play URL are
                // all present; otherwise it is hidden and emptied. The visibility checks change
                // the state only when it differs.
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
                // Tapping the party line needs a stored user with uid and intact present,
                // otherwise the login prompt shows. With a record, it opens WebActivity carrying
                // the record as partyDTO and the origin tag Home3Fragment.
                lastParty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                            if (TextTools.isNull(item.getLast_playrecord())) {
                                Intent intent2 = new Intent(SelectFragment.this.getFragment(), WebActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("partyDTO", item.getLast_playrecord());
                                bundle.putString("from", "Home3Fragment");
                                intent2.putExtras(bundle);
                                SelectFragment.this.startActivity(intent2);
                            }
                        } else {
                            SelectFragment.this.showExitDialog();
                        }
                    }
                });
                // Level badge: "0", an unknown value or a missing level hides it, while V and V1
                // to V5 show the matching image.
                ImageView item_home_3_horizontal_v_tv = viewHolderHelper.getView(R.id.item_home_3_listview_v_iv);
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
                // Friend-request button; its background and label are reset on each bind.
                TextView message_iv = viewHolderHelper.getView(R.id.item_home_3_listview_message_tv);
                message_iv.setBackgroundResource(R.drawable.bg_btn_bule_select);
                message_iv.setText(SelectFragment.this.getResources().getString(R.string.get_code_str));
                message_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login check as the party line. An intact value of 1 opens
                        // Message3Dialog, whose confirm passes the entered text as a String to
                        // putMessage with this row's user; any other intact value asks the viewer
                        // to complete the profile first.
                        if (TextTools.isNull(MainFragment.userInfoDTO) && TextTools.isNull(MainFragment.userInfoDTO.getUid()) && TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                            if (MainFragment.userInfoDTO.getIntact() == 1) {
                                Message3Dialog message3Dialog = new Message3Dialog(SelectFragment.this.getFragment(), new DialogInterfaceCallBack() {
                                    @Override
                                    public void setSureCallBack(Object obj) {
                                        putMessage((String) obj, item);
                                    }

                                    @Override
                                    public void setCancleCallBack() {

                                    }
                                });
                                message3Dialog.show();
                                message3Dialog.setCancleText(SelectFragment.this.getResources().getString(R.string.cancle_str));
                                message3Dialog.setSureText("确定");
                            } else {
                                SelectFragment.this.showAddUserInfo();
                            }
                        } else {
                            SelectFragment.this.showExitDialog();
                        }
                    }
                });
            }
        };
        main_home_3_select_lv.setAdapter(myAdapter);
        // Starts from page 1 with oldpage equal, so a failed first load restores 1; the first
        // request uses whatever keyWord holds, which is null on a new instance.
        page = 1;
        oldpage = page;
        setData(keyWord, 0);
        // Returns BaseFragment's view; the layout was handed over earlier through
        // setFragmentContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up every view once; each cast must match the view type in fragment_select, or this
     * method throws a ClassCastException.
     */
    void init() {
        main_home_3_select_location_tv = (TextView) findViewById(R.id.main_home_3_select_location_tv);
        main_home_3_select_filter_tv = (TextView) findViewById(R.id.main_home_3_select_filter_tv);
        main_home_3_select_bgrl = (BGARefreshLayout) findViewById(R.id.main_home_3_select_bgrl);
        main_home_3_select_lv = (ListView) findViewById(R.id.main_home_3_select_lv);
        main_home_3_sure_tv = (TextView) findViewById(R.id.main_home_3_sure_tv);
        main_home_3_cancle_tv = (TextView) findViewById(R.id.main_home_3_cancle_tv);
        main_home_3_select_ll = (LinearLayout) findViewById(R.id.main_home_3_select_ll);
        main_home_3_select_dismiss_ll = (LinearLayout) findViewById(R.id.main_home_3_select_dismiss_ll);
        main_home_3_select_rl = (RelativeLayout) findViewById(R.id.main_home_3_select_rl);
        main_home_3_tag_fl = (FlowLayout) findViewById(R.id.main_home_3_tag_fl);
        main_home_3_select_close_iv = (ImageView) findViewById(R.id.main_home_3_select_close_iv);
        main_home_3_select_select_tv = (TextView) findViewById(R.id.main_home_3_select_select_tv);
        main_home_3_select_select_iv = (ImageView) findViewById(R.id.main_home_3_select_select_iv);
        main_home_3_select_et = (EditText) findViewById(R.id.main_home_3_select_et);
    }

    /**
     * Registers these views with BaseFragment.setOnClick; onBaseClick handles them by id.
     */
    void setListent() {
        setOnClick(main_home_3_select_location_tv);
        setOnClick(main_home_3_select_filter_tv);
        setOnClick(main_home_3_select_ll);
        setOnClick(main_home_3_sure_tv);
        setOnClick(main_home_3_cancle_tv);
        setOnClick(main_home_3_select_dismiss_ll);
        setOnClick(main_home_3_select_close_iv);
        setOnClick(main_home_3_select_select_tv);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.main_home_3_sure_tv://确定
                // isShown is false when the panel or any ancestor is hidden, so confirm only
                // animates a visible panel, but the search below runs either way.
                if (main_home_3_select_ll.isShown()) {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                    main_home_3_select_select_iv.setVisibility(View.GONE);
                }
                // Confirm is the only place keyWord takes the typed text. It then resets to page 1
                // and reloads with the loading dialog (type 0) under the current address and
                // industry.
                keyWord = main_home_3_select_et.getText().toString().trim();
                page = 1;
                oldpage = page;
                setData(keyWord, 0);
                break;
            case R.id.main_home_3_cancle_tv://取消
                if (main_home_3_select_ll.isShown()) {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                    main_home_3_select_select_iv.setVisibility(View.GONE);
                }
                break;
            case R.id.main_home_3_select_dismiss_ll://隐藏
                if (main_home_3_select_ll.isShown()) {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                    main_home_3_select_select_iv.setVisibility(View.GONE);
                }
                break;
            case R.id.main_home_3_select_location_tv://地址
                // 1 and 2 match ADDRESS and BUSSINESS in showPopWindow.
                getAddressBusData(v, 1);
                break;
            case R.id.main_home_3_select_filter_tv://行业
                getAddressBusData(v, 2);
                break;
            case R.id.main_home_3_select_select_tv://搜索
                // Toggles the panel and its indicator icon together; the fade-in and the tag
                // request happen only on opening.
                if (main_home_3_select_ll.isShown()) {
                    main_home_3_select_ll.startAnimation(mFadeOut);
                    main_home_3_select_ll.setVisibility(View.GONE);
                    main_home_3_select_select_iv.setVisibility(View.GONE);
                } else {
                    main_home_3_select_ll.startAnimation(mFadeIn);
                    main_home_3_select_ll.setVisibility(View.VISIBLE);
                    main_home_3_select_select_iv.setVisibility(View.VISIBLE);

                    // 标签尚未加载时才请求
                    if (!(TextTools.isNull(tags) && tags.size() > 0)) {
                        // Runs only while tags is empty, so tags load once per instance after a
                        // successful fetch, and a failed fetch is retried on the next opening.
                        getTagParty();
                    }
                }
                break;
            case R.id.main_home_3_select_close_iv://清除
                // Clears only the box; keyWord keeps its value until the next confirm.
                main_home_3_select_et.getText().clear();
                break;
        }
    }

    /**
     * Closes the indicator that started the load: type 1 ends the pull-to-refresh header and type
     * 2 the load-more footer. Type 0 has no indicator here because its progress is the loading
     * dialog.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 0:

                break;
            case 1:
                main_home_3_select_bgrl.endRefreshing();
                break;
            case 2:
                main_home_3_select_bgrl.endLoadingMore();
                break;
        }
    }

    /**
     * Failure counterpart of setSucceed with the same mapping; setData calls it on each failure
     * path, so the header or footer is closed there too.
     */
    private void setFaile(int type) {
        switch (type) {
            case 0:

                break;
            case 1:
                main_home_3_select_bgrl.endRefreshing();
                break;
            case 2:
                main_home_3_select_bgrl.endLoadingMore();
                break;
        }
    }

    /**
     * Shows the address popup (t 1) or the industry popup (t 2). Only the address list is checked:
     * when it exists, the popup opens at once. Otherwise one request fetches both lists and stores
     * them in SplashActivity's static fields, which other screens read too, then opens the popup.
     */
    private void getAddressBusData(final View view, final int t) {
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view, t);
        } else {
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams requestParams = new RequestParams("http://app.api-host.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        // An empty body or a non-200 code shows nothing; only a body that parses
                        // to nothing gives the empty-response toast.
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The callback can arrive after the host has begun finishing;
                                    // the popup is skipped then.
                                    if (!getContext().isFinishing()) showPopWindow(view, t);
                                }
                            } else {
                                ShowToast.showToast(getFragment(), "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(getFragment(), "连接服务器失败，请重试");
                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(getFragment(), "连接服务器失败，请重试");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });
            } else {
                ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
            }
        }
    }

    /**
     * Builds a fresh popup on each call with one PopupItem per entry; when the chosen list is
     * absent, no popup appears.
     */
    private void showPopWindow(final View view, final int t) {
        PopupWindowListView popupWindowListView = new PopupWindowListView(getFragment());
        switch (t) {
            case ADDRESS:
                if (TextTools.isNull(SplashActivity.addressDTOs)) {
                    for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                        popupWindowListView.addAction(new PopupItem(addressDTO));
                    }
                    popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String item, int position, String id) {
                            // A selection creates the static filter if it is null, stores the id
                            // and display text, updates the label, and reloads from page 1 with
                            // the loading dialog.
                            if (addressDTO_2 == null) {
                                addressDTO_2 = new AddressDTO_2();
                            }
                            addressDTO_2.setId(id);
                            addressDTO_2.setName(item);
                            main_home_3_select_location_tv.setText("  " + item);
                            page = 1;
                            oldpage = page;
                            setData(keyWord, 0);
                        }

                        @Override
                        public void onItemClick(String title) {

                        }
                    });
                    popupWindowListView.showPopDownLeft(view);
                }
                break;
            case BUSSINESS:
                if (TextTools.isNull(SplashActivity.industryDTOs)) {
                    // The loop variable shadows the static field only inside the loop; the
                    // listener below writes the field.
                    for (IndustryDTO industryDTO : SplashActivity.industryDTOs) {
                        popupWindowListView.addAction(new PopupItem(industryDTO));
                    }
                    popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String item, int position, String id) {
                            if (industryDTO == null) {
                                industryDTO = new IndustryDTO();
                            }
                            industryDTO.setId(id);
                            industryDTO.setName(item);
                            main_home_3_select_filter_tv.setText("  " + item);
                            page = 1;
                            oldpage = page;
                            setData(keyWord, 0);
                        }

                        @Override
                        public void onItemClick(String title) {

                        }
                    });
                    // Anchored to the tapped label.
                    popupWindowListView.showPopDownLeft(view);
                }
                break;
        }
    }

    /**
     * Loads one page of users for the current filters. Type 0 shows the loading dialog and
     * replaces rows, type 1 replaces rows after pull-to-refresh, and type 2 appends rows. Callers
     * set page and oldpage before calling.
     */
    void setData(String keyword, final int type) {
        if (NetWrokCheck.isCheck(getFragment())) {
            switch (type) {
                case 0:
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getFragment());
                    }
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
            }
            RequestParams requestParams = new RequestParams("https://app.api-host.example/api5.php/Index/get_userlist.html");
            // The address and industry ids are sent when present, otherwise each goes out as "0".
            if (TextTools.isNull(addressDTO_2) && TextTools.isNull(addressDTO_2.getId())) {
                requestParams.addBodyParameter("address", addressDTO_2.getId());
            } else {
                requestParams.addBodyParameter("address", String.valueOf(0));
            }
            if (TextTools.isNull(industryDTO) && TextTools.isNull(industryDTO.getId())) {
                requestParams.addBodyParameter("industry", industryDTO.getId());
            } else {
                requestParams.addBodyParameter("industry", String.valueOf(0));
            }

            requestParams.addBodyParameter("keywords", keyword);
            requestParams.addBodyParameter("page", String.valueOf(page));
            // uid and pwd are added only when a user object is stored.
            if (TextTools.isNull(MainFragment.userInfoDTO)) {
                requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            }
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // Every success callback reopens load-more, including one whose body fails to
                    // parse.
                    isLondMore = true;
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            // Only code 200 closes the indicator through setSucceed; any other
                            // code shows the server message, restores page and calls setFaile.
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                setSucceed(type);
                                switch (type) {
                                    case 0:
                                        myAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 1:
                                        myAdapter.setDatas(jsonOneListObjectDTO.getResult());
                                        break;
                                    case 2:
                                        // An empty load-more page marks the end: page returns to
                                        // oldpage, so the next load-more asks for the same page
                                        // again, and a toast says the bottom is reached.
                                        if (jsonOneListObjectDTO.getResult().size() > 0) {
                                            myAdapter.addMoreDatas(jsonOneListObjectDTO.getResult());
                                        } else {
                                            page = oldpage;
                                            if (type == 2) {
                                                ShowToast.showToast(getFragment(), "已经到底了");
                                            }
                                        }
                                        break;
                                }
                            } else {
                                page = oldpage;
                                ShowToast.showToast(getFragment(), jsonOneListObjectDTO.getMsg());
                                setFaile(type);
                            }
                        } else {
                            page = oldpage;
                            ShowToast.showToast(getFragment(), "服务器返回为空");
                            setFaile(type);
                        }
                    } else {
                        page = oldpage;
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                        setFaile(type);
                    }
                }

                @Override
                public void callCancelBack() {
                    // Cancel and error roll back the same way: page is restored, load-more is
                    // reopened, a toast shows and the indicator is closed.
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                // Dismisses the loading dialog after every outcome, including types 1 and 2 where
                // this call did not show it.
                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            // Without network nothing is sent and state rolls back synchronously, which makes
            // onBGARefreshLayoutBeginLoadingMore return false.
            page = oldpage;
            isLondMore = true;
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
            setFaile(type);
        }
    }

    /**
     * Sends a friend request to homeUserDTO with the typed message. It reads
     * MainFragment.userInfoDTO directly and relies on the login check in the row's tap handler.
     * The dialog is dismissed in success, cancel and error rather than in the finish callback.
     */
    private void putMessage(String str, HomeUserDTO homeUserDTO) {
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.api-host.example/api5.php/Index/get_add_friend.html");
            requestParams.addBodyParameter("touid", homeUserDTO.getId());
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("content", str);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        // Any parsed response shows the server's message whatever its code; only a
                        // body that parses to nothing gives the retry toast.
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(getFragment(), jsonOneObjectDTO.getMsg());
                        } else {
                            ShowToast.showToast(getFragment(), "发送失败，请重试");
                        }
                    } else {
                        ShowToast.showToast(getFragment(), "服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
        }
    }

    /**
     * Pull-to-refresh drops the keyword filter but keeps the address and industry selections and
     * the text in the search box, returns to page 1, and replaces the rows without the dialog.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        oldpage = page;
        keyWord = "";
        setData(keyWord, 1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returns whether a load is under way. The gate is cleared, the current page is saved in
        // oldpage and page is advanced before setData runs. If setData has already set isLondMore
        // back to true, as its no-network branch does, the result is false. While an earlier load
        // is pending the gate is false, so false is returned and no request is made.
        if (isLondMore) {
            isLondMore = false;
            oldpage = page;
            page++;
            setData(keyWord, 2);
            return !isLondMore;
        }
        return isLondMore;
    }

    /**
     * position indexes the adapter directly; the detail screen gets the user id, the origin tag
     * homeFragment and the user's profile URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getFragment(), HomeSecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", myAdapter.getItem(position).getId());
        bundle.putString("from", "homeFragment");
        bundle.putString("userInfoUrl", myAdapter.getItem(position).getUrl());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Unregisters before super and nulls the field, so a repeated call does not unregister twice.
     */
    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getFragment().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Inflated without a parent; the refresh layout adds it through setCustomHeaderView.
     */
    public View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }

    /**
     * Shown when the viewer's intact value is not 1; confirm opens UserInfoActivity and cancel
     * does nothing.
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
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    /**
     * Login prompt for row actions that need a stored user with uid and intact; confirm opens
     * LoginActivity.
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
        exitDialog.setTitleText("是否登录?");
        exitDialog.setRightText("去登录");
    }

    /**
     * Tag names for the search panel, filled by getTagParty and read by setSampleTagFlowLayout;
     * entries are only appended, never cleared in this class.
     */
    private List<String> tags = new ArrayList<String>();

    /**
     * Fetches tags of type 5 and keeps each tag whose tname is present. Cancel and error do
     * nothing, so tags stays as it was.
     */
    void getTagParty() {
        RequestParams requestParams = new RequestParams("http://app.api-host.example/api5.php/User/get_taglist.html");
        requestParams.addBodyParameter("type", "5");
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (TextTools.isNull(json)) {
                    JsonOneListObjectDTO<TagDTO> jsonOneListObjectDTO = JsonUtils.getTagDTOs(json);
                    if (TextTools.isNull(jsonOneListObjectDTO)) {
                        if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
                            for (TagDTO tagDTO : jsonOneListObjectDTO.getResult()) {
                                if (TextTools.isNull(tagDTO.getTname())) {
                                    tags.add(tagDTO.getTname());
                                }
                            }
                            // Rebuilds the flow after each successful fetch; removeAllViews there
                            // keeps the views from doubling.
                            setSampleTagFlowLayout();
                        }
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

    /**
     * Adds one TextView per tag, inflated against the flow layout for its layout params and
     * attached by addView. Tapping a tag puts its text in the keyword box and moves the cursor to
     * the end; the search still waits for confirm.
     */
    void setSampleTagFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(getFragment());
        main_home_3_tag_fl.removeAllViews();
        for (final String tag : tags) {
            TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white_t00, main_home_3_tag_fl, false);
            item_tv.setText(tag);
            main_home_3_tag_fl.addView(item_tv);
            item_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_home_3_select_et.setText(tag);
                    main_home_3_select_et.setSelection(main_home_3_select_et.getText().length());
                }
            });
        }
    }

    /**
     * Receives the broadcast action registered in onCreateView; onReceive switches on the int
     * extra key, and cases 0 and 1 change no state.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getExtras().getInt("key")) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    }
}
