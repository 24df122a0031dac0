/*
 * Renders the signed-in user's profile page as a business card and routes taps on its rows to
 * other screens. The page shows the avatar, name, level badge, card fields, a profile-completeness
 * label and a card background. The fragment keeps one UserInfoDTO in userInfoDTO. It is loaded
 * from SaveTools when the view is created and on each resume, and it is replaced by the user_info
 * network callback. setMineText copies that object onto the views that init looked up, and
 * onBaseClick reads it to pick the authentication screen and the share avatar. Card sharing first
 * tries the cached CardShareDTO and falls back to a card_share request. The static isChannle flag
 * makes onResume evict the avatar from Fresco's caches, re-render and fetch fresh data.
 */
package com.tellefen.xu.jumai.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AuthenticationOneActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationResultActivity;
import com.tellefen.xu.jumai.activitys.BGChanngeActivity;
import com.tellefen.xu.jumai.activitys.BusinessActivity;
import com.tellefen.xu.jumai.activitys.InvitationActivity;
import com.tellefen.xu.jumai.activitys.MyJoinActivity;
import com.tellefen.xu.jumai.activitys.MyPutActivity;
import com.tellefen.xu.jumai.activitys.ProductActivity;
import com.tellefen.xu.jumai.activitys.SettingActivity;
import com.tellefen.xu.jumai.activitys.ShareWebActivity;
import com.tellefen.xu.jumai.activitys.UserInfoActivity;
import com.tellefen.xu.jumai.base.BaseFragment;
import com.tellefen.xu.jumai.bean.CardShareDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.BitmapByte;
import com.tellefen.xu.jumai.tools.BitmapUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SDTool;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Share;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MineFragment extends BaseFragment {
    /**
     * Bundle keys used by newInstance; onCreate reads neither key back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = "MineFragment";
    private RelativeLayout mine_my_rl;  // 我的资料
    private RelativeLayout mine_product_rl;  // 产品信息
    private RelativeLayout mine_business_rl;  // 企业信息
    private RelativeLayout mine_myjoin_rl;  // 我报名的
    private RelativeLayout mine_myput_rl;  // 我发布的
    private RelativeLayout mine_myorder_rl;  // 个人订单
    private RelativeLayout mine_setting_rl;  // 设置
    private SimpleDraweeView main_mine_head_iv;
    private TextView main_mine_name_tv;
    private TextView main_mine_grade_tv;
    private RelativeLayout mine_my_add_friend_rl;  // 我的好友
    private RelativeLayout mine_invite_rl;  //分享界面
    private TextView mine_share_card;
    private LinearLayout main_mine_card_bg_ll;  // 名片皮肤

    private TextView main_mine_company_tv;  // 公司名称
    private TextView main_mine_tel_tv;  // 电话
    private TextView main_mine_qq_tv;  // qq号
    private TextView main_mine_email_tv;  // 邮箱
    private TextView main_mine_address_tv;  // 地址
    private TextView main_mine_business_tv;  // 业务标签
    private ImageView main_mine_level_iv;  // 等级图片

    private ImageView mine_channel_bg_iv;  // 渠道商背景图片

    private TextView mine_degree_tv;  // 个人资料完善度
    private TextView mine_product_c_tv;  // 产品信息
    private TextView mine_bussine_c_tv;  // 企业信息

    private LoadingDialog loadingDialog;

    private RelativeLayout mine_authentication_rl;  // 实名认证

    /**
     * Profile shown by the page, read by setMineText, onBaseClick and getShareUrl. getUserInfo
     * overwrites it from storage, and getHttpUserInfo overwrites it with the server result.
     */
    private UserInfoDTO userInfoDTO;

    /**
     * Public static flag, read once per onResume. When it is true, the avatar cache is evicted and
     * the profile is re-rendered and refetched, then the flag is reset to false so this happens
     * only once per time it is set.
     */
    public static boolean isChannle = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        // Stores both strings as arguments under param1 and param2, which survive fragment
        // re-creation, before returning the new instance.
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Order matters here: the content layout must be set before init looks up views. userInfoDTO
     * must be loaded and the BGPicture folder created before setMineText reads them. Listeners are
     * attached last, once every view field is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setFragmentContentView(R.layout.fragment_mine);
        // Loads the stored profile into userInfoDTO so setMineText below has data to render.
        getUserInfo();
        // Creates the external BGPicture directory that setMineText scans for a local card
        // background image.
        fileCreate();
        init();
        setMineText();
        setListent();
        // Returns whatever BaseFragment.onCreateView yields after setFragmentContentView supplied
        // the layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds every view field from the layout. It must run before setMineText or setListent, which
     * use these fields.
     */
    void init() {
        main_mine_card_bg_ll = (LinearLayout) findViewById(R.id.main_mine_card_bg_ll);
        mine_my_rl = (RelativeLayout) findViewById(R.id.mine_my_rl);
        mine_product_rl = (RelativeLayout) findViewById(R.id.mine_product_rl);
        mine_business_rl = (RelativeLayout) findViewById(R.id.mine_business_rl);
        mine_myjoin_rl = (RelativeLayout) findViewById(R.id.mine_myjoin_rl);
        mine_myput_rl = (RelativeLayout) findViewById(R.id.mine_myput_rl);
        mine_myorder_rl = (RelativeLayout) findViewById(R.id.mine_myorder_rl);
        mine_setting_rl = (RelativeLayout) findViewById(R.id.mine_setting_rl);
        main_mine_head_iv = (SimpleDraweeView) findViewById(R.id.main_mine_head_iv);
        main_mine_name_tv = (TextView) findViewById(R.id.main_mine_name_tv);
        main_mine_grade_tv = (TextView) findViewById(R.id.main_mine_grade_tv);
        mine_my_add_friend_rl = (RelativeLayout) findViewById(R.id.mine_my_add_friend_rl);
        mine_invite_rl = (RelativeLayout) findViewById(R.id.mine_invite_rl);
        mine_share_card = (TextView) findViewById(R.id.mine_share_card);
        // Makes the avatar a square one fifth of MainFragment.width on each side, for example 216
        // by 216 when the width is 1080.
        main_mine_head_iv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width / 5, MainFragment.width / 5));
        mine_channel_bg_iv = (ImageView) findViewById(R.id.mine_channel_bg_iv);
        //名片信息
        main_mine_company_tv = (TextView) findViewById(R.id.main_mine_company_tv);
        main_mine_tel_tv = (TextView) findViewById(R.id.main_mine_tel_tv);
        main_mine_qq_tv = (TextView) findViewById(R.id.main_mine_qq_tv);
        main_mine_email_tv = (TextView) findViewById(R.id.main_mine_email_tv);
        main_mine_address_tv = (TextView) findViewById(R.id.main_mine_address_tv);
        main_mine_business_tv = (TextView) findViewById(R.id.main_mine_business_tv);
        main_mine_level_iv = (ImageView) findViewById(R.id.main_mine_level_iv);

        mine_degree_tv = (TextView) findViewById(R.id.mine_degree_tv);
        mine_product_c_tv = (TextView) findViewById(R.id.mine_product_c_tv);
        mine_bussine_c_tv = (TextView) findViewById(R.id.mine_bussine_c_tv);

        mine_authentication_rl = (RelativeLayout) findViewById(R.id.mine_authentication_rl);
    }

    /**
     * Registers each card row and header view with BaseFragment.setOnClick; taps on them are
     * handled by id in onBaseClick.
     */
    void setListent() {
        setOnClick(mine_my_rl);
        setOnClick(mine_product_rl);
        setOnClick(mine_business_rl);
        setOnClick(mine_myjoin_rl);
        setOnClick(mine_myput_rl);
        setOnClick(mine_myorder_rl);
        setOnClick(mine_setting_rl);
        setOnClick(main_mine_head_iv);
        setOnClick(main_mine_name_tv);
        setOnClick(main_mine_grade_tv);
        setOnClick(mine_my_add_friend_rl);
        setOnClick(mine_invite_rl);
        setOnClick(mine_share_card);
        setOnClick(mine_channel_bg_iv);
        setOnClick(mine_authentication_rl);
    }

    /**
     * Copies userInfoDTO onto the header and card views, then picks a card background. It is
     * called from onResume when isChannle is set and again after the server returns a newer
     * profile. Each text field takes the DTO value in the branch where TextTools.isNull returns
     * true and is set to an empty string otherwise, so re-running it also clears fields that
     * became empty.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void setMineText() {
        // The whole render, including the card background, runs only when both TextTools.isNull
        // checks on the DTO and its uid return true.
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
            if (TextTools.isNull(userInfoDTO.getHeadpic())) {
                try {
                    // The xUtils image options show the default head while loading and on failure,
                    // crop the avatar to a circle, use the memory cache and skip GIF decoding. If
                    // bind throws, the catch sets the default head directly.
                    ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult).setFailureDrawableId(R.mipmap.iv_head_defult).setUseMemCache(true).setCircular(true).setIgnoreGif(true).build();
                    x.image().bind(main_mine_head_iv, userInfoDTO.getHeadpic(), options);
                    LogUtils.i("@@@@@@@@@@@@@@@@@@@@   Mine>>>>>userInfoDTO:" + userInfoDTO.getHeadpic());
                } catch (Exception e) {
                    main_mine_head_iv.setImageResource(R.mipmap.iv_head_defult);
                }
            } else {
                // Any other headpic result shows the bundled default head image.
                main_mine_head_iv.setImageResource(R.mipmap.iv_head_defult);
            }
            // Sets the name, then maps the level string to a badge. "0" hides the badge view, V
            // and V1 to V5 show it with the matching mipmap, and any other string keeps the
            // current visibility but clears the image with resource 0.
            if (TextTools.isNull(userInfoDTO.getName())) {
                main_mine_name_tv.setText(userInfoDTO.getName());
                if (TextTools.isNull(userInfoDTO.getLevel())) {
                    // String switch: a null level would throw here, so it is only reached after
                    // the level check above.
                    switch (userInfoDTO.getLevel()) {
                        // Level "0" hides the badge as well as clearing it, unlike the default
                        // case, which only clears the image.
                        case "0":
                            if (main_mine_level_iv.getVisibility() == View.VISIBLE) {
                                main_mine_level_iv.setVisibility(View.GONE);
                            }
                            main_mine_level_iv.setImageResource(0);
                            break;
                        case "V":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v);
                            break;
                        case "V1":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v1);
                            break;
                        case "V2":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v2);
                            break;
                        case "V3":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v3);
                            break;
                        case "V4":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v4);
                            break;
                        case "V5":
                            if (main_mine_level_iv.getVisibility() == View.GONE) {
                                main_mine_level_iv.setVisibility(View.VISIBLE);
                            }
                            main_mine_level_iv.setImageResource(R.mipmap.v5);
                            break;
                        default:
                            main_mine_level_iv.setImageResource(0);
                            break;
                    }
                } else {
                    main_mine_level_iv.setImageResource(0);
                }

            } else {
                // Same name and level mapping as the branch above. The name field is cleared with
                // an empty string when the name check fails.
                if (TextTools.isNull(userInfoDTO.getName())) {
                    main_mine_name_tv.setText(userInfoDTO.getName());
                    if (TextTools.isNull(userInfoDTO.getLevel())) {
                        switch (userInfoDTO.getLevel()) {
                            case "0":
                                if (main_mine_level_iv.getVisibility() == View.VISIBLE) {
                                    main_mine_level_iv.setVisibility(View.GONE);
                                }
                                main_mine_level_iv.setImageResource(0);
                                break;
                            case "V":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v);
                                break;
                            case "V1":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v1);
                                break;
                            case "V2":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v2);
                                break;
                            case "V3":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v3);
                                break;
                            case "V4":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v4);
                                break;
                            case "V5":
                                if (main_mine_level_iv.getVisibility() == View.GONE) {
                                    main_mine_level_iv.setVisibility(View.VISIBLE);
                                }
                                main_mine_level_iv.setImageResource(R.mipmap.v5);
                                break;
                            default:
                                main_mine_level_iv.setImageResource(0);
                                break;
                        }
                    } else {
                        main_mine_level_iv.setImageResource(0);
                    }
                } else {
                    main_mine_name_tv.setText("");
                }
            }

            // Work, company, phone, QQ, email and business tag each follow the same rule: the DTO
            // value, or an empty string.
            if (TextTools.isNull(userInfoDTO.getWork())) {
                main_mine_grade_tv.setText(userInfoDTO.getWork());
            } else {
                main_mine_grade_tv.setText("");
            }

            if (TextTools.isNull(userInfoDTO.getCompany())) {
                main_mine_company_tv.setText(userInfoDTO.getCompany());
            } else {
                main_mine_company_tv.setText("");
            }

            if (TextTools.isNull(userInfoDTO.getUsertel())) {
                main_mine_tel_tv.setText(userInfoDTO.getUsertel());
            } else {
                main_mine_tel_tv.setText("");
            }

            if (TextTools.isNull(userInfoDTO.getQq())) {
                main_mine_qq_tv.setText(userInfoDTO.getQq());
            } else {
                main_mine_qq_tv.setText("");
            }

            if (TextTools.isNull(userInfoDTO.getEmail())) {
                main_mine_email_tv.setText(userInfoDTO.getEmail());
            } else {
                main_mine_email_tv.setText("");
            }

            // The address line joins the name of the address object with the free-text address2.
            // For example "Shanghai" and "Room 5" become "ShanghaiRoom 5". When either part fails
            // its check, the line shows only the other part, and it is empty when both fail.
            if (TextTools.isNull(userInfoDTO.getAddress())) {
                if (TextTools.isNull(userInfoDTO.getAddress2())) {
                    main_mine_address_tv.setText(userInfoDTO.getAddress().getName() + userInfoDTO.getAddress2());
                } else {
                    main_mine_address_tv.setText(userInfoDTO.getAddress().getName());
                }
            } else {
                if (TextTools.isNull(userInfoDTO.getAddress2())) {
                    main_mine_address_tv.setText(userInfoDTO.getAddress2());
                } else {
                    main_mine_address_tv.setText("");
                }
            }

            if (TextTools.isNull(userInfoDTO.getBusiness())) {
                main_mine_business_tv.setText(userInfoDTO.getBusiness());
            } else {
                main_mine_business_tv.setText("");
            }

            // The degree string must parse as a percent for the label to appear; any parse error
            // clears the label through the catch below.
            if (TextTools.isNull(userInfoDTO.getDegree())) {
                // A percent NumberFormat parses "75%" as 0.75. A string without a percent sign
                // throws ParseException.
                NumberFormat nf = NumberFormat.getPercentInstance();
                try {
                    double degree = nf.parse(userInfoDTO.getDegree()).doubleValue();
                    // The label is the five-character prefix 资料完善度 followed by the raw degree
                    // string, for example 资料完善度75%.
                    SpannableString span = new SpannableString("资料完善度" + userInfoDTO.getDegree());
                    // AbsoluteSizeSpan values are in pixels. Characters 0 to 5 cover exactly the
                    // five-character prefix at 22, and the degree text from index 5 to the end is
                    // drawn at 26.
                    span.setSpan(new AbsoluteSizeSpan(22), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(26), 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mine_degree_tv.setText(span);
                    // The colour is blue above 0.6 and red otherwise. "75%" gives 0.75, which is
                    // blue, while "60%" gives exactly 0.6, which is red because the comparison is
                    // strict.
                    if (degree > 0.6) {
                        mine_degree_tv.setTextColor(getResources().getColor(R.color.blue_78));
                    } else {
                        mine_degree_tv.setTextColor(getResources().getColor(R.color.red_ff));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparseable degree clears the label instead of showing raw text.
                    mine_degree_tv.setText(Html.fromHtml(""));
                }

            } else {
                mine_degree_tv.setText(Html.fromHtml(""));
            }


            // A custom card background is used only when both cardtpl and cardtpl_path pass their
            // checks; otherwise the bundled default title background is used.
            if (TextTools.isNull(userInfoDTO.getCardtpl()) && TextTools.isNull(userInfoDTO.getCardtpl_path())) {
                boolean found = false;
                if (SDTool.isHaveSD()) {
                    // Lists the BGPicture folder that fileCreate made. The folder is scanned only
                    // when SDTool reports storage.
                    List<String> pathList = SDTool.getPathFromSD(Environment.getExternalStorageDirectory() + "/JuMai/BGPicture");
                    String name;
                    for (String path : pathList) {
                        name = path;
                        // Strips the folder prefix so the bare file name can be compared with the
                        // template id.
                        String mName = name.replace(Environment.getExternalStorageDirectory() + "/JuMai/BGPicture/", "");
                        // A file counts as the template when it is named after cardtpl plus .png,
                        // for example cardtpl 12 matches 12.png.
                        if (mName.equals(userInfoDTO.getCardtpl() + ".png")) {
                            // Decodes the local file scaled to the card size of MainFragment.width
                            // by width times 46 over 75, for example 750 by 460, and sets it as
                            // the card background.
                            main_mine_card_bg_ll.setBackground(BitmapUtil.bitmapToDrawble(BitmapByte.decodeBitmap(BitmapUtil.GetBitmap(name), MainFragment.width, MainFragment.width * 46 / 75), getFragment()));
                            found = true;
                        }
                    }
                }
                // When no local file matched or no storage was present, the background is
                // downloaded from cardtpl_path instead.
                if (!found) {
                    // Progressive rendering lets Fresco hand over partial JPEG scans before the
                    // full image arrives.
                    ImageRequest imageRequest =
                            ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(userInfoDTO.getCardtpl_path()))
                                    .setProgressiveRenderingEnabled(true)
                                    .build();// Image Request
                    // fetchDecodedImage returns a data source whose decoded bitmap is delivered to
                    // the subscriber below.
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>>
                            dataSource = imagePipeline.fetchDecodedImage(imageRequest, getFragment());
                    // The subscriber runs on UiThreadImmediateExecutorService, so setBackground in
                    // onNewResultImpl happens on the UI thread. A failed fetch does nothing and
                    // leaves the current background in place.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            main_mine_card_bg_ll.setBackground(BitmapUtil.bitmapToDrawble(bitmap, getFragment()));
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {

                        }
                    }, UiThreadImmediateExecutorService.getInstance());
                }
            } else {
                // Default background when the user has no usable card template.
                main_mine_card_bg_ll.setBackgroundResource(R.mipmap.bg_main_mine_title);
            }

        }
    }

    /**
     * 普通点击
     *
     * @param v
     */
    @Override
    public void onBaseClick(View v) {
        // Runs the base handler first, then either starts an activity chosen from the tapped
        // view's id or, for the share card, shares directly. Ids with no case, such as
        // mine_myorder_rl, leave intentClass null and start nothing.
        super.onBaseClick(v);
        Intent intent;
        Class intentClass = null;
        switch (v.getId()) {
            case R.id.mine_my_rl:  // 个人资料
                intentClass = UserInfoActivity.class;
                break;
            case R.id.mine_product_rl:  // 产品资料
                intentClass = ProductActivity.class;
                break;
            case R.id.mine_business_rl:  // 企业资料
                intentClass = BusinessActivity.class;
                break;
            case R.id.mine_myjoin_rl:  // 我报名的
                intentClass = MyJoinActivity.class;
                break;
            case R.id.mine_myput_rl:  // 我发布的
                intentClass = MyPutActivity.class;
                break;
            case R.id.mine_setting_rl:  // 设置
                intentClass = SettingActivity.class;
                break;
            case R.id.main_mine_head_iv:
                intentClass = UserInfoActivity.class;
                break;
            case R.id.main_mine_name_tv:
                intentClass = UserInfoActivity.class;
                break;
            case R.id.main_mine_grade_tv:
                intentClass = UserInfoActivity.class;
                break;
            case R.id.mine_my_add_friend_rl: // 我的好友
                intentClass = InvitationActivity.class;
                break;
            case R.id.mine_invite_rl: // 邀请
                intentClass = ShareWebActivity.class;
                break;
            case R.id.mine_share_card:  // 立即分享名片
                // Reuses the cached share data only when title, desc and a non-empty share_url are
                // all present; anything else triggers a fresh request through getShareUrl.
                CardShareDTO cardShareDTO = SaveTools.getCardShare(getFragment());
                if (cardShareDTO != null && cardShareDTO.getTitle() != null && cardShareDTO.getDesc() != null && cardShareDTO.getShare_url() != null && !"".equals(cardShareDTO.getShare_url())) {
                    // The share link gets ?isshare=1 appended, and the user's head picture is
                    // passed as the share image.
                    Share.showShare(getFragment(), cardShareDTO.getTitle(), cardShareDTO.getDesc(), cardShareDTO.getShare_url() + "?isshare=1", userInfoDTO.getHeadpic());
                } else {
                    getShareUrl();
                }
                break;
            case R.id.mine_channel_bg_iv: //渠道商更换背景图
                intentClass = BGChanngeActivity.class;
                break;
            case R.id.mine_authentication_rl:  // 认证相关
                // Picks the authentication screen from the victory status: -1, 1 and 2 go to the
                // result screen, and 0 or any other value goes to the first authentication step.
                // If the status check fails, nothing opens.
                if (TextTools.isNull(userInfoDTO.getVictory())) {
                    switch (userInfoDTO.getVictory()) {
                        case -1:  // 审核失败
                            intentClass = AuthenticationResultActivity.class;
                            break;
                        case 0:  // 未审核认证
                            intentClass = AuthenticationOneActivity.class;
                            break;
                        case 1:  // 审核成功
                            intentClass = AuthenticationResultActivity.class;
                            break;
                        case 2:  // 审核中
                            intentClass = AuthenticationResultActivity.class;
                            break;
                        default:
                            intentClass = AuthenticationOneActivity.class;
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Only branches that chose a class start an activity; the share case and unmatched ids
        // leave intentClass null.
        if (null != intentClass) {
            intent = new Intent(getContext(), intentClass);
            startActivity(intent);
        }
    }

    /**
     * Reloads the stored profile on every resume, so changes saved by other screens reach the hint
     * labels. The hint labels under the product and business rows stay visible unless the matching
     * flag equals 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        if (TextTools.isNull(userInfoDTO)) {
            // The business hint hides only when companyinfo is exactly 1. Any other value, or a
            // failed check, shows it again.
            if (TextTools.isNull(userInfoDTO.getCompanyinfo())) {
                if (userInfoDTO.getCompanyinfo() == 1) {  // 已完善企业信息
                    if (mine_bussine_c_tv.getVisibility() == View.VISIBLE) {
                        mine_bussine_c_tv.setVisibility(View.GONE);
                    }
                } else {
                    if (mine_bussine_c_tv.getVisibility() == View.GONE) {
                        mine_bussine_c_tv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mine_bussine_c_tv.getVisibility() == View.GONE) {
                    mine_bussine_c_tv.setVisibility(View.VISIBLE);
                }
            }

            // The product hint uses the same rule with the product flag.
            if (TextTools.isNull(userInfoDTO.getProduct())) {
                if (userInfoDTO.getProduct() == 1) {  // 已完善产品信息
                    if (mine_product_c_tv.getVisibility() == View.VISIBLE) {
                        mine_product_c_tv.setVisibility(View.GONE);
                    }
                } else {
                    if (mine_product_c_tv.getVisibility() == View.GONE) {
                        mine_product_c_tv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mine_product_c_tv.getVisibility() == View.GONE) {
                    mine_product_c_tv.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs only when isChannle was set. It evicts the avatar URI from both Fresco memory and
        // disk caches so a changed avatar is fetched again, re-renders from storage, requests the
        // server copy, then resets the flag.
        if (isChannle) {
            //清楚头像缓存
            if (TextTools.isNull(userInfoDTO.getHeadpic())) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromMemoryCache(Uri.parse(userInfoDTO.getHeadpic()));
                imagePipeline.evictFromDiskCache(Uri.parse(userInfoDTO.getHeadpic()));
            }
            setMineText();
            getHttpUserInfo();
            isChannle = false;
        }

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Replaces userInfoDTO with whatever SaveTools has stored; the views change only when
        // setMineText runs afterwards.
        userInfoDTO = SaveTools.getUserInfo(getFragment());
    }

    /**
     * 请求接口更新用户信息
     */
    private void getHttpUserInfo() {
        // Posts uid and pwd from the current profile. On a non-empty reply whose code is 0, the
        // result is saved to storage first and then rendered, so the next getUserInfo returns the
        // same data. Cancel, error and finish do nothing and leave the old profile in place.
        RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_userinfo.html");
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (TextTools.isNull(json)) {
                    JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                    if (TextTools.isNull(jsonOneObjectDTO) && jsonOneObjectDTO.getCode() == 0) {
                        SaveTools.setUserInfo(getFragment(), jsonOneObjectDTO.getResult());
                        userInfoDTO = jsonOneObjectDTO.getResult();
                        setMineText();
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
     * Creates the BGPicture folder under external storage, including parent folders through
     * mkdirs, only when storage is mounted; otherwise it does nothing.
     */
    void fileCreate() {
        // 判断是否有SD可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/JuMai/BGPicture");
            if (!file.exists()) {
                file.mkdirs();
            }
        }

    }

    /**
     * 获取分享链接
     */
    void getShareUrl() {
        // Fetches share data for the card when no usable cached copy exists. It needs both profile
        // checks to pass and the network check to succeed; offline it shows a failure toast and
        // sends no request.
        LogUtils.i("@@@@@@   userInfoDTO=null   " + (userInfoDTO == null) + "   uid=null  " + (userInfoDTO == null || userInfoDTO.getUid() == null));
        if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
            if (NetWrokCheck.isCheck(getFragment())) {
                // The loading dialog is created once, reused on later calls, and dismissed in
                // callFinishBack.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getFragment());
                }
                loadingDialog.show();
                loadingDialog.setText("请稍候...");
                // Sends the same uid and pwd pair as the profile request, to the card_share
                // endpoint.
                RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/card_share.html");
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
                LogUtils.i("@@@@@@   uid=" + userInfoDTO.getUid());
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        LogUtils.i("@@@@@@   uid=" + userInfoDTO.getUid() + "   share=" + json);
                        if (TextTools.isNull(json)) {
                            JsonOneObjectDTO<CardShareDTO> jsonOneObjectDTO = JsonUtils.getCardShare(json);
                            // This endpoint counts code 200 as success, unlike code 0 for the
                            // profile request. On success the result is cached through SaveTools
                            // before sharing, so the next tap on the share card can use the cached
                            // copy.
                            if (TextTools.isNull(jsonOneObjectDTO) && jsonOneObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(jsonOneObjectDTO.getResult())) {
                                    // 判断是否为null
                                    //存入缓存文件
                                    SaveTools.setCardShare(getFragment(),jsonOneObjectDTO.getResult());
                                    // 分享链接
                                    Share.showShare(getFragment(), jsonOneObjectDTO.getResult().getTitle(), jsonOneObjectDTO.getResult().getDesc(), jsonOneObjectDTO.getResult().getShare_url()+"?isshare=1", userInfoDTO.getHeadpic());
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
                        // Dismisses the dialog in callFinishBack, so it is closed whether the
                        // request succeeded or not.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
            } else {
                ShowToast.showToast(getFragment(), getResources().getString(R.string.fail_network_str));
            }
        }
    }

}
