/*
 * Drives the profile step of registration: it shows the stored user's name, company, job and
 * business text, lets each be edited in EditUserInfoActivity, and lets a head picture be taken or
 * picked, cropped to a 300x300 square, uploaded and shown as a circle. On creation it loads the
 * user from SaveTools, then refreshes that record from the server, rebinds the avatar, saves the
 * result and applies JPush settings, with the uid as alias. onResume reloads from SaveTools each
 * time the screen returns, so the shared userInfoDTO field feeds both the text views and the uid
 * and pwd of every request. Pressing save only checks the four shown values and then moves on to
 * RegisterThreeActivity.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MineFragment;
import com.tellefen.xu.jumai.tools.BitmapByte;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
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
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RegisterTwoActivity extends BaseActivity {
    /**
     * Screen width read in onCreate through Screen.getWidth; being static, it keeps the value from
     * the most recently created instance of this activity.
     */
    public static int width;
    /*顶部*/
    private LinearLayout statebar_ll;
    private TopBarTitle topBarTitle;
    /*基本资料*/
    private SimpleDraweeView register_two_head_iv; /*头像*/
    private TextView register_two_name_show_tv; /*姓名*/
    private TextView register_two_company_show_tv; /*公司名称*/
    private TextView register_two_work_show_tv; /*职务*/
    private TextView register_two_bussines_show_tv; /*业务描述*/
    private TextView register_two_save_tv; /*保存*/
    /*头像选择*/
    private HeadChannelDialog headChannelDialog;
    /**
     * Request codes that route onActivityResult: camera, gallery pick and crop. startPhotoZoom
     * passes the literal 3, which matches PHOTO_REQUEST_CUT.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;/*拍照*/
    private static final int PHOTO_REQUEST_GALLERY = 2;/*从相册中选择*/
    private static final int PHOTO_REQUEST_CUT = 3;/*剪切图片*/
    /**
     * Camera output target, built when the activity instance is constructed, so every capture in
     * the same instance writes to the same file name under JuMai/pictures on external storage;
     * onActivityResult reads it back for cropping.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory() +"/JuMai/pictures",
            getPhotoFileName());
    /**
     * Last cropped bitmap; it is uploaded first and then replaced by its circular version, which
     * is what the head view shows.
     */
    private Bitmap cameraBitmap;
    private UserInfoDTO userInfoDTO;
    /**
     * Shared progress dialog: modifyUserInfo creates it once and reuses it, headModify creates a
     * fresh one for each upload, and the callbacks null-check it before dismissing.
     */
    private LoadingDialog loadingDialog;
    /*推送*/
    private boolean isPush;
    /**
     * Together with isPush, these hold the push, sound and vibration preferences that pushSet
     * reads from SaveTools under mnotice, snotice and vnotice.
     */
    private boolean isSound;
    private boolean isVibrator;
    /**
     * Handler message codes; MSG_SET_ALIAS carries the alias String in msg.obj and MSG_SET_TAGS
     * carries a Set of tags.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        width = Screen.getWidth(this);
        // getUserInfo must run before getHttpUserInfo, which reads userInfoDTO's uid and pwd, and
        // init must run before it too because its success callback writes into the views.
        getUserInfo();
        init();
        getHttpUserInfo();
        // Listeners are attached only after init has found the views.
        setListent();
        StateBar.setStateBar(this, statebar_ll, R.color.blue_54);
        topBarTitle.setLeft(true);
        topBarTitle.setRight(false);
        topBarTitle.setTitleText("基本资料");
        topBarTitle.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        // The left button closes this step; the right button is hidden and its callback does
        // nothing.
        topBarTitle.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    void init(){
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        topBarTitle = (TopBarTitle) findViewById(R.id.tbt);
        /*基本资料*/
        register_two_head_iv = (SimpleDraweeView) findViewById(R.id.register_two_head_iv);
        register_two_name_show_tv = (TextView) findViewById(R.id.register_two_name_show_tv);
        register_two_company_show_tv = (TextView) findViewById(R.id.register_two_company_show_tv);
        register_two_work_show_tv = (TextView) findViewById(R.id.register_two_work_show_tv);
        register_two_bussines_show_tv = (TextView) findViewById(R.id.register_two_bussines_show_tv);
        register_two_save_tv = (TextView) findViewById(R.id.register_two_save_tv);
    }

    void setListent(){
        setOnClick(register_two_head_iv);
        setOnClick(register_two_save_tv);
        setOnClick(register_two_name_show_tv);
        setOnClick(register_two_company_show_tv);
        setOnClick(register_two_work_show_tv);
        setOnClick(register_two_bussines_show_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.register_two_head_iv: /*选择头像*/
                // A new dialog is built on every tap; its two callbacks start the camera or the
                // gallery, and the chosen image continues in onActivityResult.
                headChannelDialog = new HeadChannelDialog(
                        RegisterTwoActivity.this, new HeadChannelDialog.HeadChannelListent() {
                    @Override
                    public void setCameraBack() {/*拍照*/
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With external storage mounted the camera writes its full image to
                        // tempFile; otherwise no output URI is given and the camera returns only a
                        // small bitmap in the result extras, which onActivityResult handles
                        // separately.
                        if (android.os.Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                            //执行拍照前，应该先判断SD卡是否存在
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }
                    @Override
                    public void setAlbumBack() {/*相册*/
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                headChannelDialog.show();
                break;
            case R.id.register_two_name_show_tv:
                // Each field opens EditUserInfoActivity with a title, the key for the field and
                // its current value; business passes type 5 where the other three pass 0.
                intentClass("姓名", "name", userInfoDTO.getName(), 0);
                break;
            case R.id.register_two_company_show_tv:
                intentClass("公司名称", "company", userInfoDTO.getCompany(), 0);
                break;
            case R.id.register_two_work_show_tv:
                intentClass("职务", "work", userInfoDTO.getWork(), 0);
                break;
            case R.id.register_two_bussines_show_tv:
                intentClass("业务描述", "business", userInfoDTO.getBusiness(), 5);
                break;
            case R.id.register_two_save_tv:
                // Save validates the texts shown in the views, not the fields of userInfoDTO.
                String name = register_two_name_show_tv.getText().toString().trim();
                String company = register_two_company_show_tv.getText().toString().trim();
                String work = register_two_work_show_tv.getText().toString().trim();
                String business = register_two_bussines_show_tv.getText().toString().trim();
                control(name, company, work, business);
                break;
        }
    }

    /**
     * Packs the four extras read by EditUserInfoActivity and starts it without awaiting a result;
     * onResume rereads the user from SaveTools when this screen comes back.
     */
    void intentClass(String intentTitle, String intentKey, String intentValue, int intentType){
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", intentTitle);
        bundle.putString("key", intentKey);
        // A value for which TextTools.isNull returns false is sent as an empty string; otherwise
        // the value itself is sent, matching how control treats a true result as a filled field.
        bundle.putString("value", !TextTools.isNull(intentValue) ? "" : intentValue);
        bundle.putInt("type", intentType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // -1 is Activity.RESULT_OK; a cancelled capture falls through with nothing done.
                if(resultCode == -1){ /*拍照成功*/
                    // The same mounted check used when the camera was launched decides where the
                    // picture is: in tempFile, or as the thumbnail bitmap under the data extra.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Bitmap bitmap=(Bitmap)data.getExtras().get("data");
                        // The thumbnail is added to the media store and the gallery picker
                        // reopened, so the user picks it there and it reaches cropping through the
                        // PHOTO_REQUEST_GALLERY branch.
                        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"title", "description");
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    //data有返回值说明用户没有取消按钮操作
                    Uri uri = data.getData();

                    //统一资源标识符
                    startPhotoZoom(uri);//裁剪图片
                }
                break;
            case PHOTO_REQUEST_CUT:
                // The crop activity was asked for return-data, so the cropped bitmap comes back
                // under the data extra; a cancelled crop or a missing extra leaves the avatar
                // unchanged.
                if (data != null && data.getExtras() != null && data.getExtras().get("data") != null){ //缩放数据
                    Bundle bundle = data.getExtras();
                    cameraBitmap = (Bitmap) bundle.get("data");//数据流中取出
                    // The upload starts with the square bitmap before it is turned into a circle,
                    // so the server receives the square crop.
                    headModify(cameraBitmap);
                    // The circle's diameter is the shorter side: a 300x280 bitmap gives 280, a
                    // 300x300 one gives 300.
                    if(cameraBitmap.getWidth() <= cameraBitmap.getHeight()){
                        cameraBitmap = BitmapByte.createCircleImage(cameraBitmap, cameraBitmap.getWidth());
                    }else{
                        cameraBitmap = BitmapByte.createCircleImage(cameraBitmap, cameraBitmap.getHeight());
                    }
                    register_two_head_iv.setImageBitmap(cameraBitmap);
                }
                break;
        }
        // The base class sees every result, after the cases above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the fields in the order name, company, work, business and shows a toast for the first
     * one for which TextTools.isNull returns false; for example an empty company with a filled
     * name gives only the company-name toast. When all four pass it opens RegisterThreeActivity
     * and finishes this one; nothing is sent to the server here.
     */
    void control(String name, String company, String work, String business){
        if(TextTools.isNull(name)){
            if(TextTools.isNull(company)){
                if(TextTools.isNull(work)){
                    if(TextTools.isNull(business)){
                        Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        ShowToast.showToast(RegisterTwoActivity.this, "业务描述不能为空");
                    }
                }else{
                    ShowToast.showToast(RegisterTwoActivity.this, "职务不能为空");
                }
            }else{
                ShowToast.showToast(RegisterTwoActivity.this, "公司名称不能为空");
            }
        }else{
            ShowToast.showToast(RegisterTwoActivity.this, "姓名不能为空");
        }
    }

    /**
     * Sends the four profile fields with the stored uid and pwd; on a response with code 200 it
     * copies them and the returned intact value into SaveTools and moves on to
     * RegisterThreeActivity. The server message is shown as a toast before the code is checked;
     * error and cancel only reach callFinishBack, which dismisses the dialog.
     */
    void modifyUserInfo(final String name, final String company,
                        final String work, final String business){
        if(NetWrokCheck.isCheck(RegisterTwoActivity.this)){
            // The dialog is created once and reused on later calls.
            if(loadingDialog == null){
                loadingDialog = new LoadingDialog(RegisterTwoActivity.this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_updateuser.html");
            requestParams.addBodyParameter("uid", userInfoDTO.getUid());
            requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
            requestParams.addBodyParameter("name", name);
            requestParams.addBodyParameter("company", company);
            requestParams.addBodyParameter("work", work);
            requestParams.addBodyParameter("business", business);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // Here a true result from TextTools.isNull means the body is present; the else
                    // branches report an empty body or a response without a usable code.
                    if(TextTools.isNull(json)){
                        JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                        if(TextTools.isNull(jsonOneObjectDTO) && TextTools.isNull(jsonOneObjectDTO.getCode())){
                            ShowToast.showToast(RegisterTwoActivity.this, jsonOneObjectDTO.getMsg());
                            if(jsonOneObjectDTO.getCode() == 200){
                                SaveTools.modfiyUserInfo(RegisterTwoActivity.this, "name", name);
                                SaveTools.modfiyUserInfo(RegisterTwoActivity.this, "company", company);
                                SaveTools.modfiyUserInfo(RegisterTwoActivity.this, "work", work);
                                SaveTools.modfiyUserInfo(RegisterTwoActivity.this, "business", business);
                                SaveTools.modfiyUserInfoIntact(RegisterTwoActivity.this,
                                        jsonOneObjectDTO.getIntact());
                                Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            ShowToast.showToast(RegisterTwoActivity.this, "服务器返回错误");
                        }
                    }else{
                        ShowToast.showToast(RegisterTwoActivity.this, "服务器返回为空");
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
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }
            });
        }else{
            ShowToast.showToast(RegisterTwoActivity.this, "连接网络失败,请检查网络");
        }
    }

    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    private String getPhotoFileName() {
        // Builds the literal IMG, an underscore, the eight-digit date, an underscore and the
        // six-digit time, plus .jpg; it is called from the tempFile initializer, so it runs once
        // per activity instance.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onResume(){
        // Rereading from SaveTools on each resume shows values stored there while another screen
        // was in front.
        super.onResume();
        getUserInfo();
        setUserInfoText();
    }

    /**
     * All four views are left untouched when TextTools.isNull returns false for the record itself.
     */
    void setUserInfoText(){
        if(TextTools.isNull(userInfoDTO)){
            setTextShow(register_two_name_show_tv, userInfoDTO.getName());
            setTextShow(register_two_company_show_tv, userInfoDTO.getCompany());
            setTextShow(register_two_work_show_tv, userInfoDTO.getWork());
            setTextShow(register_two_bussines_show_tv, userInfoDTO.getBusiness());
        }
    }

    /**
     * Fills the view with the value when present; otherwise only the hint is set, and a hint shows
     * only while the view has no text.
     */
    void setTextShow(TextView textView, String value){
        if(TextTools.isNull(value)){
            textView.setText(value);
        }else{
            textView.setHint("未设置");
        }
    }

    /**
     * 裁剪图片
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        //下面这个crop = true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        //aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Because of return-data the cropped image comes back inline, and the PHOTO_REQUEST_CUT
        // branch of onActivityResult reads it.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//去除人脸识别
        // Request code 3 is PHOTO_REQUEST_CUT.
        startActivityForResult(intent, 3);
    }

    private void getUserInfo(){
        userInfoDTO = SaveTools.getUserInfo(RegisterTwoActivity.this);
    }

    /**
     * Uploads a bitmap as the headpic multipart part with uid and pwd: the bitmap's stream is
     * copied in 1024-byte chunks into memory and rewrapped as a ByteArrayInputStream for the
     * request. On code 200 it stores the returned headpic URL in SaveTools and sets
     * MineFragment.isChannle to true; cancel and error dismiss the dialog and toast a connection
     * failure.
     */
    void headModify(Bitmap bitmap){
        if(NetWrokCheck.isCheck(RegisterTwoActivity.this)){
            loadingDialog = new LoadingDialog(RegisterTwoActivity.this);
            loadingDialog.show();
            loadingDialog.setText("正在上传,请稍候...");
            RequestParams params = new RequestParams("https://app.example/api5.php/User/upload_post.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            ByteArrayInputStream contentStream = null;
            InputStream inStream = null;
            ByteArrayOutputStream outStream = null;
            try {
                inStream = BitmapByte.Bitmap2InputStream(bitmap);
                outStream = new ByteArrayOutputStream();// 内存流
                byte[] buffer = new byte[1024];
                int len = -1;
                // read returns -1 at end of stream; each pass writes only the len bytes actually
                // read, so a final short chunk adds no stray bytes.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] content_byte = outStream.toByteArray();

                contentStream = new ByteArrayInputStream(content_byte);
                params.addBodyParameter("headpic", contentStream, ".png",
                        "/JuMai.png");
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if(TextTools.isNull(json)){
                            JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                            if(TextTools.isNull(jsonOneObjectDTO)){
                                ShowToast.showToast(RegisterTwoActivity.this, jsonOneObjectDTO.getMsg());
                                if(jsonOneObjectDTO.getCode() == 200){
                                    MineFragment.isChannle = true;
                                    SaveTools.modfiyUserInfo(RegisterTwoActivity.this,
                                            "headpic", jsonOneObjectDTO.getHeadpic());
                                }
                            }else{
                                ShowToast.showToast(RegisterTwoActivity.this, "服务器返回为空");
                            }
                        }else{
                            ShowToast.showToast(RegisterTwoActivity.this, "服务器返回为空");
                        }
                    }

                    @Override
                    public void callCancelBack() {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(RegisterTwoActivity.this, "连接服务器失败");
                    }

                    @Override
                    public void callErrorBack() {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        ShowToast.showToast(RegisterTwoActivity.this, "连接服务器失败");
                    }

                    @Override
                    public void callFinishBack() {

                    }
                });

                // Closing a ByteArrayInputStream has no effect on its data, so the request queued
                // above can still read the bytes.
                if(contentStream != null){
                    contentStream.close();
                }
            } catch (Exception e) {
                // A failure while copying the bitmap or building the request only hides the
                // dialog, with no toast.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
            } finally{
                // Both copy streams are closed whether or not the upload was queued.
                try {
                    if(outStream != null){
                        outStream.close();
                    }
                    if(inStream != null){
                        inStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            ShowToast.showToast(RegisterTwoActivity.this, "网络连接错误");
        }
    }

    /**
     * Refreshes the user from the server when the network is up and the stored record has a uid.
     * On code 200 the response result becomes userInfoDTO, takes the intact value from the
     * response wrapper, and then drives the avatar, SaveTools, the text views and push setup; any
     * other outcome, including errors and cancels, is ignored.
     */
    void getHttpUserInfo(){
        if(NetWrokCheck.isCheck(RegisterTwoActivity.this)){
            if(TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid())){
                RequestParams requestParams = new RequestParams("https://app.example/api5.php/User/get_userinfo.html");
                requestParams.addBodyParameter("uid", userInfoDTO.getUid());
                requestParams.addBodyParameter("pwd", userInfoDTO.getPwd());
                Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String json) {
                        if(TextTools.isNull(json)){
                            JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(json);
                            if(TextTools.isNull(jsonOneObjectDTO)){
                                if(jsonOneObjectDTO.getCode() == 200){
                                    userInfoDTO = jsonOneObjectDTO.getResult();
                                    userInfoDTO.setIntact(jsonOneObjectDTO.getIntact());
                                    /*headpic*/
                                    if(TextTools.isNull(userInfoDTO.getHeadpic())){
                                        try {
                                            // Loading and failure both show the default head image
                                            // and the avatar is drawn circular; any exception from
                                            // binding is swallowed, so saving, text refresh and
                                            // push setup still run.
                                            ImageOptions options = new ImageOptions
                                                    .Builder().setLoadingDrawableId(R.mipmap.iv_head_defult)
                                                    .setFailureDrawableId(R.mipmap.iv_head_defult)
                                                    .setUseMemCache(true).setCircular(true).setIgnoreGif(true)
                                                    .build();
                                            x.image().bind(register_two_head_iv,
                                                    userInfoDTO.getHeadpic(), options);
                                        }catch (Exception e){
                                        }
                                    }
                                    SaveTools.setUserInfo(RegisterTwoActivity.this, jsonOneObjectDTO.getResult());
                                    setUserInfoText();
                                    // Push setup runs only after a 200 response, so the alias is
                                    // the uid the server returned.
                                    pushSet(userInfoDTO);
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
        }
    }

    /**
     * Applies the saved preferences: with push on it resumes a stopped JPush service or
     * initialises it otherwise, then registers the uid as alias; with push off it stops the
     * service. Sound and vibration are applied through PushSet in both cases.
     */
    private void pushSet(UserInfoDTO userInfoDTO){
        isPush = SaveTools.getBooleanPush(this, "mnotice");
        isSound = SaveTools.getBooleanPush(this, "snotice");
        isVibrator = SaveTools.getBooleanPush(this, "vnotice");
        if(isPush){
            if(JPushInterface.isPushStopped(getApplicationContext())){
                JPushInterface.resumePush(getApplicationContext());
            }else{
                JPushInterface.init(getApplicationContext());
            }
            if(TextTools.isNull(userInfoDTO) || TextTools.isNull(userInfoDTO.getUid())){
                setAlias(userInfoDTO.getUid());
            }
        }else{
            JPushInterface.stopPush(getApplicationContext());
        }
        PushSet.setting(this, isSound, isVibrator);
    }

    /**
     * Empty aliases and ones JPushUtil rejects are dropped; otherwise the alias is registered
     * through mHandler, the same path the one-minute retry uses.
     */
    private void setAlias(String alias){
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!JPushUtil.isValidTagAndAlias(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Result 0 is accepted silently. 6002 with a connection reposts the same alias after 60,000
     * ms, so a retry repeats each minute while that code keeps coming back; any other code ends
     * the attempt without a retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时则一分钟后重试
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Same retry scheme as mAliasCallback, but it resends the tag set under MSG_SET_TAGS.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时则一分钟后重试
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // The alias is sent with null tags, and mAliasCallback receives the result.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    // The tag set is sent with a null alias, and mTagsCallback receives the
                    // result.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
}
