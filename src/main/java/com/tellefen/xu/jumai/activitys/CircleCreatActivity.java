/*
 * Runs a screen for entering a circle's logo, name, address, tags, description, contact text and
 * join setting, then posting them to a server as a multipart create-or-update request. onCreate
 * reads an optional "circleDTO" extra; depending on TextTools.isNull on it, setData either fetches
 * the circle's current data with getCircleInfo or shows a default logo. Taps open dialogs or
 * editor activities, and onActivityResult writes their results back into the views and into the
 * shared fields addressCity, tags and cameraBitmap. The submit button reads those views and
 * fields, checks them in a fixed order, and calls doHttp, which encodes the logo bitmap and posts
 * everything.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.CircleMyPutFragment;
import com.tellefen.xu.jumai.tools.BitmapByte;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.CircleCreatSettingDialog;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CircleCreatActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private HeadChannelDialog headChannelDialog;
    private Bitmap cameraBitmap;
    /**
     * The photo file name is fixed once, when the activity instance is built, so every camera
     * capture on this instance writes to the same path under the JuMai/pictures folder of external
     * storage.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", getPhotoFileName());
    /**
     * The five request codes (0 to 4) must stay distinct, because onActivityResult tells results
     * apart only by requestCode.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Used for both the name editor and the address editor; onActivityResult separates them by the
     * "title" extra that comes back.
     */
    private static final int EDIT_CIRCLE_NAME_ADDRESS = 0;
    private static final int EDIT_CIRCLE_TAG = 4;

    /**
     * Set from the address view, the address editor result or the server data, and read directly
     * by the submit handler, not re-read from the view.
     */
    private String addressCity;
    /**
     * Kept in step with circle_creat_tag_tv by intentTagActivity, the tag editor result and
     * getCircleInfo; submit sends this field.
     */
    private String tags;
    /**
     * Join setting code 1, 2 or 3, matching the three labels in settingDialog; it starts at 1 and
     * is sent as the "setting" body parameter.
     */
    private int setting = 1;

    private TextView circle_creat_logo_up_tv;
    private SimpleDraweeView circle_creat_logo_iv;
    private TextView circle_creat_name_tv;
    private TextView circle_creat_address_tv;
    private TextView circle_creat_tag_tv;
    private TextView circle_creat_tag_hint_tv;
    private EditText circle_creat_describe_et;
    private EditText circle_creat_free_et;
    private TextView circle_creat_setting_tv;
    private LinearLayout circle_creat_setting_ll;

    /**
     * Comes from the launching intent and is replaced by the server result in getCircleInfo; its
     * id is sent as "circleid" by doHttp.
     */
    private CircleDTO circleDTO;
    /**
     * Read by doHttp for uid and pwd and by getCircleInfo for uid, so it must be loaded before
     * either request runs.
     */
    private UserInfoDTO userInfoDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_creat);
        // The extra may be absent; the later TextTools.isNull checks on circleDTO decide the
        // title, the request type and whether existing data is fetched.
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        // The order matters: user info is loaded first, views are bound in init before setData
        // uses them, and setData may start getCircleInfo, which needs both.
        getUserInfo();
        init();
        setData();
        addListent();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_creat_setting_ll = (LinearLayout) findViewById(R.id.circle_creat_setting_ll);
        circle_creat_setting_tv = (TextView) findViewById(R.id.circle_creat_setting_tv);
        circle_creat_logo_up_tv = (TextView) findViewById(R.id.circle_creat_logo_up_tv);
        circle_creat_logo_iv = (SimpleDraweeView) findViewById(R.id.circle_creat_logo_iv);
        circle_creat_name_tv = (TextView) findViewById(R.id.circle_creat_name_tv);
        circle_creat_address_tv = (TextView) findViewById(R.id.circle_creat_address_tv);
        circle_creat_tag_tv = (TextView) findViewById(R.id.circle_creat_tag_tv);
        circle_creat_tag_hint_tv = (TextView) findViewById(R.id.circle_creat_tag_hint_tv);
        circle_creat_describe_et = (EditText) findViewById(R.id.circle_creat_describe_et);
        circle_creat_free_et = (EditText) findViewById(R.id.circle_creat_free_et);
    }

    void setData() {
        StateBar.setStateBar(CircleCreatActivity.this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        // Chooses the title: "修改圈子" (edit circle) when the check on circleDTO holds, else "创建圈子"
        // (create circle); the same check picks the request type on submit.
        if (TextTools.isNull(circleDTO)) {
            tbt.setTitleText("修改圈子");
        } else {
            tbt.setTitleText("创建圈子");
        }
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("提交");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);
                finish();
            }

            @Override
            public void setRightBack() {
                // The name is read from the view, but address and tags come from the fields
                // addressCity and tags, so those fields must track what the views show.
                String name = circle_creat_name_tv.getText().toString().trim();
                String describe = circle_creat_describe_et.getText().toString();
                String free = circle_creat_free_et.getText().toString().trim();
                // In this case the logo to upload is taken from whatever the logo view is drawing,
                // whether it is a server image bound by getCircleInfo or a cropped bitmap, and
                // that replaces cameraBitmap.
                if (TextTools.isNull(circleDTO)) {
                    circle_creat_logo_iv.setDrawingCacheEnabled(true);
                    cameraBitmap = circle_creat_logo_iv.getDrawingCache();
                }
                // Checks run in the order name, address, tags, description, logo; the first
                // failing check shows its own "cannot be empty" toast and stops the submit.
                // Contact text is never checked.
                if (TextTools.isNull(name)) {
                    if (TextTools.isNull(addressCity)) {
                        if (TextTools.isNull(tags)) {
                            if (TextTools.isNull(describe)) {
                                if (TextTools.isNull(cameraBitmap)) {
                                    // Type 2 is sent when the circleDTO check holds and type 1
                                    // otherwise, the same split that chose the title in setData.
                                    if (TextTools.isNull(circleDTO)) {
                                        doHttp(2, name, addressCity, tags, describe, setting, free);
                                    } else {
                                        doHttp(1, name, addressCity, tags, describe, setting, free);
                                    }
                                } else {
                                    ShowToast.showToast(CircleCreatActivity.this, "圈子Logo不能为空");
                                }
                            } else {
                                ShowToast.showToast(CircleCreatActivity.this, "简介不能为空");
                            }
                        } else {
                            ShowToast.showToast(CircleCreatActivity.this, "标签不能为空");
                        }
                    } else {
                        ShowToast.showToast(CircleCreatActivity.this, "地址不能为空");
                    }
                } else {
                    ShowToast.showToast(CircleCreatActivity.this, "圈子名称不能为空");
                }
                // The keyboard is hidden on every submit tap, whether validation passed or a toast
                // was shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);
            }
        });
        // Same split as the title: in one case the existing circle is loaded from the server to
        // pre-fill the form, in the other the form starts with the default logo image.
        if (TextTools.isNull(circleDTO)) {
            getCircleInfo();
        } else {
            circle_creat_logo_iv.setImageResource(R.mipmap.iv_circle_logo);
        }
    }

    void addListent() {
        setOnClick(circle_creat_setting_ll);
        setOnClick(circle_creat_logo_up_tv);
        setOnClick(circle_creat_name_tv);
        setOnClick(circle_creat_address_tv);
        setOnClick(circle_creat_tag_tv);
        setOnClick(circle_creat_tag_hint_tv);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads stored user info every time the screen returns to the front, so doHttp and
        // getCircleInfo use the latest saved uid and pwd.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.circle_creat_logo_up_tv:
                headChannelDialog = new HeadChannelDialog(CircleCreatActivity.this, new HeadChannelDialog.HeadChannelListent() {
                    @Override
                    public void setCameraBack() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With storage mounted, the camera writes a full-size image to tempFile
                        // and onActivityResult crops that file; without it, the camera returns
                        // only a small bitmap in the "data" extra.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    android.net.Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }

                    @Override
                    public void setAlbumBack() {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        );
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                headChannelDialog.show();
                break;
            case R.id.circle_creat_name_tv:
                String name = circle_creat_name_tv.getText().toString().trim();
                // An existing name is passed to the editor only when the check holds and the text
                // is not the "未设置" (not set) placeholder, so the editor never receives the
                // placeholder as a value.
                if (TextTools.isNull(name) && !"未设置".equals(name)) {
                    intentClass("名称", name, null);
                } else {
                    intentClass("名称", null, null);
                }
                break;
            case R.id.circle_creat_address_tv:
                // Clicking the address also overwrites addressCity with the view text, even if the
                // editor is then cancelled.
                addressCity = circle_creat_address_tv.getText().toString().trim();
                if (TextTools.isNull(addressCity) && !"未设置".equals(addressCity)) {
                    intentClass("地址", null, addressCity);
                } else {
                    intentClass("地址", null, null);
                }
                break;
            case R.id.circle_creat_tag_hint_tv:
                intentTagActivity();
                break;
            case R.id.circle_creat_tag_tv:
                intentTagActivity();
                break;
            case R.id.circle_creat_setting_ll:
                settingDialog(circle_creat_setting_tv.getText().toString());
                break;
        }
    }

    /**
     * Opens CircleEditActivity; title ("名称" for name, "地址" for address) is sent back in the result
     * and picks which view onActivityResult updates. value and addressCity are each added to the
     * bundle only when their isNull check holds, so callers pass null to leave a key out.
     */
    void intentClass(final String title, final String value, final String addressCity) {
        Intent intent = new Intent(CircleCreatActivity.this, CircleEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        if (TextTools.isNull(value)) {
            bundle.putString("value", value);
        }

        if (TextTools.isNull(addressCity)) {
            bundle.putString("addressCity", addressCity);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_CIRCLE_NAME_ADDRESS);
    }

    void intentTagActivity() {
        Intent intent = new Intent(CircleCreatActivity.this, CircleTagActivity.class);
        Bundle bundle = new Bundle();
        // The tags field is refreshed from the view before launching, so the editor starts from
        // what is shown.
        tags = circle_creat_tag_tv.getText().toString().trim();
        if (TextTools.isNull(tags)) {
            bundle.putString("tags", tags);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_CIRCLE_TAG);
    }

    /**
     * Builds a name such as IMG_ followed by the date as year, month, day, an underscore, the time
     * as hour, minute, second, then .jpg; the quotes keep IMG as literal text in the pattern.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_CIRCLE_NAME_ADDRESS:
                // resultCode is not checked here; the view is updated only when the intent and its
                // "title" extra pass the isNull checks, and an unknown title changes nothing.
                if (TextTools.isNull(data) && TextTools.isNull(data.getStringExtra("title"))) {
                    switch (data.getStringExtra("title")) {
                        case "名称":
                            if (TextTools.isNull(data.getStringExtra("value"))) {
                                circle_creat_name_tv.setText(data.getStringExtra("value"));
                            }
                            break;
                        case "地址":
                            if (TextTools.isNull(data.getStringExtra("addressCity"))) {
                                addressCity = data.getStringExtra("addressCity");
                                circle_creat_address_tv.setText(addressCity);
                            }
                            break;
                    }
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                // Only a successful capture is used; a cancelled camera leaves the current logo
                // untouched.
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        // Without external storage, the returned thumbnail is saved to the media
                        // store and the gallery picker is opened, so the image comes back as a Uri
                        // through PHOTO_REQUEST_GALLERY and then goes to cropping.
                        if (TextTools.isNull(data)) {
                            android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            );
                            startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                        }
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A cancelled pick gives null data and is ignored; otherwise the chosen image's
                // Uri goes straight to the crop step.
                if (data != null)
                    startPhotoZoom(data.getData());
                break;
            case PHOTO_REQUEST_CUT:
                // The crop result carries the bitmap in the "data" extra because startPhotoZoom
                // asks for return-data; each level is null-checked, and any exception while
                // rounding or showing it is dropped, leaving the previous logo.
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().get("data") != null) {
                            try {
                                cameraBitmap = (Bitmap) data.getExtras().get("data");
                                // Rounds the corners with a radius of 10, matching the radius used
                                // when the server logo is bound in getCircleInfo.
                                cameraBitmap = BitmapByte.getRoundCornerBitmap(cameraBitmap, 10.0F);
                                circle_creat_logo_iv.setImageBitmap(cameraBitmap);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
            case EDIT_CIRCLE_TAG:
                // An empty or missing tags result leaves both the field and the hint unchanged; a
                // non-empty one hides the hint for good.
                if (TextTools.isNull(data) && TextTools.isNull(data.getStringExtra("tags"))) {
                    tags = data.getStringExtra("tags");
                    circle_creat_tag_tv.setText(tags);
                    circle_creat_tag_hint_tv.setVisibility(View.GONE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startPhotoZoom(Uri uri) {
        // Sends the image to the system crop action with a 1:1 aspect ratio and asks for a 300 by
        // 300 result returned as bitmap data rather than as a file, which is what the
        // PHOTO_REQUEST_CUT branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    private void settingDialog(String str) {
        // Turns the label currently shown back into a code so the dialog opens with the matching
        // choice; text that matches no label leaves setting as it was, such as the value stored by
        // getCircleInfo.
        switch (str) {
            case "需要身份验证":
                setting = 1;
                break;
            case "允许任何人参加":
                setting = 2;
                break;
            case "不允许任何人参加":
                setting = 3;
                break;
        }
        // The dialog reports the chosen code, and both the field and the label are updated
        // together; a code other than 1 to 3 changes neither.
        CircleCreatSettingDialog dialogCircleCreatSetting = new CircleCreatSettingDialog(this, setting, new CircleCreatSettingDialog.DialogCircleCreatCallBack() {
            @Override
            public void callBack(int setting) {
                switch (setting) {
                    case 1:
                        CircleCreatActivity.this.setting = 1;
                        circle_creat_setting_tv.setText("需要身份验证");
                        break;
                    case 2:
                        CircleCreatActivity.this.setting = 2;
                        circle_creat_setting_tv.setText("允许任何人参加");
                        break;
                    case 3:
                        CircleCreatActivity.this.setting = 3;
                        circle_creat_setting_tv.setText("不允许任何人参加");
                        break;
                }
            }
        });
        dialogCircleCreatSetting.show();
    }

    /**
     * type：1 创建，2 修改
     */
    void doHttp(int type, String name, String address, String tags, String description, int setting, String contact) {
        // Without a network connection only a toast is shown and nothing is posted. The loading
        // dialog is created once and shared with getCircleInfo.
        if (NetWrokCheck.isCheck(CircleCreatActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(CircleCreatActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("上传中...");
            RequestParams requestParams = new RequestParams("https://app.circle-api.example/api5.php/Circle/get_create_circle.html");
            requestParams.addBodyParameter("type", String.valueOf(type));
            // circleid is added only when both the circleDTO and its id pass the isNull checks.
            if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getId())) {
                requestParams.addBodyParameter("circleid", circleDTO.getId());
            }
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            // Each optional text part is added only when its isNull check holds; type, uid, pwd
            // and setting are always sent.
            if (TextTools.isNull(name)) {
                requestParams.addBodyParameter("title", name);
            }
            if (TextTools.isNull(address)) {
                requestParams.addBodyParameter("address", address);
            }
            if (TextTools.isNull(tags)) {
                requestParams.addBodyParameter("tag", tags);
            }
            if (TextTools.isNull(description)) {
                requestParams.addBodyParameter("description", description);
            }
            requestParams.addBodyParameter("setting", String.valueOf(setting));
            if (TextTools.isNull(contact)) {
                requestParams.addBodyParameter("contact", contact);
            }
            // The request is built and posted only inside this branch, so cameraBitmap is part of
            // every submission that reaches the server.
            if (TextTools.isNull(cameraBitmap)) {
                InputStream InputStream = null;
                ByteArrayOutputStream outStream = null;
                try {
                    // The bitmap stream is copied in 1024-byte chunks into a byte array and
                    // wrapped in a fresh ByteArrayInputStream, so the upload reads from an
                    // in-memory copy.
                    InputStream = BitmapByte.Bitmap2InputStream(cameraBitmap);
                    outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = InputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    byte[] content_byte = outStream.toByteArray();
                    InputStream is2 = new ByteArrayInputStream(content_byte);
                    // Sent as the "circle_logo" multipart part with a .png type and file name.
                    requestParams.addBodyParameter("circle_logo", is2, ".png", "/JuMaiCircle.png");
                    Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                        @Override
                        public void callSuccessBack(String json) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // Each callback dismisses the loading dialog first; the reply is
                            // parsed as a user-info response and its msg is shown whatever the
                            // code is.
                            if (TextTools.isNull(json)) {
                                JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                                if (TextTools.isNull(jsonOneObjectDTO)) {
                                    ShowToast.showToast(CircleCreatActivity.this, jsonOneObjectDTO.getMsg());
                                    // This static flag is set on any parsed reply, before the code
                                    // is checked.
                                    CircleMyPutFragment.isChannel =true;
                                    // Only code 200 closes the screen; with type 2 it also sets
                                    // CircleInfoActivity.isChannel first.
                                    if (jsonOneObjectDTO.getCode() == 200) {
                                        if (type == 2) {
                                            CircleInfoActivity.isChannel = true;
                                        }
                                        finish();
                                    }
                                } else {
                                    ShowToast.showToast(CircleCreatActivity.this, "解析错误");
                                }
                            } else {
                                ShowToast.showToast(CircleCreatActivity.this, "服务器返回数据错误");
                            }
                        }

                        @Override
                        public void callCancelBack() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ShowToast.showToast(CircleCreatActivity.this, "连接服务器失败");
                        }

                        @Override
                        public void callErrorBack() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ShowToast.showToast(CircleCreatActivity.this, "连接服务器失败");
                        }

                        @Override
                        public void callFinishBack() {

                        }
                    });
                    is2.close();
                } catch (Exception e) {
                    // Any failure while building or posting the request just closes the loading
                    // dialog, with no toast.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } finally {
                    // Both streams are closed here whatever happened in the try block.
                    try {
                        outStream.close();
                        InputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ShowToast.showToast(CircleCreatActivity.this, "网络请求失败，请检查网络");
        }
    }

    void getCircleInfo() {
        // Loads the existing circle to pre-fill the form; it is only called from setData, with the
        // same loading dialog and network check as doHttp.
        if (NetWrokCheck.isCheck(CircleCreatActivity.this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(CircleCreatActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.loading_str));
            RequestParams requestParams = new RequestParams("http://app.circle-api.example/api5.php/Circle/get_view_circle.html");
            // The circle id is always sent; uid is added only when the user info and its uid pass
            // the isNull checks.
            requestParams.addBodyParameter("id", circleDTO.getId());
            if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())) {
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            }
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.i("@@@@   json=" + json);
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<CircleDTO> jsonOneObjectDTO = JsonUtils.getCircleDTO(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            if (jsonOneObjectDTO.getCode() == 200) {
                                if (TextTools.isNull(jsonOneObjectDTO.getResult())) {
                                    // The server copy replaces circleDTO, so a later submit sends
                                    // its id as circleid.
                                    circleDTO = jsonOneObjectDTO.getResult();
                                    try {
                                        // Binds the remote logo with a loading and failure
                                        // placeholder and a corner radius of 10; if binding
                                        // throws, the default circle logo is shown instead.
                                        ImageOptions options = new ImageOptions.Builder()
                                                .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                                .setFailureDrawableId(R.mipmap.iv_product_defult)
                                                .setUseMemCache(true)
                                                .setRadius(10)
                                                .setIgnoreGif(true)
                                                .build();
                                        x.image().bind(circle_creat_logo_iv, circleDTO.getCircle_logo(), options);
                                    } catch (Exception e) {
                                        circle_creat_logo_iv.setImageResource(R.mipmap.iv_circle_logo);
                                    }
                                    if (TextTools.isNull(circleDTO.getTitle())) {
                                        circle_creat_name_tv.setText(circleDTO.getTitle());
                                    }
                                    if (TextTools.isNull(circleDTO.getAddress())) {
                                        circle_creat_address_tv.setText(circleDTO.getAddress());
                                        // addressCity and tags are filled here as well as the
                                        // views, because the submit handler reads those fields
                                        // rather than the views.
                                        addressCity = circleDTO.getAddress();
                                    }
                                    if (TextTools.isNull(circleDTO.getTag())) {
                                        circle_creat_tag_tv.setText(circleDTO.getTag());
                                        tags = circleDTO.getTag();
                                        if (circle_creat_tag_hint_tv.getVisibility() == View.VISIBLE) {
                                            circle_creat_tag_hint_tv.setVisibility(View.GONE);
                                        }
                                    }
                                    if (TextTools.isNull(circleDTO.getDescription())) {
                                        circle_creat_describe_et.setText(circleDTO.getDescription());
                                    }
                                    if (TextTools.isNull(circleDTO.getContact())) {
                                        circle_creat_free_et.setText(circleDTO.getContact());
                                    }
                                    // Maps the server's setting string "1", "2" or "3" to the code
                                    // and label; any other value keeps the default code 1 and the
                                    // current label.
                                    if (TextTools.isNull(circleDTO.getSetting())) {
                                        switch (circleDTO.getSetting()) {
                                            case "1":
                                                setting = 1;
                                                circle_creat_setting_tv.setText("需要身份验证");
                                                break;
                                            case "2":
                                                setting = 2;
                                                circle_creat_setting_tv.setText("允许任何人加入");
                                                break;
                                            case "3":
                                                setting = 3;
                                                circle_creat_setting_tv.setText("不允许任何人加入");
                                                break;
                                        }
                                    }
                                }
                            } else {
                                ShowToast.showToast(CircleCreatActivity.this, jsonOneObjectDTO.getMsg());
                            }
                        } else {
                            ShowToast.showToast(CircleCreatActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleCreatActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleCreatActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleCreatActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(CircleCreatActivity.this, getResources().getString(R.string.fail_network_str));
        }
    }
}
