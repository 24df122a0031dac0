/*
 * Lets the user create or edit a notice for a circle, with an optional picture, and posts it to
 * the server. onCreate reads the circle, a mode flag and, when editing, the existing notice from
 * the Intent, then finds views, wires listeners and pre-fills the form. Tapping the image opens a
 * camera/album dialog; onActivityResult chains the chosen photo through the system crop screen
 * into a fixed file. The publish button checks title and content lengths, then uploads a multipart
 * request with the saved user credentials. uriPath (the picture to upload) and shownUriPath (the
 * picture last shown) are shared by the picking, download and upload steps.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.NoticeDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.DownloadCallback;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.io.File;

import org.xutils.http.RequestParams;

public class CircleNoticeCreatActivity extends BaseActivity {
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private EditText circle_notice_create_title_et;
    private EditText circle_notice_create_contact_et;
    private ImageView circle_notice_create_add_iv;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; code 3 is
     * used for the crop screen's result.
     */
    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final static int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Built when the instance is constructed, before onCreate; the fixed name means every camera
     * shot and every crop overwrites the same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures",
            getPhotoFileName());
    private LoadingDialog loadingDialog;
    /**
     * Picture to upload; when null no notice_pic part is sent. Set by the camera, gallery, crop
     * and download paths.
     */
    private Uri uriPath;
    /**
     * Picture currently shown in the image view; copied back into uriPath when a crop is
     * cancelled, so the upload still matches what the user sees.
     */
    private Uri shownUriPath;
    private UserInfoDTO userInfoDTO;
    private CircleDTO circleDTO;
    /**
     * 1 titles the screen for publishing and 2 for editing and pre-fills the form; it defaults to
     * 1 when the extra is absent and is also sent to the server as "type".
     */
    private int type;
    /**
     * Notice being edited; setData reads it only when type is 2, and its id is sent as noticeid.
     */
    private NoticeDTO noticeDTO;
    private HeadChannelDialog headChannelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_notice_create);
        circleDTO = (CircleDTO) getIntent().getSerializableExtra("circleDTO");
        type = getIntent().getIntExtra("type", 1);
        noticeDTO = (NoticeDTO) getIntent().getSerializableExtra("noticeDTO");
        // userInfoDTO supplies uid and pwd for the upload; it is reloaded in onResume as well.
        getUserInfo();
        init();
        addListent();
        setData();
    }

    /**
     * call 控件findViewById
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        circle_notice_create_add_iv = (ImageView) findViewById(R.id.circle_notice_create_add_iv);
        circle_notice_create_title_et = (EditText) findViewById(R.id.circle_notice_create_title_et);
        circle_notice_create_contact_et = (EditText) findViewById(R.id.circle_notice_create_contact_et);
        circle_notice_create_title_et.requestFocus();
    }

    /**
     * call 添加监听控件
     */
    void addListent() {
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        // Chooses the bar title from type: 1 shows the publish title, 2 the edit title, any other
        // value leaves the title unset. The right button text below is the same in both modes.
        if (TextTools.isNull(type)) {
            switch (type) {
                case 1:
                    tbt.setTitleText("发布公告");
                    break;
                case 2:
                    tbt.setTitleText("修改公告");
                    break;
                default:
                    break;
            }
        }
        tbt.setRightText("发布");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0); //强制隐藏键盘
                CircleNoticeCreatActivity.this.finish();
            }

            @Override
            public void setRightBack() {
                // Both texts are trimmed before validation, so "  abcd  " counts as 4 characters.
                String title = circle_notice_create_title_et.getText().toString().trim();
                String contact = circle_notice_create_contact_et.getText().toString().trim();
                // Validation and upload run first; the keyboard is hidden afterwards whether or
                // not validation passed.
                controlCircleNotice(type, title, contact);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0); //强制隐藏键盘
            }
        });
        setOnClick(circle_notice_create_add_iv);
        // Limits the title to 40 characters; the content field below uses the same logic with a
        // 500-character limit.
        circle_notice_create_title_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            private final int charMaxNum = 40;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the text stored here is measured in afterTextChanged; the start, count and
                // after values are ignored.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = circle_notice_create_title_et.getSelectionStart();
                editEnd = circle_notice_create_title_et.getSelectionEnd();
                if (temp.length() > charMaxNum) {
                    Toast.makeText(CircleNoticeCreatActivity.this,
                            "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                    // Removes from one before the cursor to the selection end: with 41 characters
                    // and the cursor after the last, delete(40, 41) drops the typed character and
                    // leaves 40.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    circle_notice_create_title_et.setText(s);
                    circle_notice_create_title_et.setSelection(tempSelection);
                }
            }
        });
        circle_notice_create_contact_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            private final int charMaxNum = 500;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = circle_notice_create_contact_et.getSelectionStart();
                editEnd = circle_notice_create_contact_et.getSelectionEnd();
                if (temp.length() > charMaxNum) {
                    Toast.makeText(CircleNoticeCreatActivity.this,
                            "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    circle_notice_create_contact_et.setText(s);
                    circle_notice_create_contact_et.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the saved user each time the screen returns, so the upload uses the latest
        // stored credentials.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.circle_notice_create_add_iv:
                // A new dialog is built on every tap; its two callbacks start either the camera or
                // the gallery picker.
                headChannelDialog = new HeadChannelDialog(this, new HeadChannelDialog.HeadChannelListent() {
                    @Override
                    public void setCameraBack() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }

                    @Override
                    public void setAlbumBack() {
                        // Picks from external images; the chosen image's Uri comes back through
                        // data.getData().
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                headChannelDialog.show();
                headChannelDialog.setTitleText("上传图片");

                break;
            default:
                break;
        }
    }

    /**
     * call 装配数据
     */
    void setData() {
        // Edit mode only: fills both fields from the notice and downloads its picture when
        // notice_pic passes the TextTools.isNull check.
        if (TextTools.isNull(type)) {
            switch (type) {
                case 2:
                    LogUtils.i("    title=" + noticeDTO.getTitle() + "    Content=" + noticeDTO.getContent() + "   pic=" + noticeDTO.getNotice_pic());
                    circle_notice_create_title_et.setText(noticeDTO.getTitle());
                    circle_notice_create_contact_et.setText(noticeDTO.getContent());
                    if (TextTools.isNull(noticeDTO.getNotice_pic())) {
                        downLoadPic(noticeDTO.getNotice_pic());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 固定的照片文件名
    private String getPhotoFileName() {
        return "circleNoticeCreateIV.png";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera with mounted storage: tempFile is cropped in place, being both input and output.
        // Without it, the thumbnail is inserted into MediaStore and the gallery picker is opened,
        // so the flow continues through the gallery case.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        uriPath = Uri.fromFile(tempFile);
                        startPhotoZoom(uriPath, PHOTO_REQUEST_CUT, uriPath);
                    } else {
                        if (TextTools.isNull(data)) {
                            MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                            uriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Intent i = new Intent(Intent.ACTION_PICK, uriPath);
                            startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                        }
                    }
                }
                break;
            // resultCode is not checked here; a cancelled pick arrives with null data and is
            // skipped. The crop output goes to tempFile when storage is mounted, else to the
            // MediaStore images Uri.
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        uriPath = Uri.fromFile(tempFile);
                    } else {
                        if (data.getExtras() != null) {
                            MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                        }
                        uriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    // The crop input is the picked image, while its output target is uriPath.
                    startPhotoZoom(data.getData(), PHOTO_REQUEST_CUT, uriPath);
                }
                break;
            case PHOTO_REQUEST_CUT:
                // A cancelled crop restores the previously shown picture, so the upload does not
                // point to a file the user did not accept.
                if (resultCode != RESULT_OK) {
                    uriPath = shownUriPath;
                } else if (data != null && data.getExtras() != null) {
                    LogUtils.i("@@@@    ----------     uriPath=" + uriPath);
                    // Each pick is written to the same file, and an ImageView ignores a Uri that it already shows.
                    circle_notice_create_add_iv.setImageURI(null);
                    circle_notice_create_add_iv.setImageURI(uriPath);
                } else {
                    LogUtils.i("@@@@    ----------     tempFile");
                    // Success without extras falls back to the fixed crop file as the picture to
                    // show and upload.
                    uriPath = Uri.fromFile(tempFile);
                    circle_notice_create_add_iv.setImageURI(null);
                    circle_notice_create_add_iv.setImageURI(uriPath);
                }
                // Records what is now shown so a later cancelled crop can restore it.
                shownUriPath = uriPath;
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * call 调用系统裁剪图片
     */
    private void startPhotoZoom(Uri uri, int type, Uri uriOut) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false the cropped image is written to uriOut rather than returned as a
        // bitmap extra, which is why callers read the file and not the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
        // PNG output matches the .png name of tempFile.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, type);
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * call 控制创建公告发布时 内容约束
     */
    void controlCircleNotice(int type, String title, String control) {
        if (TextTools.isNull(title)) {
            if (title.length() < 4) {
                ShowToast.showToast(this, "标题不能少于4个字");
            } else {
                if (TextTools.isNull(control)) {
                    if (control.length() < 15) {
                        ShowToast.showToast(this, "内容不能少于15个字");
                    } else {
                        addCircleNotice(type, title, control);
                    }
                } else {
                    ShowToast.showToast(this, "内容不能为空");
                }
            }
        } else {
            ShowToast.showToast(this, "标题不能为空");
        }
    }

    /***
     * call 发布公告信息
     */
    void addCircleNotice(int type, String title, String content) {
        // Without a network the request is never built and only a toast is shown.
        if (NetWrokCheck.isCheck(this)) {
            // The loading dialog is created once and reused on later publish attempts.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.uploading_str));
            RequestParams requestParams = new RequestParams("https://app.example/api5.php/Circle/add_circle_notice.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("type", String.valueOf(type));
            requestParams.addBodyParameter("circleid", circleDTO.getId());
            requestParams.addBodyParameter("content", content);
            requestParams.addBodyParameter("title", title);
            // noticeid is added only when a notice was passed in, which tells an edit apart from a
            // new notice.
            if (TextTools.isNull(noticeDTO)) {
                requestParams.addBodyParameter("noticeid", noticeDTO.getId());
            }
            if (uriPath != null) {
                // The picture Uri is turned into a file path by getRealFilePath, and the file is
                // sent as a multipart part.
                requestParams.addBodyParameter("notice_pic", new File(getRealFilePath(uriPath)));
            }
            LogUtils.i("@@@   uid=" + userInfoDTO.getUid() + "    type=" + type + "   circleid=" + circleDTO.getId() + "    title=" + title + "   content=" + content + "    uriPath=" + uriPath);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The server message is toasted whatever the code, but only code 200 closes
                    // the screen; otherwise the user can correct the input and publish again.
                    if (TextTools.isNull(json)) {
                        JsonOneListObjectDTO<HomeUserDTO> jsonOneListObjectDTO = JsonUtils.getUserInfoList(json);
                        if (TextTools.isNull(jsonOneListObjectDTO)) {
                            ShowToast.showToast(CircleNoticeCreatActivity.this, jsonOneListObjectDTO.getMsg());
                            if (jsonOneListObjectDTO.getCode() == 200) {
                                CircleNoticeCreatActivity.this.finish();
                            }
                        } else {
                            ShowToast.showToast(CircleNoticeCreatActivity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(CircleNoticeCreatActivity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                // Cancel and error both dismiss the dialog and show the same connection-failure
                // message.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleNoticeCreatActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(CircleNoticeCreatActivity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /***
     * call  下载图片
     */
    void downLoadPic(String str) {
        // Downloads into a fixed download.png, overwriting any earlier download.
        final File file = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures",
                "download.png");
        Xutils.DownLoad(str, file.getPath(), new DownloadCallback() {
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                // Sets both uriPath and shownUriPath, so publishing an edit re-uploads the
                // existing picture unless the user replaces it.
                uriPath = Uri.fromFile(result);
                shownUriPath = uriPath;
                circle_notice_create_add_iv.setImageURI(uriPath);
            }
        });
    }

    /***
     * call  URI文本化
     *
     * @param uri uri
     */
    public String getRealFilePath(final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
}
