/*
 * Builds the screen for adding or editing either a product/service entry (type 1) or company
 * information (type 2). The user enters a name, an explanation, a main image (shown only for type
 * 1) and up to five gallery images. All of it is then posted as one multipart request. Pictures
 * come from the camera or the gallery picker and pass through the system crop activity. The main
 * image comes back as a bitmap in the result extras. Gallery images are cropped into numbered
 * add<n>.png files in a pictures folder on external storage, and their URIs in listUri drive the
 * rebuilt flow layout. listPath carries the target file URI from each launch to its result.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.bean.BusinessDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.BitmapByte;
import com.tellefen.xu.jumai.tools.BitmapUtil;
import com.tellefen.xu.jumai.tools.DownloadCallback;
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
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Request codes 1–3 drive the main-image flow, which ends in a 320×320 bitmap on add_bus_com_iv.
 * Codes 4–6 drive the gallery flow, which ends with a file URI appended to listUri.
 */
public class AddBusComActivity extends BaseActivity {
    private SimpleDraweeView add_bus_com_iv;
    private Bitmap addBitmap;
    private File headPath;
    /**
     * File URI for the gallery picture being captured or cropped. It is set when the camera or
     * picker is launched and read again in onActivityResult, so it must survive between the launch
     * and the result.
     */
    private Uri listPath;
    // 拍照临时图片
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 相册选择结果
    private static final int PHOTO_REQUEST_GALLERY = 2;
    // 裁剪结果
    private static final int PHOTO_REQUEST_CUT = 3;

    // 拍照临时图片
    private static final int FL_PHOTO_REQUEST_TAKEPHOTO = 4;
    // 相册选择结果
    private static final int FL_PHOTO_REQUEST_GALLERY = 5;
    // 裁剪结果
    private static final int FL_PHOTO_REQUEST_CUT = 6;

