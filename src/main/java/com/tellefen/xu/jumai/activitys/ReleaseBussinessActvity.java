/*
 * Collects a requirement text, a resource text and up to nine pictures, sends them in one
 * multipart save request and, on success, opens the preview screen with the saved record. Pictures
 * come either from the camera, written to a timestamped file on external storage, or from the
 * gallery, copied into the cache directory. Both kinds end up in picFiles, and setPicFlowLayout
 * redraws the grid after every change. The id returned by the first successful save is kept in
 * businessId and sent with later saves from the same screen. The static activity field lets
 * another screen finish this one, and onDestroy clears it only if it still points here.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.JuMaiData;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布商机：填写需求、资源和图片，保存后到 RecomBussinessPreviewWebViewActivity 预览并发布（或支付）。
 * 发布完成后由预览界面关闭本界面（activity）。
 */
public class ReleaseBussinessActvity extends BaseActivity {

    /**
     * 正在填写的界面，预览界面发布后将其关闭
     */
    public static Activity activity;

    /**
     * These request codes tell the camera result from the gallery result in onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;/*拍照*/
    private static final int PHOTO_REQUEST_GALLERY = 2;/*相册*/
    /**
     * Caps picFiles: once nine pictures are listed, setPicFlowLayout stops adding the add tile, so
     * no more can be picked.
     */
    private static final int MAX_PIC = 9;

    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private EditText release_bussiness_requires_et;
    private EditText release_bussiness_resources_et;
    private FlowLayout release_bussiness_pic_fl;
    private TextView release_bussiness_hint_tv;

