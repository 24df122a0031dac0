/*
 * Shows a paged, searchable list of user cards fetched from a server, filtered by an address and
 * an industry picked from popups, with pull-to-refresh and load-more driven by BGARefreshLayout.
 * onCreateView seeds both filters from the lists cached in SplashActivity, wires views and
 * listeners, then loads the first page with setData type 0. Every reload goes through setData,
 * whose type code (0 first load or filter change, 1 pull refresh, 2 load more, 3 keyword search)
 * decides whether a loading dialog shows, whether setAdapterData replaces or extends arrayList,
 * and which refresh indicator is ended. The fields page and oldpage are shared by these paths: a
 * request moves page forward and any failure or empty result rolls it back to oldpage. Each row
 * masks phone, QQ and email, opens a map or detail screen, and offers a message button guarded by
 * login and profile checks on MainFragment.userInfoDTO.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.BaiDuMapActivity;
import com.tellefen.xu.jumai.activitys.HomeSecondActivity;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.activitys.SplashActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.adapters.CommonAdapter;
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
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.ViewHolder;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.tools.refreshlayout.BGARefreshLayout;
import com.tellefen.xu.jumai.tools.refreshlayout.BGAStickinessRefreshViewHolder;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.GetCodeDialog;
import com.tellefen.xu.jumai.views.ImageDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.MessageDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    private String TAG = "HomeFragment";
    /**
     * Screen width and height from Screen, written in onCreateView; being static, rows and
     * onResume read the values measured by the latest instance.
     */
    public static int width;
    public static int height;
    /**
     * Current address filter, held statically so it outlives this instance; setData sends its id,
     * or "0" when the object or its id is absent. Written in onCreateView and by the address
     * popup.
     */
    public static AddressDTO_2 addressDTO_2;
    /**
     * Current industry filter, kept and sent the same way as addressDTO_2.
     */
    public static IndustryDTO industryDTO;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private CommonAdapter<HomeUserDTO> mAdapter;
    private TextView main_home_location_tv;
    private TextView main_home_filter_tv;
    private LinearLayout main_home_title;
    /**
     * Type codes passed from onBaseClick through getAddressBusData to showPopWindow to choose
     * which cached list the popup shows.
     */
    private final int ADDRESS = 1;
    private final int BUSSINESS = 2;
    private GetCodeDialog getCodeDialog;
    private ImageView main_home_select_iv;


    /**
     * Rows backing the adapter; onItemClick indexes it by position, so every replacement must be
     * handed to the adapter, which setmAdapter does.
     */
    private ArrayList<HomeUserDTO> arrayList = new ArrayList<>();
    private LinearLayout main_home_select_ll;
    private EditText main_home_select_et;
    /**
     * Latest search text, reused by pull refresh and load more so they keep the current search.
     */
    private String keyWord = "";
    /**
     * Page sent with the next request, starting at 1; oldpage holds the value to roll back to when
     * a request fails or returns no rows.
     */
    private int page = 1;
    private int oldpage;
    /**
     * Load-more guard: cleared when a load-more request starts and set again on every response,
     * error, cancel or no-network exit, so only one load-more runs at a time.
     */
    private boolean isLondMore = true;
    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read from it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be set before init looks up views, and width must be measured before the
        // padding below uses it; with a width of 720 the padding is 18 on each side.
        setFragmentContentView(R.layout.fragment_home);
        width = Screen.getWidth(getFragment());
        height = Screen.getHeight(getFragment());
        init();
        setListent();
        main_home_select_et.setPadding(width / 40, width / 40, width / 40, width / 40);
        // TextTools.isNull is used throughout as a has-value test: its true branch is the one that
        // reads the value. Here the first cached address becomes the default filter, overwriting
        // any selection kept in the static addressDTO_2; with no cached entries the label shows 全部
        // and the static selection is left untouched.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            if (SplashActivity.addressDTOs.size() > 0) {
                if (HomeFragment.addressDTO_2 == null) {
                    HomeFragment.addressDTO_2 = new AddressDTO_2();
                }
                HomeFragment.addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                HomeFragment.addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                main_home_location_tv.setText(addressDTO_2.getName());
            } else {
                main_home_location_tv.setText("全部");
            }
        } else {
            main_home_location_tv.setText("全部");
        }
        // Same defaulting for the industry filter, taken from the first cached industry.
        if (TextTools.isNull(SplashActivity.industryDTOs)) {
            if (SplashActivity.industryDTOs.size() > 0) {
                if (industryDTO == null) {
                    industryDTO = new IndustryDTO();
                }
                industryDTO.setId(SplashActivity.industryDTOs.get(0).getId());
                industryDTO.setName(SplashActivity.industryDTOs.get(0).getName());
                main_home_filter_tv.setText(industryDTO.getName());
            } else {
                main_home_filter_tv.setText("全部");
            }
        } else {
            main_home_filter_tv.setText("全部");
        }
        // The fragment serves as both refresh delegate and row click listener; the first load uses
        // type 0 so the loading dialog shows.
        mRefreshLayout.setDelegate(this);
        mDataLv.setOnItemClickListener(this);
        mRefreshLayout.setRefreshViewHolder(new BGAStickinessRefreshViewHolder(getFragment(), true));
        mRefreshLayout.setCustomHeaderView(getCustomHeaderView(getFragment()), true);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        setData(keyWord, 0);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds fields to views of fragment_home; must run before setListent and before any setData,
     * since both use these fields.
     */
    void init() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.main_home_select_bgrl);
        mDataLv = (ListView) findViewById(R.id.main_home_select_lv);
        main_home_title = (LinearLayout) findViewById(R.id.main_home_title);
        main_home_location_tv = (TextView) findViewById(R.id.main_home_location_tv);
        main_home_filter_tv = (TextView) findViewById(R.id.main_home_filter_tv);
        main_home_select_ll = (LinearLayout) findViewById(R.id.main_home_select_ll);
        main_home_select_et = (EditText) findViewById(R.id.main_home_select_et);
        main_home_select_iv = (ImageView) findViewById(R.id.main_home_select_iv);
    }

    /**
     * Routes the three clickable views through setOnClick to onBaseClick and attaches two search
     * triggers to the edit text.
     */
    void setListent() {
        setOnClick(main_home_location_tv);
        setOnClick(main_home_filter_tv);
        setOnClick(main_home_select_iv);
        main_home_select_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves non-empty text restarts at page 1 and searches with type
                // 3; clearing the field does not reload, so earlier results stay until another
                // trigger fires.
                keyWord = main_home_select_et.getText().toString();
                if(!TextTools.isNull(keyWord)){
                    page = 1;
                    setData(keyWord, 3);
                }
            }
        });
        main_home_select_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Any of these four IME actions hides the keyboard and searches with the current
                // text, even when it is empty, which reloads without a keyword; returning true
                // consumes the action, and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    page = 1;
                    keyWord = main_home_select_et.getText().toString();
                    setData(keyWord, 3);
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        // Location and filter labels open popups through getAddressBusData; the search icon
        // searches like the IME action but leaves the keyboard as it is.
        switch (v.getId()) {
            case R.id.main_home_location_tv:
                getAddressBusData(v, ADDRESS);
                break;
            case R.id.main_home_filter_tv:
                getAddressBusData(v, BUSSINESS);
                break;
            case R.id.main_home_select_iv:
                page = 1;
                keyWord = main_home_select_et.getText().toString();
                setData(keyWord, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Types 0, 1 and 3 replace arrayList with the response list, cast to ArrayList; type 2 appends
     * the next page; other types leave list and adapter untouched. Example: with 20 rows shown, a
     * load-more returning 20 gives 40, while a refresh returning 20 gives 20.
     */
    void setAdapterData(List<HomeUserDTO> userInfoListDTOs, int state) {
        switch (state) {
            case 0:
                arrayList = (ArrayList<HomeUserDTO>) userInfoListDTOs;
                setmAdapter();
                break;
            case 1:
                arrayList = (ArrayList<HomeUserDTO>) userInfoListDTOs;
                setmAdapter();
                break;
            case 2:
                arrayList.addAll(userInfoListDTOs);
                setmAdapter();
                break;
            case 3:
                arrayList = (ArrayList<HomeUserDTO>) userInfoListDTOs;
                setmAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * Ends the indicator that matches the request: 1 for pull refresh, 2 for load more. Types 0
     * and 3 are not started from the refresh layout callbacks, so there is nothing to end.
     */
    private void setSucceed(int type) {
        switch (type) {
            case 1:
                mRefreshLayout.endRefreshing();
                break;
            case 2:
                mRefreshLayout.endLoadingMore();
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as setSucceed, called on each failure path so the refresh or load-more
     * indicator is ended there too.
     */
    private void setFaile(int type) {
        switch (type) {
            case 1:
                mRefreshLayout.endRefreshing();
                break;
            case 2:
                mRefreshLayout.endLoadingMore();
                break;
            default:
                break;
        }
    }


    /**
     * Creates the adapter on the first call and attaches it to mDataLv; later calls pass the
     * current arrayList and refresh, which is needed because setAdapterData may have replaced the
     * list object.
     */
    private void setmAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<HomeUserDTO>(getFragment(), arrayList, R.layout.item_home_listview) {
                @Override
                public void convert(ViewHolder helper, final HomeUserDTO item, int position) {
                    // The avatar is sized to a sixth of the screen width, 120 for a width of 720.
                    final SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_addfriend_head_iv);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(width / 6, width / 6));
                    // With a head picture URL the xUtils image loader binds it as a circular
                    // image, showing the default head while loading or on failure; without a URL,
                    // or if binding throws, the default is set directly.
                    if (TextTools.isNull(item.getHeadpic())) {
                        try {
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_head_defult)
                                    .setFailureDrawableId(R.mipmap.iv_head_defult)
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
                    // Tapping the avatar opens ImageDialog with the row's head picture URL.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ImageDialog imageDialog = new ImageDialog(getFragment(),R.style.Mydialog,item.getHeadpic());
                            imageDialog.show();
                        }
                    });
                    // Name rule: is_showname "0" shows the nickname; "1", any other value or a
                    // missing flag shows the name. Missing text is set to empty so a reused row
                    // does not keep an earlier item's name.
                    if (TextTools.isNull(item.getIs_showname())) {
                        switch (item.getIs_showname()) {
                            case "0":
                                if (TextTools.isNull(item.getNickname())) {
                                    helper.setText(R.id.item_home_listview_name_tv, item.getNickname());
                                } else {
                                    helper.setText(R.id.item_home_listview_name_tv, "");
                                }
                                break;
                            case "1":
                                if (TextTools.isNull(item.getName())) {
                                    helper.setText(R.id.item_home_listview_name_tv, item.getName());
                                } else {
                                    helper.setText(R.id.item_home_listview_name_tv, "");
                                }
                                break;
                            default:
                                if (TextTools.isNull(item.getName())) {
                                    helper.setText(R.id.item_home_listview_name_tv, item.getName());
                                } else {
                                    helper.setText(R.id.item_home_listview_name_tv, "");
                                }
                                break;
                        }
                    } else {
                        if (TextTools.isNull(item.getName())) {
                            helper.setText(R.id.item_home_listview_name_tv, item.getName());
                        } else {
                            helper.setText(R.id.item_home_listview_name_tv, "");
                        }
                    }

                    // Work and company follow the same show-or-clear rule.
                    if (TextTools.isNull(item.getWork())) {
                        helper.setText(R.id.item_home_listview_work_tv, item.getWork());
                    } else {
                        helper.setText(R.id.item_home_listview_work_tv, "");
                    }
                    if (TextTools.isNull(item.getCompany())) {
                        helper.setText(R.id.item_home_listview_company_tv, item.getCompany());
                    } else {
                        helper.setText(R.id.item_home_listview_company_tv, "");
                    }
                    // Phone and QQ get their last half masked through replaceSubString; an
                    // 11-character value keeps 6 characters and gets 5 stars.
                    helper.setText(R.id.item_home_listview_tel_tv, replaceSubString(item.getUsertel(), item.getUsertel().length() / 2));
                    helper.setText(R.id.item_home_listview_qq_tv, replaceSubString(item.getQq(), item.getQq().length() / 2));
                    helper.setText(R.id.item_home_listview_email_tv, replaceEmail(item.getEmail()));
                    // The address is empty only when both city name and address2 are missing;
                    // otherwise whichever parts exist are joined, city first, with no separator.
                    if (!TextTools.isNull(item.getCityname()) && !TextTools.isNull(item.getAddress2())) {
                        helper.setText(R.id.item_home_listview_address_tv, "");
                    } else {
                        String cityName = "";
                        String address2 = "";
                        if (TextTools.isNull(item.getCityname())) {
                            cityName = item.getCityname();
                        }
                        if (TextTools.isNull(item.getAddress2())) {
                            address2 = item.getAddress2();
                        }
                        helper.setText(R.id.item_home_listview_address_tv, cityName + address2);
                    }
                    // Business text is passed through TextTools.ToDBC before display.
                    if (TextTools.isNull(item.getBusiness())) {
                        helper.setText(R.id.item_home_listview_business_iv, TextTools.ToDBC(item.getBusiness()));
                    } else {
                        helper.setText(R.id.item_home_listview_business_iv, "");
                    }
                    // Every row's message button gets the same background and label; login state
                    // is checked when it is clicked, not when the row is bound.
                    TextView message_iv = (TextView) helper.getView(R.id.item_home_listview_message_tv);
                    message_iv.setBackgroundResource(R.drawable.bg_btn_bule_select);
                    message_iv.setText(getResources().getString(R.string.get_code_str));
                    message_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged in means userInfoDTO, its uid and its intact flag all
                            // present. Intact 1 opens MessageDialog, any other intact value
                            // prompts to complete the profile, and no login prompts to log in.
                            if (TextTools.isNull(MainFragment.userInfoDTO) &&
                                    TextTools.isNull(MainFragment.userInfoDTO.getUid()) &&
                                    TextTools.isNull(MainFragment.userInfoDTO.getIntact())) {
                                if (MainFragment.userInfoDTO.getIntact() == 1) {
                                    messageDialog = new MessageDialog(getFragment(), new DialogInterfaceCallBack() {
                                        @Override
                                        public void setSureCallBack(Object obj) {
                                            // The confirm callback receives the typed text as an
                                            // Object and casts it to String before sending it to
                                            // this row's user.
                                            putMessage(((String) obj),item );
                                        }


                                        @Override
                                        public void setCancleCallBack() {

                                        }
                                    });
                                    messageDialog.show();
                                    messageDialog.setCancleText(getResources().getString(R.string.cancle_str));
                                    messageDialog.setSureText(getResources().getString(R.string.get_code_str));
                                } else {
                                    showAddUserInfo();
                                }
                            } else {
                                showExitDialog();
                            }

                        }
                    });
                    // The map pin is active only when the item and both trimmed coordinates are
                    // present; it then opens BaiDuMapActivity with the whole row, which travels
                    // through the Bundle as Serializable. Otherwise a grey pin gets a no-op
                    // callback, replacing any map callback left on a reused row.
                    if (TextTools.isNull(item) && TextTools.isNull(item.getLatitude().trim()) && TextTools.isNull(item.getLongitude().trim())) {
                        helper.setImageResource(R.id.item_home_listview_address_iv, R.mipmap.btn_item_main_home_location);
                        helper.setOnClick(R.id.item_home_listview_address_iv, new ViewHolder.ViewHolderOnClick() {
                            @Override
                            public void setOnClickCallBack() {
                                Intent intent = new Intent(getFragment(), BaiDuMapActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("homeUserDTO", item);
                                bundle.putString("from", "homeFragment");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    } else {
                        helper.setImageResource(R.id.item_home_listview_address_iv, R.mipmap.btn_item_main_home_location_g);
                        helper.setOnClick(R.id.item_home_listview_address_iv, new ViewHolder.ViewHolderOnClick() {
                            @Override
                            public void setOnClickCallBack() {

                            }
                        });
                    }


                }
            };
            mDataLv.setAdapter(mAdapter);
        } else {
            mAdapter.setmDatas(arrayList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏手机号码
     *
     * @param  str 护隐藏的字符串， n 需要隐藏的尾数
     */
    public String replaceSubString(String str, int n) {
        String substring = "";
        // When str is no longer than n the result stays empty. Otherwise the first length-minus-n
        // characters are kept and n stars follow, so "abcdefg" with n 3 gives "abcd***". With n as
        // half the length, as the row binding passes, only an empty string gives an empty result.
        if (str.length() > n) {
        try {
            substring = str.substring(0, str.length() - n);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < n; i++) {
                stringBuffer = stringBuffer.append("*");
            }
            substring += stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        return substring;
    }

    // 隐藏邮箱
    private String replaceEmail(String email) {
        // Masks the part before the first "@": the first half, rounded down, is kept and as many
        // stars follow, then each later part is rejoined with "@". "abcdef@host" gives
        // "abc***@host", and "abcde@host" gives "ab**@host". A throw inside returns whatever was
        // built so far, empty if split failed.
        String substring = "";
        try {
            String[] split = email.split("@");
            substring = split[0].substring(0, split[0].length() / 2);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < split[0].length() / 2; i++) {
                stringBuffer = stringBuffer.append("*");
            }
            substring +=stringBuffer.toString();
            for (int i = 1; i < split.length; i++) {
                substring += "@" + split[i];
            }
        } catch (Exception e) {

        }
        return substring;
    }


    /**
     * Shows the popup at once when the address list is cached in SplashActivity; only that list is
     * checked, for both types. Otherwise one request fetches both address and industry lists,
     * stores them on SplashActivity, and then shows the popup.
     */
    private void getAddressBusData(final View view, final int type) {
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            showPopWindow(view, type);
        } else {
            if (NetWrokCheck.isCheck(getFragment())) {
                RequestParams requestParams = new RequestParams("http://api.sample-host.example/api5.php/User/get_addresbus.html");
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                    @Override
                    public void callSuccessBack(String json) {
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<AddressBussDTO> jsonOneObjectDTO = JsonUtils.getAddressBussDTO(json);
                            if (TextTools.isNull(jsonOneObjectDTO)) {
                                // Non-200 codes and an empty body are dropped without a message;
                                // only a body that parses to nothing shows a toast.
                                if (jsonOneObjectDTO.getCode() == 200) {
                                    SplashActivity.addressDTOs = jsonOneObjectDTO.getResult().getAddress();
                                    SplashActivity.industryDTOs = jsonOneObjectDTO.getResult().getBus();
                                    // The response arrives asynchronously, so the popup is shown
                                    // only if the host has not started finishing meanwhile.
                                    if (!getContext().isFinishing()) showPopWindow(view, type);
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
     * Fills the popup from the cached list for the type and shows it below-left of the tapped
     * view; with no cached list for that type nothing appears. A pick stores id and name in the
     * static filter, updates the label, and reloads from page 1 with type 0 and the current text.
     */
    private void showPopWindow(View view, int type) {
        PopupWindowListView popupWindowListView = new PopupWindowListView(getFragment());
        switch (type) {
            case ADDRESS:
                if (TextTools.isNull(SplashActivity.addressDTOs)) {
                    for (AddressDTO addressDTO : SplashActivity.addressDTOs) {
                        popupWindowListView.addAction(new PopupItem(addressDTO));
                    }
                    popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String item, int position, String id) {
                            if (HomeFragment.addressDTO_2 == null) {
                                HomeFragment.addressDTO_2 = new AddressDTO_2();
                            }
                            HomeFragment.addressDTO_2.setId(id);
                            HomeFragment.addressDTO_2.setName(item);
                            main_home_location_tv.setText(item);
                            page = 1;
                            keyWord = main_home_select_et.getText().toString();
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
                    // This loop variable shadows the static industryDTO; the listener below writes
                    // the field through the class name.
                    for (IndustryDTO industryDTO : SplashActivity.industryDTOs) {
                        popupWindowListView.addAction(new PopupItem(industryDTO));
                    }
                    popupWindowListView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String item, int position, String id) {
                            if (HomeFragment.industryDTO == null) {
                                HomeFragment.industryDTO = new IndustryDTO();
                            }
                            HomeFragment.industryDTO.setId(id);
                            HomeFragment.industryDTO.setName(item);
                            main_home_filter_tv.setText(item);
                            page = 1;
                            keyWord = main_home_select_et.getText().toString();
                            setData(keyWord, 0);
                        }

                        @Override
                        public void onItemClick(String title) {

                        }
                    });
                    popupWindowListView.showPopDownLeft(view);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds and posts the user-list request and routes its outcome. For every type but 2 it saves
     * page into oldpage first; load more has already saved it before incrementing, so saving here
     * would make the rollback target the new page.
     */
    void setData(String keyword, final int type) {
        if (type != 2) {
            oldpage = page;
        }
        if (NetWrokCheck.isCheck(getFragment())) {
            switch (type) {
                case 0:
                    // Only type 0 shows the blocking loading dialog; other types rely on the
                    // refresh indicators or show nothing.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getFragment());
                    }
                    loadingDialog.show();
                    loadingDialog.setText("请稍候...");
                    break;
                default:
                    break;
            }
            RequestParams requestParams = new RequestParams("https://api.sample-host.example/api5.php/Index/get_userlist.html");
            // A missing filter object or id is sent as "0".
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
            // Credentials are added only when MainFragment.userInfoDTO is present, so the list
            // also loads without login.
            if (TextTools.isNull(MainFragment.userInfoDTO)) {
                requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            }
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    // Every response path dismisses the dialog if it was ever created and re-arms
                    // isLondMore, whatever type started the request.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isLondMore = true;
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                setSucceed(type);
                                setAdapterData(jsonOneListObjectDTO.getResult(), type);
                                // An empty page rolls page back, so the next load more asks for
                                // the same page again. Example: page 3 shown, load more sets page
                                // 4, no rows return, page goes back to 3 and a toast marks the
                                // end. For other types the list has already been replaced by the
                                // empty result.
                                if (jsonOneListObjectDTO.getResult().size() <= 0) {
                                    page = oldpage;
                                    if (type == 2) {
                                        ShowToast.showToast(getFragment(), "已经到底了");
                                    }
                                }
                            } else {
                                // A non-200 code shows the server's message, rolls page back and
                                // ends the indicator; the list keeps its rows.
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
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    page = oldpage;
                    isLondMore = true;
                    ShowToast.showToast(getFragment(), "连接服务器失败");
                    setFaile(type);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            // Without network no request is sent; page rolls back and the load-more guard re-arms
            // before returning, which lets onBGARefreshLayoutBeginLoadingMore return false in that
            // case.
            page = oldpage;
            isLondMore = true;
            ShowToast.showToast(getFragment(), "当前网络不可用，请检查网络");
            setFaile(type);
        }
    }

    /**
     * Posts the typed text as a message from the logged-in user (uid, pwd) to the row's user id
     * (touid). It reads MainFragment.userInfoDTO with no check, so callers must verify login
     * first, as the message button does.
     */
    private void putMessage(String str, final HomeUserDTO item) {
        if (NetWrokCheck.isCheck(getFragment())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getFragment());
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://api.sample-host.example/api5.php/Index/get_add_friend.html");
            requestParams.addBodyParameter("touid", item.getId());
            requestParams.addBodyParameter("uid", MainFragment.userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", MainFragment.userInfoDTO.getPwd());
            requestParams.addBodyParameter("content", str);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Any parsed response shows its msg whatever its code; only a body that parses
                    // to nothing shows the failure toast.
                    if(TextTools.isNull(json)){
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        if(TextTools.isNull(jsonOneObjectDTO)){
                            ShowToast.showToast(getFragment(),jsonOneObjectDTO.getMsg());
                        }else{
                            ShowToast.showToast(getFragment(),"发送失败，请重试");
                        }
                    }else{
                        ShowToast.showToast(getFragment(),"服务器返回为空");
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(),"连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(getFragment(),"连接服务器失败");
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
     * Runs on each resume, sizing the list from the screen height minus twice the status bar
     * height and fixed offsets, with a different last offset for heights of exactly 854, 800 or
     * 960. Height 854 with status bar 25 gives 854 − 50 − 92 − 60 − 28 = 624; height 1280 with
     * status bar 50 gives 1280 − 100 − 92 − 60 − 88 = 940. The cast requires mDataLv to sit in a
     * LinearLayout.
     */
    @Override
    public void onResume() {
        super.onResume();
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mDataLv.getLayoutParams();
        if (height == 854) {
            p.height = height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 28;
        } else if (height == 800) {
            p.height = height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 28;
        } else if (height == 960) {
            p.height = height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 24;
        } else {
            p.height = height - Screen.getStatusBarHeight(getFragment()) * 2 - 92 - 60 - 88;
        }
        p.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mDataLv.setLayoutParams(p);
    }

    /**
     * Asks the user to log in; confirming starts LoginActivity and cancelling does nothing. Title
     * and button text are set after show().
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
     * Shown when the intact flag is not 1; confirming opens UserInfoActivity so the profile can be
     * completed.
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
        exitDialog.setTitleText("您的资料未完善，无法交换名片。您可以前往 '我—>个人资料'" +
                " 完善信息。");
        exitDialog.setTitleTextSize(14);
        exitDialog.setRightText("去完善");
    }

    // 下拉刷新回调
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Pull refresh always restarts at page 1 with the current keyword, using type 1 so the
        // result replaces the list and ends the refresh indicator.
        page = 1;
        oldpage = page;
        setData(keyWord, 1);
    }

    // 上拉加载更多回调
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Starts a load only when none is in flight: saves the current page for rollback, advances
        // it and requests with type 2. The return value is true while a load is in flight, whether
        // started now or earlier, and false only when setData reset the guard before returning, as
        // its no-network branch does.
        if (isLondMore) {
            isLondMore = false;
            oldpage = page;
            page += 1;
            setData(keyWord, 2);
        }

        return !isLondMore;
    }

    // listview每个item的点击回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen for the tapped row, passing its id, its url and a "homeFragment"
        // origin marker. Position indexes arrayList directly, relying on arrayList and the adapter
        // showing the same rows, which setmAdapter keeps by handing each new list over.
        Intent intent = new Intent(getFragment(), HomeSecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", arrayList.get(position).getId());
        bundle.putString("from", "homeFragment");
        bundle.putString("userInfoUrl", arrayList.get(position).getUrl());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Static and reads only the given context, so it needs no fragment state; onCreateView
     * installs the result as the refresh layout's custom header.
     */
    public static View getCustomHeaderView(Context context) {
        View headerView = View.inflate(context, R.layout.view_custom_header, null);
        return headerView;
    }
}