    /**
     * Both come from intent extras and may be absent. When present they prefill the form, and
     * their id is sent as userinfo_id so the server edits that record.
     */
    private BusinessDTO businessDTO;
    private ProductDTO productDTO;
    private HeadChannelDialog headChannelDialog;
    private EditText add_bus_com_name_et, add_bus_com_explace_et;
    private FrameLayout add_bus_com_fl;
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    /**
     * Holds the cropped main bitmap, but addHttp overwrites it with the view's drawing cache
     * before uploading.
     */
    private Bitmap cameraBitmap;
    private ImageView add_bus_com_add_iv;
    private FlowLayout add_bus_com_flowlay;
    private TextView add_bus_com_name_tv, add_bus_com_explace_tv, add_bus_com_image_list_tv;
    private TextView add_product_business_sure_tv, add_product_business_cancle_tv;
    private UserInfoDTO userInfoDTO;
    private LoadingDialog loadingDialog;
    /**
     * Remote picture URLs from the DTO being edited. downLoadPic turns them into local files.
     */
    private List<String> listString = new ArrayList<String>();
    /**
     * Local file URIs of the gallery pictures, in display and upload order. Upload part pic<i+1>
     * is taken from index i.
     */
    private List<Uri> listUri = new ArrayList<Uri>();
    private List<Bitmap> listBitmap = new ArrayList<Bitmap>();
    private ExitDialog deleteDialog;
    /**
     * Only its emptiness matters: setText picks the "edit" or "add" title from it.
     */
    private String from;
    /**
     * 1 selects the product/service form and 2 the company form. A missing extra defaults to 1.
     * The value is also sent as the pid parameter.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bus_com);
        // Wipes the pictures folder before recreating it. Names add0.png…add4.png are reused, so
        // stale files from an earlier session would otherwise show up under new URIs.
        delete(new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures"));
        fileCreate();
        // Extras are read before setText, which needs productDTO, businessDTO, from and type.
        businessDTO = (BusinessDTO) getIntent().getSerializableExtra("businessDTO");
        productDTO = (ProductDTO) getIntent().getSerializableExtra("productDTO");
        from = getIntent().getStringExtra("from");
        type = getIntent().getIntExtra("type", 1);
        // Loads the stored user now so that userInfoDTO.getUid() is available for the upload.
        // onResume refreshes it again.
        getUserInfo();
        init();
        setListent();
        // setText can fill listUri via downLoadPic. It therefore runs before
        // setDateDialogFlowLayout, so the first layout pass already shows the downloaded picture
        // slots.
        setText();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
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
        // Builds the initial gallery grid. It must follow init(), because it uses
        // add_bus_com_flowlay.
        setDateDialogFlowLayout();
    }


    /**
     * Looks up every view field. It must run before setListent, setText and
     * setDateDialogFlowLayout, which all dereference these fields.
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        add_bus_com_flowlay = (FlowLayout) findViewById(R.id.add_bus_com_flowlay);
        add_bus_com_iv = (SimpleDraweeView) findViewById(R.id.add_bus_com_iv);
        add_bus_com_fl = (FrameLayout) findViewById(R.id.add_bus_com_fl);

        add_bus_com_name_tv = (TextView) findViewById(R.id.add_bus_com_name_tv);
        add_bus_com_explace_tv = (TextView) findViewById(R.id.add_bus_com_explace_tv);
        add_bus_com_image_list_tv = (TextView) findViewById(R.id.add_bus_com_image_list_tv);
        add_product_business_sure_tv = (TextView) findViewById(R.id.add_product_business_sure_tv);
        add_product_business_cancle_tv = (TextView) findViewById(R.id.add_product_business_cancle_tv);

        add_bus_com_name_et = (EditText) findViewById(R.id.add_bus_com_name_et);
        add_bus_com_explace_et = (EditText) findViewById(R.id.add_bus_com_explace_et);
    }

    /**
     * Fills labels, the title and field contents for the current type. In the edit case it also
     * starts downloading existing gallery pictures. Throughout, a true result from
     * TextTools.isNull is followed by reading the value, so it is used here as a presence check.
     */
    void setText() {
        switch (type) {
            case 1:
                // The frame holding the main image is visible only for products. The company form
                // hides it in case 2.
                if (add_bus_com_fl.getVisibility() == View.GONE) {
                    add_bus_com_fl.setVisibility(View.VISIBLE);
                }
                add_bus_com_name_tv.setText(getResources().getString(R.string.bus_name_str));
                add_bus_com_explace_tv.setText(getResources().getString(R.string.bus_explice_str));
                add_bus_com_image_list_tv.setText(getResources().getString(R.string.bus_image_str));
                // With a present from value the title reads as "edit"; otherwise it reads as
                // "add".
                if (TextTools.isNull(from)) {
                    tbt.setTitleText("编辑产品服务");
                } else {
                    tbt.setTitleText("添加产品服务");
                }
                if (TextTools.isNull(productDTO)) {
                    if (TextTools.isNull(productDTO.getImage())) {
                        try {
                            ImageOptions options = new ImageOptions.Builder()
                                    .setLoadingDrawableId(R.mipmap.iv_product_defult)
                                    .setFailureDrawableId(R.mipmap.iv_product_defult)
                                    .setUseMemCache(true)
                                    .setRadius(10)
                                    .setIgnoreGif(true)
                                    .build();
                            // Errors while binding the remote main image are swallowed. On load
                            // failure the view shows the default product drawable set in the
                            // options.
                            x.image().bind(add_bus_com_iv, productDTO.getImage(), options);
                        } catch (Exception ignored) {

                        }
                    }
                    if (TextTools.isNull(productDTO.getTitle())) {
                        add_bus_com_name_et.setText(productDTO.getTitle());
                    }
                    if (TextTools.isNull(productDTO.getContent())) {
                        add_bus_com_explace_et.setText(productDTO.getContent());
                    }
                    // Replaces listString with the DTO's picture list. downLoadPic then appends
                    // one local URI per entry to listUri.
                    if (TextTools.isNull(productDTO.getPic())) {
                        listString = productDTO.getPic();
                        downLoadPic(listString);
                    }
                }
                break;
            // Company form: same prefill as products, but without the main image.
            case 2:
                if (add_bus_com_fl.getVisibility() == View.VISIBLE) {
                    add_bus_com_fl.setVisibility(View.GONE);
                }
                add_bus_com_name_tv.setText(getResources().getString(R.string.business_name_str));
                add_bus_com_explace_tv.setText(getResources().getString(R.string.business_explice_str));
                add_bus_com_image_list_tv.setText(getResources().getString(R.string.business_image_str));
                if (TextTools.isNull(from)) {
                    tbt.setTitleText("编辑企业信息");
                } else {
                    tbt.setTitleText("添加企业信息");
                }
                if (TextTools.isNull(businessDTO)) {
                    if (TextTools.isNull(businessDTO.getTitle())) {
                        add_bus_com_name_et.setText(businessDTO.getTitle());
                    }
                    if (TextTools.isNull(businessDTO.getContent())) {
                        add_bus_com_explace_et.setText(businessDTO.getContent());
                    }

                    if (TextTools.isNull(businessDTO.getPic())) {
                        listString = businessDTO.getPic();
                        downLoadPic(listString);
                    }
                }
                break;
        }
    }

