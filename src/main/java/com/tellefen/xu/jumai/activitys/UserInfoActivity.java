/*
 * Shows the user's profile fields from the locally saved UserInfoDTO and sends each row to an
 * editor: EditUserInfoActivity for single fields, TagActivity for the two tag lists, and a camera
 * or gallery pick followed by a square crop for the avatar. onCreate shows the saved copy first,
 * then asks the server for fresh data, saves it and redraws. The static isChannel flag makes
 * onResume reload from storage, while tag edits are reloaded in onActivityResult. An avatar is
 * uploaded as an image stream; on success its returned URL is saved, and refresh flags on
 * MineFragment and MainFragment are set.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.JuMaiData;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.fragments.MineFragment;
import com.tellefen.xu.jumai.tools.BitmapByte;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.List;

/**
 * 个人资料：列出用户的各项资料，点击进入对应的编辑界面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * 为true时(资料已修改) onResume 重新读取资料
     */
    public static boolean isChannel = false;

    /**
     * The avatar codes chain: a camera or gallery result starts the crop, and the crop result
     * starts the upload; TAG_REQUEST serves both tag screens.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;/*拍照*/
    private static final int PHOTO_REQUEST_GALLERY = 2;/*从相册中选择*/
    private static final int PHOTO_REQUEST_CUT = 3;/*剪切图片*/
    private static final int TAG_REQUEST = 100;/*标签*/

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private TextView user_info_degree_tv;
    private RelativeLayout user_info_head_rl;
    private SimpleDraweeView user_info_head_iv;
    private TextView user_info_name_tv;
    private TextView user_info_nickname_tv;
    private TextView user_info_gender_tv;
    private TextView user_info_company_tv;
    private TextView user_info_work_tv;
    private TextView user_info_industry_tv;
    private TextView user_info_business_tv;
    private TextView user_info_address_tv;
    private TextView user_info_email_tv;
    private TextView user_info_qq_tv;
    private TextView user_info_school_tv;
    private TextView user_info_professional_tv;
    private TextView user_info_education_tv;
    private TextView user_info_tags_person_tv;
    private TextView user_info_tags_req_tv;

    private UserInfoDTO userInfoDTO;
    private LoadingDialog loadingDialog;
    private HeadChannelDialog headChannelDialog;
    /**
     * One fixed path is reused for every capture; it is deleted before the camera starts, so
     * exists() in onActivityResult means the camera wrote a new photo.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", "head.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        init();
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.user_info_str));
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
        // Cleared before the first load, so a flag left set earlier does not cause a second reload
        // in the following onResume.
        isChannel = false;
        // The local copy appears at once; getHttpUserInfo later replaces it if the server answers.
        getUserInfo();
        setUserInfoText();
        getHttpUserInfo();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        user_info_degree_tv = (TextView) findViewById(R.id.user_info_degree_tv);
        user_info_head_rl = (RelativeLayout) findViewById(R.id.user_info_head_rl);
        user_info_head_iv = (SimpleDraweeView) findViewById(R.id.user_info_head_iv);
        user_info_name_tv = (TextView) findViewById(R.id.user_info_name_tv);
        user_info_nickname_tv = (TextView) findViewById(R.id.user_info_nickname_tv);
        user_info_gender_tv = (TextView) findViewById(R.id.user_info_gender_tv);
        user_info_company_tv = (TextView) findViewById(R.id.user_info_company_tv);
        user_info_work_tv = (TextView) findViewById(R.id.user_info_work_tv);
        user_info_industry_tv = (TextView) findViewById(R.id.user_info_industry_tv);
        user_info_business_tv = (TextView) findViewById(R.id.user_info_business_tv);
        user_info_address_tv = (TextView) findViewById(R.id.user_info_address_tv);
        user_info_email_tv = (TextView) findViewById(R.id.user_info_email_tv);
        user_info_qq_tv = (TextView) findViewById(R.id.user_info_qq_tv);
        user_info_school_tv = (TextView) findViewById(R.id.user_info_school_tv);
        user_info_professional_tv = (TextView) findViewById(R.id.user_info_professional_tv);
        user_info_education_tv = (TextView) findViewById(R.id.user_info_education_tv);
        user_info_tags_person_tv = (TextView) findViewById(R.id.user_info_tags_person_tv);
        user_info_tags_req_tv = (TextView) findViewById(R.id.user_info_tags_req_tv);
    }

    void setListent() {
        setOnClick(user_info_head_rl);
        setOnClick(findViewById(R.id.user_info_name_rl));
        setOnClick(findViewById(R.id.user_info_nickname_rl));
        setOnClick(findViewById(R.id.user_info_gender_rl));
        setOnClick(findViewById(R.id.user_info_company_rl));
        setOnClick(findViewById(R.id.user_info_work_rl));
        setOnClick(findViewById(R.id.user_info_industry_rl));
        setOnClick(findViewById(R.id.user_info_business_rl));
        setOnClick(findViewById(R.id.user_info_address_rl));
        setOnClick(findViewById(R.id.user_info_email_rl));
        setOnClick(findViewById(R.id.user_info_qq_rl));
        setOnClick(findViewById(R.id.user_info_school_rl));
        setOnClick(findViewById(R.id.user_info_professional_rl));
        setOnClick(findViewById(R.id.user_info_education_rl));
        setOnClick(findViewById(R.id.user_info_tags_person_rl));
        setOnClick(findViewById(R.id.user_info_tags_req_rl));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_info_head_rl:/*头像*/
                // A new dialog is built on each tap, replacing the one held in headChannelDialog.
                headChannelDialog = new HeadChannelDialog(this, new HeadChannelDialog.HeadChannelListent() {
                    @Override
                    public void setCameraBack() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File dir = tempFile.getParentFile();
                            if (dir != null && !dir.exists()) {
                                dir.mkdirs();
                            }
                            // Removing the old photo first keeps the later exists() check from
                            // picking up a previous capture.
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }

                    @Override
                    public void setAlbumBack() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                    }
                });
                headChannelDialog.show();
                break;
            case R.id.user_info_name_rl:
                // Each row passes its current value and an editor type; these calls read
                // userInfoDTO directly, so they assume getUserInfo has loaded it.
                intentClass("姓名", "name", userInfoDTO.getName(), 0);
                break;
            case R.id.user_info_nickname_rl:
                intentClass("昵称", "nickname", userInfoDTO.getNickname(), 0);
                break;
            case R.id.user_info_gender_rl:
                intentClass("性别", "gender", userInfoDTO.getGender(), 4);
                break;
            case R.id.user_info_company_rl:
                intentClass("公司名称", "company", userInfoDTO.getCompany(), 0);
                break;
            case R.id.user_info_work_rl:
                intentClass("职务", "work", userInfoDTO.getWork(), 0);
                break;
            case R.id.user_info_industry_rl:
                // Industry and address are objects; only their name is passed, or "" when the
                // object is absent.
                intentClass("行业", "industry", TextTools.isNull(userInfoDTO.getIndustry()) ? userInfoDTO.getIndustry().getName() : "", 2);
                break;
            case R.id.user_info_business_rl:
                intentClass("业务描述", "business", userInfoDTO.getBusiness(), 5);
                break;
            case R.id.user_info_address_rl:
                intentClass("地址", "address", TextTools.isNull(userInfoDTO.getAddress()) ? userInfoDTO.getAddress().getName() : "", 1);
                break;
            case R.id.user_info_email_rl:
                intentClass("邮箱", "email", userInfoDTO.getEmail(), 0);
                break;
            case R.id.user_info_qq_rl:
                intentClass("QQ", "qq", userInfoDTO.getQq(), 0);
                break;
            case R.id.user_info_school_rl:
                intentClass("毕业院校", "school", userInfoDTO.getSchool(), 0);
                break;
            case R.id.user_info_professional_rl:
                intentClass("专业", "professional", userInfoDTO.getProfessional(), 0);
                break;
            case R.id.user_info_education_rl:
                intentClass("学历", "education", userInfoDTO.getEducation(), 3);
                break;
            case R.id.user_info_tags_person_rl:/*个人标签*/
                Intent intent_person = new Intent(this, TagActivity.class);
                // from = 1 opens personal tags and from = 2 requirement tags; both share
                // TAG_REQUEST, so their results are handled alike.
                intent_person.putExtra("from", 1);
                startActivityForResult(intent_person, TAG_REQUEST);
                break;
            case R.id.user_info_tags_req_rl:/*需求标签*/
                Intent intent_req = new Intent(this, TagActivity.class);
                intent_req.putExtra("from", 2);
                startActivityForResult(intent_req, TAG_REQUEST);
                break;
        }
    }

    /**
     * 进入编辑资料界面
     *
     * @param title 标题
     * @param key   字段
     * @param value 内容
     * @param type  0 文本, 1 地址, 2 行业, 3 学历, 4 性别, 5 业务描述
     */
    void intentClass(String title, String key, String value, int type) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("key", key);
        // An absent value is replaced by "", so the editor always receives a string.
        bundle.putString("value", !TextTools.isNull(value) ? "" : value);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // Started without a result code; any refresh after editing relies on isChannel being true
        // when onResume runs.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isChannel) {
            // The flag is reset before reloading, so one change triggers one reload.
            isChannel = false;
            getUserInfo();
            setUserInfoText();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    // The full-size file written through EXTRA_OUTPUT is preferred and cropped;
                    // otherwise a small bitmap returned in the "data" extra is uploaded directly,
                    // without cropping.
                    if (tempFile.exists()) {
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                        headModify((Bitmap) data.getExtras().get("data"));
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // resultCode is not checked; any returned image URI goes straight to the crop
                // step.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case PHOTO_REQUEST_CUT:
                // The crop returns its bitmap in the "data" extra because startPhotoZoom sets
                // return-data to true.
                if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    headModify((Bitmap) data.getExtras().get("data"));
                }
                break;
            case TAG_REQUEST:
                // TagActivity 已保存标签
                getUserInfo();
                // Reloads on every return from TagActivity, whatever the result code, including a
                // back press without changes.
                setUserInfoText();
                break;
        }
        // The superclass is called after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片 300x300
     */
    private void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 selection scaled to 300 x 300, with face detection off.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The cropped image comes back inside the result intent instead of a file, which is what
        // the PHOTO_REQUEST_CUT case reads.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * 显示资料
     */
    void setUserInfoText() {
        // With no saved profile, returns without touching the views, which keep their layout
        // contents.
        if (!TextTools.isNull(userInfoDTO)) {
            return;
        }
        // Completion degree is shown after its label only when present; otherwise the text is
        // cleared.
        if (TextTools.isNull(userInfoDTO.getDegree())) {
            user_info_degree_tv.setText("资料完善度" + userInfoDTO.getDegree());
        } else {
            user_info_degree_tv.setText("");
        }
        // xUtils loads the avatar URL as a circle from memory cache when possible, showing the
        // default head while loading or on failure; an exception during binding also falls back to
        // the default.
        if (TextTools.isNull(userInfoDTO.getHeadpic())) {
            try {
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.iv_head_defult)
                        .setFailureDrawableId(R.mipmap.iv_head_defult).setUseMemCache(true).setCircular(true)
                        .setIgnoreGif(true).build();
                x.image().bind(user_info_head_iv, userInfoDTO.getHeadpic(), options);
            } catch (Exception e) {
                user_info_head_iv.setImageResource(R.mipmap.iv_head_defult);
            }
        } else {
            user_info_head_iv.setImageResource(R.mipmap.iv_head_defult);
        }
        setTextShow(user_info_name_tv, userInfoDTO.getName());
        setTextShow(user_info_nickname_tv, userInfoDTO.getNickname());
        String gender = "";
        // Gender codes: "1" shows 男, "0" shows 女, anything else shows empty and so gets the 未设置
        // hint.
        if ("1".equals(userInfoDTO.getGender())) {
            gender = "男";
        } else if ("0".equals(userInfoDTO.getGender())) {
            gender = "女";
        }
        setTextShow(user_info_gender_tv, gender);
        setTextShow(user_info_company_tv, userInfoDTO.getCompany());
        setTextShow(user_info_work_tv, userInfoDTO.getWork());
        setTextShow(user_info_industry_tv, TextTools.isNull(userInfoDTO.getIndustry()) ? userInfoDTO.getIndustry().getName() : "");
        setTextShow(user_info_business_tv, userInfoDTO.getBusiness());
        String address = "";
        // The address is the region name followed by address2 with no separator, e.g. name "A" and
        // address2 "B" show as "AB"; either part may be missing.
        if (TextTools.isNull(userInfoDTO.getAddress()) && TextTools.isNull(userInfoDTO.getAddress().getName())) {
            address = userInfoDTO.getAddress().getName();
        }
        if (TextTools.isNull(userInfoDTO.getAddress2())) {
            address = address + userInfoDTO.getAddress2();
        }
        setTextShow(user_info_address_tv, address);
        setTextShow(user_info_email_tv, userInfoDTO.getEmail());
        setTextShow(user_info_qq_tv, userInfoDTO.getQq());
        setTextShow(user_info_school_tv, userInfoDTO.getSchool());
        setTextShow(user_info_professional_tv, userInfoDTO.getProfessional());
        setTextShow(user_info_education_tv, userInfoDTO.getEducation());
        setTextShow(user_info_tags_person_tv, joinTags(userInfoDTO.getTags_person()));
        setTextShow(user_info_tags_req_tv, joinTags(userInfoDTO.getTags_req()));
    }

    /**
     * Joins tags with commas, skipping entries for which TextTools.isNull is false; ["a", "b"]
     * gives "a,b", and a null list gives "".
     */
    private String joinTags(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                if (!TextTools.isNull(tag)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(tag);
            }
        }
        return builder.toString();
    }

    /**
     * A present value is shown; an absent one clears the text and shows the 未设置 hint instead.
     */
    void setTextShow(TextView textView, String value) {
        if (TextTools.isNull(value)) {
            textView.setText(value);
        } else {
            textView.setText("");
            textView.setHint("未设置");
        }
    }

    /**
     * 从服务器获取最新资料
     */
    void getHttpUserInfo() {
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        // Sends the request only when both the saved profile and its uid are present.
        if (!(TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid()))) {
            return;
        }
        RequestParams requestParams = new RequestParams(JuMaiData.USER_GET_USERINFO_URL);
        requestParams.addBodyParameter("uid", userInfoDTO.getUid());
        requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
        Xutils.Post(requestParams, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                // This background refresh fails silently: no dialog is shown, and errors or bad
                // data leave the local copy as it is.
                if (!TextTools.isNull(json)) {
                    return;
                }
                JsonOneObjectDTO<UserInfoDTO> dto = JsonUtils.getUserInfo(json);
                if (TextTools.isNull(dto) && dto.getCode() == 200 && TextTools.isNull(dto.getResult())) {
                    UserInfoDTO result = dto.getResult();
                    // The intact value sits on the response wrapper, so it is copied onto the
                    // result before saving, then the saved copy is reloaded and shown.
                    result.setIntact(dto.getIntact());
                    SaveTools.setUserInfo(UserInfoActivity.this, result);
                    getUserInfo();
                    setUserInfoText();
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
     * 上传头像
     */
    void headModify(final Bitmap bitmap) {
        // Checked before the loading dialog appears, so an offline upload shows only a toast.
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setText("正在上传,请稍候...");
        RequestParams params = new RequestParams(JuMaiData.USER_HEAD_IMAGE_PUT_URL);
        params.addBodyParameter("uid", userInfoDTO.getUid());
        params.addBodyParameter("pwd", userInfoDTO.getPwd());
        // The bitmap is sent as a stream under "headpic", with a .png file name.
        params.addBodyParameter("headpic", BitmapByte.Bitmap2InputStream(bitmap), ".png", "/JuMai.png");
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(UserInfoActivity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                JsonOneObjectDTO<UserInfoDTO> dto = JsonUtils.getUserInfo(json);
                if (!TextTools.isNull(dto)) {
                    ShowToast.showToast(UserInfoActivity.this, getResources().getString(R.string.fail_json_str));
                    return;
                }
                // The server message is shown whatever the code; only code 200 goes on to update
                // the avatar.
                ShowToast.showToast(UserInfoActivity.this, dto.getMsg());
                if (dto.getCode() == 200) {
                    // Both flags are set so those screens know the avatar changed.
                    MineFragment.isChannle = true;
                    MainFragment.isMine = true;
                    // The returned URL is written into the saved profile, so later loads show the
                    // new avatar, then userInfoDTO is reloaded from it.
                    SaveTools.modfiyUserInfo(UserInfoActivity.this, "headpic", dto.getHeadpic());
                    getUserInfo();
                    // The circle's diameter is the shorter side: a 300 x 200 bitmap gives a 200
                    // circle, shown at once without waiting for the URL to load.
                    Bitmap head = bitmap.getWidth() <= bitmap.getHeight()
                            ? BitmapByte.createCircleImage(bitmap, bitmap.getWidth())
                            : BitmapByte.createCircleImage(bitmap, bitmap.getHeight());
                    user_info_head_iv.setImageBitmap(head);
                }
            }

            @Override
            public void callCancelBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(UserInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(UserInfoActivity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callFinishBack() {

            }
        });
    }
}