    private UserInfoDTO userInfoDTO;
    private LoadingDialog loadingDialog;
    /**
     * Upload order matches list order: the entry at index i is sent as field "pic" + (i + 1).
     */
    private List<File> picFiles = new ArrayList<>();
    /**
     * File the pending camera capture should write to; onActivityResult resets it to null after
     * each camera result.
     */
    private File cameraFile;
    private String businessId;//已保存的商机id，再次保存时修改同一条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_bussiness);
        // Set before anything else so the preview screen can reach and finish this instance.
        activity = this;
        userInfoDTO = SaveTools.getUserInfo(this);
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setTitleText("发布商机");
        tbt.setRightText("下一步");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {
                inPutContent();
            }
        });
        // isFree == 0 means today's free chance is used, so the hint shows the price; the same
        // flag goes to the preview as the boolean isFree != 0.
        if (RecomBussinessActivity.isFree == 0) {
            release_bussiness_hint_tv.setText("今天的免费机会已使用，发布需支付" + RecomBussinessActivity.cost_money + "元");
        } else {
            release_bussiness_hint_tv.setText("今天可免费发布一次");
        }
        setPicFlowLayout();
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so destroying an older instance after
        // a newer one has started keeps the newer reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        release_bussiness_requires_et = (EditText) findViewById(R.id.release_bussiness_requires_et);
        release_bussiness_resources_et = (EditText) findViewById(R.id.release_bussiness_resources_et);
        release_bussiness_pic_fl = (FlowLayout) findViewById(R.id.release_bussiness_pic_fl);
        release_bussiness_hint_tv = (TextView) findViewById(R.id.release_bussiness_hint_tv);
    }

    /**
     * 显示已选图片和添加按钮
     */
    void setPicFlowLayout() {
        // Rebuilds every tile from scratch on each call, so the grid order always follows
        // picFiles.
        release_bussiness_pic_fl.removeAllViews();
        int screenWidth = MainFragment.width > 0 ? MainFragment.width : Screen.getWidth(this);
        // Tile side is a third of the width less 100, minus 4, with a floor of 60: width 1080
        // gives 980 / 3 = 326 - 4 = 322; width 200 gives 33 - 4 = 29, raised to 60.
        int size = Math.max((screenWidth - 100) / 3 - 4, 60);
        for (final File file : picFiles) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
            imageView.setPadding(4, 4, 4, 4);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageURI(Uri.fromFile(file));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialog deleteDialog = new ExitDialog(ReleaseBussinessActvity.this, new DialogInterfaceCallBack() {
                        @Override
                        public void setSureCallBack(Object obj) {
                            // Removes the File captured by this tile, compared by path, then
                            // redraws so the add tile can reappear below nine pictures.
                            picFiles.remove(file);
                            setPicFlowLayout();
                        }

                        @Override
                        public void setCancleCallBack() {

                        }
                    });
                    deleteDialog.show();
                    deleteDialog.setTitleText("是否删除该图片");
                }
            });
            release_bussiness_pic_fl.addView(imageView);
        }
        // The add tile is drawn only while fewer than MAX_PIC pictures are listed.
        if (picFiles.size() < MAX_PIC) {
            ImageView addView = new ImageView(this);
            addView.setLayoutParams(new ViewGroup.MarginLayoutParams(size, size));
            addView.setPadding(4, 4, 4, 4);
            addView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView.setImageResource(R.drawable.iv_add_image);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePicture();
                }
            });
            release_bussiness_pic_fl.addView(addView);
        }
    }

    private void choosePicture() {
        HeadChannelDialog headChannelDialog = new HeadChannelDialog(this, new HeadChannelDialog.HeadChannelListent() {
            @Override
            public void setCameraBack() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Only with storage mounted is an output file created and passed as EXTRA_OUTPUT;
                // otherwise cameraFile keeps its previous value, null after any earlier camera
                // result, and the photo is not added.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The timestamp in the name keeps successive captures from overwriting each
                    // other.
                    cameraFile = new File(dir, "bussiness_" + System.currentTimeMillis() + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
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
        headChannelDialog.setTitleText("上传图片");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // The photo is read from cameraFile, not from the result intent; exists() skips a
                // cancelled capture that wrote nothing.
                if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
                    picFiles.add(cameraFile);
                    setPicFlowLayout();
                }
                cameraFile = null;
                break;
            case PHOTO_REQUEST_GALLERY:
                // resultCode is not checked; a pick that returns no URI is skipped without a
                // message.
                if (data != null && data.getData() != null) {
                    // The content URI is copied to a real file because the upload adds pictures as
                    // File parameters.
                    File file = copyToCache(data.getData());
                    if (file != null) {
                        picFiles.add(file);
                        setPicFlowLayout();
                    } else {
                        ShowToast.showToast(this, "图片读取失败");
                    }
                }
                break;
        }
    }

    /**
     * 把选中的图片复制成文件，用于上传
     */
    private File copyToCache(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A null stream from the resolver is treated as a read failure, like an exception.
            if (in == null) {
                return null;
            }
            // Named by timestamp in the app cache directory, so repeated picks produce separate
            // files.
            File file = new File(getCacheDir(), "bussiness_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            // Any read or write error returns null, and the caller shows "图片读取失败".
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or failed; close errors are
            // ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 检查输入
     */
    private void inPutContent() {
        String requires = release_bussiness_requires_et.getText().toString().trim();
        String resources = release_bussiness_resources_et.getText().toString().trim();
        // Stops only when both trimmed fields are blank (TextTools.isNull false for each), so
        // either requirement or resource alone is enough.
        if (!TextTools.isNull(requires) && !TextTools.isNull(resources)) {
            ShowToast.showToast(this, "请填写需求或资源");
            return;
        }
        releaseHttp(requires, resources);
    }

    /**
     * 保存商机，成功后预览
     */
    private void releaseHttp(String requires, String resources) {
        // Checked before the loading dialog appears, so an offline tap shows only a toast.
        if (!NetWrokCheck.isCheck(this)) {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
            return;
        }
        // One dialog is created lazily and reused for every save.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setText("请稍候...");
        RequestParams params = new RequestParams(JuMaiData.ADD_BUSSINESS);
        params.addBodyParameter("uid", userInfoDTO.getUid());
        params.addBodyParameter("pwd", userInfoDTO.getPwd());
        // business_id is sent only after an earlier save returned an id, so the first save creates
        // a record and later ones target it.
        if (TextTools.isNull(businessId)) {
            params.addBodyParameter("business_id", businessId);
        }
        params.addBodyParameter("requires", requires);
        params.addBodyParameter("resources", resources);
        for (int i = 0; i < picFiles.size(); i++) {
            // For example, three pictures go out as pic1, pic2 and pic3.
            params.addBodyParameter("pic" + (i + 1), picFiles.get(i));
        }
        Xutils.Post(params, new Xutils.HttpCallBack() {
            @Override
            public void callSuccessBack(String json) {
                // Every callback except callFinishBack dismisses the dialog first, so it never
                // stays up after an answer.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Failures are checked in order, each with its own toast: empty body, unparsable
                // JSON, then a non-200 code or missing result using the server's message.
                if (!TextTools.isNull(json)) {
                    ShowToast.showToast(ReleaseBussinessActvity.this, getResources().getString(R.string.fail_server_data_str));
                    return;
                }
                JsonOneObjectDTO<RecomBussinessDTO> dto = JsonUtils.getRecomBussinessDTO(json);
                if (!TextTools.isNull(dto)) {
                    ShowToast.showToast(ReleaseBussinessActvity.this, getResources().getString(R.string.fail_json_str));
                    return;
                }
                if (dto.getCode() != 200 || !TextTools.isNull(dto.getResult())) {
                    ShowToast.showToast(ReleaseBussinessActvity.this, dto.getMsg());
                    return;
                }
                RecomBussinessDTO saved = dto.getResult();
                // 与预览界面相同：先取 id，再取 business_id
                businessId = saved.getId() != null ? saved.getId() : saved.getBusiness_id();
                // Set before the preview opens; the flag belongs to RecomBussinessManageActivity.
                RecomBussinessManageActivity.isChannel = true;
                Intent intent = new Intent(ReleaseBussinessActvity.this, RecomBussinessPreviewWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recomBussinessDTO", saved);
                // The price is passed as a string and the free flag as a boolean, both read from
                // RecomBussinessActivity's static fields.
                bundle.putBoolean("isFree", RecomBussinessActivity.isFree != 0);
                bundle.putString("cost_money", String.valueOf(RecomBussinessActivity.cost_money));
                intent.putExtras(bundle);
                // This screen stays open underneath; it is closed later through the static
                // activity field.
                startActivity(intent);
            }

            @Override
            public void callCancelBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(ReleaseBussinessActvity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callErrorBack() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ShowToast.showToast(ReleaseBussinessActvity.this, getResources().getString(R.string.fail_server_connect_str));
            }

            @Override
            public void callFinishBack() {

            }
        });
    }
}