    /**
     * Only the main image and the two buttons are registered here. Gallery tiles get their own
     * listeners when setDateDialogFlowLayout builds them.
     */
    void setListent() {
        setOnClick(add_bus_com_iv);
        setOnClick(add_product_business_sure_tv);
        setOnClick(add_product_business_cancle_tv);
    }

    /**
     * Re-reads the stored user each time the screen returns to the foreground, so the uid used for
     * upload reflects any change made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Main image tap: the camera or album choice starts request code 1 or 2. The result
            // later goes through the square crop in startPhotoZoom.
            case R.id.add_bus_com_iv:
                headChannelDialog = new HeadChannelDialog(this, new HeadChannelDialog.HeadChannelListent() {
                    @Override
                    public void setCameraBack() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The camera writes its full-size photo to the next free add<n>.png
                            // only when external storage is mounted. Without a mounted card the
                            // camera returns only a thumbnail in the result extras.
                            listPath = setAddPicName();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, listPath);
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }

                    @Override
                    public void setAlbumBack() {
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                headChannelDialog.show();
                headChannelDialog.setTitleText("上传图片");
                break;
            case R.id.add_product_business_cancle_tv:
                finish();
                break;
            // The title is trimmed but the explanation is kept as typed. Validation and upload
            // happen in inputContent.
            case R.id.add_product_business_sure_tv:
                String title = add_bus_com_name_et.getText().toString().trim();
                String explace = add_bus_com_explace_et.getText().toString();
                inputContent(title, explace);
                break;
        }
    }


    /**
     * Rebuilds the gallery grid from listUri each time: one tile per URI, then an "add" tile while
     * fewer than five pictures exist. Tapping a tile asks for confirmation before removing it. The
     * add tile opens the camera/album chooser with request codes 4 and 5.
     */
    void setDateDialogFlowLayout() {

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Clearing first keeps the grid in step with listUri, because every call re-adds all
        // tiles.
        add_bus_com_flowlay.removeAllViews();
        if (listUri != null) {
            for (final Uri uri : listUri) {
                LogUtils.i("   uri=" + uri);
                final ImageView item_bg_image_iv = (ImageView) mInflater.inflate(R.layout.item_add_bus_com, add_bus_com_flowlay, false);
                switch (MainFragment.width) {
                    case 1152:
                        // Tiles are a third of the width minus a margin, with a 16:9 height. With
                        // width 1152: (1152−120)/3−4 = 340 wide and 340·9/16 = 191 high in integer
                        // math. The default branch with width 1080 gives (1080−100)/3−4 = 322 wide
                        // and 181 high.
                        item_bg_image_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 120) / 3 - 4, ((MainFragment.width - 120) / 3 - 4) * 9 / 16));
                        item_bg_image_iv.setPadding(4, 4, 4, 4);
                        break;
                    default:
                        item_bg_image_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, ((MainFragment.width - 100) / 3 - 4) * 9 / 16));

                        item_bg_image_iv.setPadding(4, 4, 4, 4);
                        break;
                }

                item_bg_image_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                item_bg_image_iv.setImageURI(uri);
                add_bus_com_flowlay.addView(item_bg_image_iv);
                item_bg_image_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        deleteDialog = new ExitDialog(AddBusComActivity.this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                // Removes the picture from listUri and redraws. The file on disk
                                // stays, so its add<n>.png name can be taken again by
                                // setAddPicName.
                                listUri.remove(uri);
                                add_bus_com_flowlay.removeView(v);
                                setDateDialogFlowLayout();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                        deleteDialog.show();
                        deleteDialog.setTitleText("是否删除该图片");
                    }
                });
            }
            // Caps the gallery at five pictures by showing the add tile only below that count. The
            // add tile always uses the 100-pixel margin formula, even when width is 1152.
            if (listUri.size() < 5) {
                add_bus_com_add_iv = new ImageView(this);
                // Same 16:9 tile size as the default branch above.
                add_bus_com_add_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, ((MainFragment.width - 100) / 3 - 4) * 9 / 16));
                add_bus_com_add_iv.setPadding(4, 4, 4, 4);

                add_bus_com_add_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                add_bus_com_add_iv.setImageResource(R.drawable.bg_add_bg);
                add_bus_com_flowlay.addView(add_bus_com_add_iv);
                add_bus_com_add_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headChannelDialog = new HeadChannelDialog(AddBusComActivity.this, new HeadChannelDialog.HeadChannelListent() {
                            @Override
                            public void setCameraBack() {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    listPath = setAddPicName();
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, listPath);
                                }
                                startActivityForResult(intent, FL_PHOTO_REQUEST_TAKEPHOTO);
                            }

                            @Override
                            public void setAlbumBack() {

                                // The target file is chosen before the picker opens.
                                // FL_PHOTO_REQUEST_GALLERY then crops the picked image into this
                                // file.
                                listPath = setAddPicName();
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, FL_PHOTO_REQUEST_GALLERY);
                            }
                        });
                        headChannelDialog.show();
                        headChannelDialog.setTitleText("上传图片");
                    }
                });
            }

        } else {
            // Fallback that shows only the add tile, with the same chooser as above.
            add_bus_com_add_iv = new ImageView(this);
            add_bus_com_add_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, ((MainFragment.width - 100) / 3 - 4) * 9 / 16));
            add_bus_com_add_iv.setPadding(4, 4, 4, 4);

            add_bus_com_add_iv.setScaleType(ImageView.ScaleType.FIT_XY);
            add_bus_com_add_iv.setImageResource(R.drawable.bg_add_bg);
            add_bus_com_flowlay.addView(add_bus_com_add_iv);
            add_bus_com_add_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headChannelDialog = new HeadChannelDialog(AddBusComActivity.this, new HeadChannelDialog.HeadChannelListent() {
                        @Override
                        public void setCameraBack() {
                            listPath = setAddPicName();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, listPath);
                            }
                            startActivityForResult(intent, FL_PHOTO_REQUEST_TAKEPHOTO);
                        }

                        @Override
                        public void setAlbumBack() {

                            listPath = setAddPicName();
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, FL_PHOTO_REQUEST_GALLERY);
                        }
                    });
                    headChannelDialog.show();
                    headChannelDialog.setTitleText("上传图片");
                }
            });
        }
    }

    /**
     * Routes each result by request code. Camera results feed a crop of the captured file. Picker
     * results feed a crop of the chosen image. Crop results either show the main bitmap (code 3)
     * or append listPath to listUri (code 6). Only the camera branches check resultCode; the
     * others rely on data being null after a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // listUri has not changed since the camera launch, so setAddPicName
                        // returns the same URI the camera wrote to, and the crop reads that photo.
                        listPath = setAddPicName();
                        startPhotoZoom(listPath, PHOTO_REQUEST_CUT);
                    } else {
                        // Without mounted storage the thumbnail from the extras is inserted into
                        // MediaStore. The picker is then opened so the user can select it, and
                        // that path continues through PHOTO_REQUEST_GALLERY.
                        if (TextTools.isNull(data) && TextTools.isNull(data.getExtras())) {
                            MediaStore.Images.Media.insertImage(getContentResolver(),
                                    (Bitmap) data.getExtras().get("data"), "title",
                                    "description");
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                        }
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    // The picked image's content URI goes straight to the square crop. Its bitmap
                    // comes back under the key "data".
                    startPhotoZoom(data.getData(), PHOTO_REQUEST_CUT);
                }

                break;
            case PHOTO_REQUEST_CUT:
                if (data != null && data.getExtras() != null) {
                    // The cropped 320×320 bitmap is displayed. addHttp later uploads what the view
                    // draws.
                    cameraBitmap = (Bitmap) data.getExtras().get("data");
                    add_bus_com_iv.setImageBitmap(cameraBitmap);
                }
                break;
            case FL_PHOTO_REQUEST_TAKEPHOTO:
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        listPath = setAddPicName();
                        // Source and output are the same file, so the crop overwrites the captured
                        // photo with the cropped version in place.
                        startPhotoZoom_line(listPath, FL_PHOTO_REQUEST_CUT, listPath);
                    } else {
                        if (TextTools.isNull(data) && TextTools.isNull(data.getExtras())) {
                            MediaStore.Images.Media.insertImage(getContentResolver(),
                                    (Bitmap) data.getExtras().get("data"), "title",
                                    "description");
                            // In this fallback listPath becomes the MediaStore collection URI, not
                            // a single file. A later FL crop writes to that URI.
                            listPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    listPath);
                            startActivityForResult(i, FL_PHOTO_REQUEST_GALLERY);
                        }
                    }
                }
                break;
            case FL_PHOTO_REQUEST_GALLERY:
                if (data != null) {

                    // listPath was normally set when the picker opened. It is recomputed only if
                    // that value is gone.
                    if (listPath == null) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            listPath = setAddPicName();
                        } else {
                            if (TextTools.isNull(data) && TextTools.isNull(data.getExtras())) {
                                MediaStore.Images.Media.insertImage(getContentResolver(),
                                        (Bitmap) data.getExtras().get("data"), "title",
                                        "description");
                                listPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            }
                        }
                    }
                    // The picked image (content URI) is the crop source, and listPath is where the
                    // cropped JPEG is written.
                    startPhotoZoom_line(data.getData(), FL_PHOTO_REQUEST_CUT, listPath);
                }
                break;
            case FL_PHOTO_REQUEST_CUT: // 图片
                if (data != null && data.getExtras() != null) {
                    // The crop wrote to listPath, so that URI is recorded and the grid rebuilt.
                    // The append happens only when the result carries an extras bundle.
                    listUri.add(listPath);
                    setDateDialogFlowLayout();
                }
                break;
        }
        // The superclass call comes after handling, so BaseActivity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives add<count>.png when TextTools.isNull(listUri) is true, otherwise add0.png. For
     * example, two pictures give add2.png.
     */
    private String getPhotoFileName() {
        return TextTools.isNull(listUri) ? "add" + listUri.size() + ".png" : "add0.png";
    }

    /**
     * Starts the system crop on uri with a fixed 1:1 frame scaled to 320×320. "return-data" true
     * means the bitmap comes back in the result extras rather than as a file. The result arrives
     * under the request code passed as type.
     */
    private void startPhotoZoom(Uri uri, int type) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // Scaling lets images smaller than 320 pixels be enlarged to fill the output size.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, type);

    }

    /**
     * Free-ratio crop of uri, with no aspect or output size given, written as JPEG to uriOut. The
     * result carries no bitmap, so the caller reads the file through its own stored URI.
     */
    private void startPhotoZoom_line(Uri uri, int type, Uri uriOut) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("scale", true);
        // return-data = false
        intent.putExtra("return-data", false);
        // 裁剪结果写入 uriOut
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
        // The format is passed as the enum's string name, which is the form the crop intent takes
        // here.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, type);
    }

    /**
     * Creates the pictures folder, parents included, only when external storage is mounted. With
     * no card mounted, later add<n>.png paths point at a folder that does not exist.
     */
    void fileCreate() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Reads the stored user. addHttp dereferences the result for the uid.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * Checks in order: name, then explanation, then at least one gallery picture. The first
     * missing item stops the check with its own toast, so only one message shows at a time.
     */
    private void inputContent(String title, String explace) {
        if (TextTools.isNull(title)) {
            if (TextTools.isNull(explace)) {
                // The size check also rejects an empty list, so deleting every gallery tile blocks
                // the upload.
                if (TextTools.isNull(listUri) && listUri.size() > 0) {
                    addHttp(title, explace);
                } else {
                    ShowToast.showToast(this, "至少要添加一张图片");
                }
            } else {
                ShowToast.showToast(this, "说明不能为空");
            }
        } else {
            ShowToast.showToast(this, "名称不能为空");
        }
    }

    /**
     * Sends the form as one multipart POST when the network check passes. The loading dialog is
     * created once and reused across attempts. The result handler closes this screen only on code
     * 200.
     */
    private void addHttp(String title, String explace) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("正在上传...");
            RequestParams requestParams = new RequestParams("http://app.shop.example/api5.php/User/add_user_info.html");
            //编辑时带上原有记录的id
            if (TextTools.isNull(businessDTO) && TextTools.isNull(businessDTO.getId())) {
                requestParams.addBodyParameter("userinfo_id", businessDTO.getId());
            }
            // In edit mode the record id is added from whichever DTO is present. The product id is
            // added after the business id when both exist.
            if (TextTools.isNull(productDTO) && TextTools.isNull(productDTO.getId())) {
                requestParams.addBodyParameter("userinfo_id", productDTO.getId());
            }
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("title", title);
            // pid carries the form type: 1 for a product, 2 for a company.
            requestParams.addBodyParameter("pid", String.valueOf(type));
            requestParams.addBodyParameter("content", explace);
            // The drawing cache must be enabled before getDrawingCache, or no bitmap is returned.
            // This uploads whatever the view currently shows, whether the cropped image, a remote
            // image or the placeholder.
            add_bus_com_iv.setDrawingCacheEnabled(true);
            cameraBitmap = add_bus_com_iv.getDrawingCache();
            if (TextTools.isNull(cameraBitmap)) {
                LogUtils.i("@@@@    cameraBitmap.size=" + BitmapUtil.getBitmapSize(cameraBitmap));
                // Index −1 only shapes the part's file name, which becomes "/JuMai-1.png".
                addRequestParams(requestParams, cameraBitmap, "image", -1);
            }
            if (TextTools.isNull(listUri) && listUri.size() > 0) {
                int size = listUri.size();
                for (int i = 0; i < size; i++) {
                    // Each local URI is turned into a file path. The files go out as pic1…picN in
                    // listUri order, for example three pictures give pic1, pic2, pic3.
                    requestParams.addBodyParameter("pic" + (i + 1), new File(getRealFilePath(listUri.get(i))));
                }
            }
            // Every callback path dismisses the loading dialog except callFinishBack, so the
            // dialog never stays up after a response or an error.
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {

                @Override
                public void callSuccessBack(String json) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            ShowToast.showToast(AddBusComActivity.this, jsonOneObjectDTO.getMsg());
                            // The server message is toasted whatever the code. Only code 200 saves
                            // the returned section into stored user info, sets the static change
                            // flags read by the product or business list and MainFragment, and
                            // finishes the screen.
                            if (jsonOneObjectDTO.getCode() == 200) {
                                switch (type) {
                                    case 1:
                                        if (TextTools.isNull(jsonOneObjectDTO.getResult().getProduct())) {
                                            SaveTools.modfiyUserInfo(AddBusComActivity.this, "product", jsonOneObjectDTO.getResult().getProduct());
                                        }
                                        ProductActivity.isChannel = true;
                                        MainFragment.isMine = true;
                                        break;
                                    case 2:
                                        if (TextTools.isNull(jsonOneObjectDTO.getResult().getCompanyinfo())) {
                                            SaveTools.modfiyUserInfo(AddBusComActivity.this, "companyinfo", jsonOneObjectDTO.getResult().getCompanyinfo());
                                        }
                                        BusinessActivity.isChannel = true;
                                        MainFragment.isMine = true;
                                        break;
                                }
                                // Any other code, or an unparseable reply, leaves the form open so
                                // the user can retry.
                                finish();
                            }
                        }
                    }
                }

                // Cancel and error share the same dismiss-and-toast handling.
                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(AddBusComActivity.this, "上传失败,请重试");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(AddBusComActivity.this, "上传失败,请重试");
                }

                @Override
                public void callFinishBack() {
                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可以,请检查网络");
        }
    }

    /**
     * Copies the bitmap's stream into a byte array in 1 KB chunks, then adds it as a multipart
     * part named key with file name "/JuMai<index>.png". Any exception during the copy is
     * swallowed, and the part is then simply not added.
     */
    private void addRequestParams(RequestParams requestParams, Bitmap bitmap, String key, int index) {
        LogUtils.i("  bitmap.size()=" + BitmapUtil.getBitmapSize(bitmap));
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            // BitmapByte.Bitmap2InputStream supplies the encoded bytes. The loop below only
            // buffers them into memory.
            inStream = BitmapByte.Bitmap2InputStream(bitmap);
            outStream = new ByteArrayOutputStream();
            //创建存放字节流的数组
            byte[] buff = new byte[1024];
            int len = 0;
            //读取bitmap字节流，写入到内存数组
            while ((len = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, len);
            }
            // Wrapping the bytes in a new ByteArrayInputStream lets the request own a stream
            // independent of inStream, which is closed in finally.
            byte[] content_byte = outStream.toByteArray();
            InputStream is2 = new ByteArrayInputStream(content_byte);
            requestParams.addBodyParameter(key, is2, ".png", "/JuMai" + index + ".png");
            if (TextTools.isNull(is2)) {
                is2.close();
            }
        } catch (Exception e) {

        } finally {
            // Both streams are closed on success and on failure. A close error is only printed.
            try {
                if (TextTools.isNull(outStream)) {
                    outStream.close();
                }
                if (TextTools.isNull(inStream)) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public String getImagePathFromUri(Uri fileUrl) {
        String fileName = null;
        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            if (fileUrl.getScheme().toString().compareTo("content") == 0) {
                // content://开头的uri
                Cursor cursor = getContentResolver().query(fileUrl, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    fileName = cursor.getString(column_index);
                    if (!fileName.startsWith("/storage") && !fileName.startsWith("/mnt")) {
                        // 检查是否有"/mnt"前缀
                        fileName = "/mnt" + fileName;
                    }
                    cursor.close();
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) {
                // file:///开头的uri
                fileName = filePathUri.toString();
                fileName = filePathUri.toString().replace("file://", "");
                // 从"/sdcard"处截取路径
                int index = fileName.indexOf("/sdcard");
                if (index != -1) {
                    fileName = fileName.substring(index);
                }
            }
        }
        return fileName;
    }

    /**
     * Queries only the DATA column and returns the first row's value. It expects the provider to
     * return a cursor with at least one row.
     */
    public String uri2Path(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); //记住 _data 所在的位置
        cursor.moveToFirst();
        String img_path = cursor.getString(actual_image_column_index);
        return img_path;
    }

    /**
     * Maps the i-th remote URL to local add<i>.png, so downloaded pictures take the same names
     * setAddPicName hands out.
     */
    void downLoadPic(List<String> listString) {
        for (int i = 0; i < listString.size(); i++) {
            File file = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", "add" + i + ".png");
            // The URI is added before the download starts, so the tile and upload slot exist at
            // once. Each successful download then redraws the grid so the finished file appears.
            listUri.add(Uri.fromFile(file));
            Xutils.DownLoad(listString.get(i), file.toString(), new DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    setDateDialogFlowLayout();
                }
            });
        }
    }

    /**
     * Deletes depth-first: a file directly, a directory after all its children. A path that is
     * neither file nor directory is left alone.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            // Children are deleted before the parent, because a non-empty directory cannot be
            // removed.
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Returns a filesystem path for a URI. A null or "file" scheme uses the URI path. A "content"
     * scheme reads the MediaStore DATA column from the first row. Any other scheme, a missing
     * column or an empty cursor gives null.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri != null) {
            data = null;
            String scheme = uri.getScheme();
            if (scheme == null)
                data = uri.getPath();
            else if ("file".equals(scheme)) {
                data = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return data;
    }

    // 取 add<n>.png 作为新图片文件名；已被占用时改用 0..4 中最后一个空闲的序号
    private Uri setAddPicName() {
        // Example: listUri holds add1 and add2 after add0 was deleted, so the size gives add2,
        // which is taken. Scanning 0..4 finds 0, 3 and 4 free and keeps the last, add4. If every
        // index were taken, the original add<size>.png would be returned.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", "add" + listUri.size() + ".png"));
        for (Uri uri1 : listUri) {
            if (uri1.equals(uri)) {
                // Once a clash is found, the outer loop keeps scanning listUri. Each later clash
                // repeats this same search with the same outcome.
                for (int i = 0; i < 5; i++) {
                    Uri uriAdd = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", "add" + i + ".png"));
                    boolean isHave = false;
                    for (Uri uri2 : listUri) {
                        if (uriAdd.equals(uri2)) {
                            isHave = true;
                        }
                    }
                    if (!isHave) {
                        uri = uriAdd;
                    }
                }
            }
        }
        return uri;
    }
}
