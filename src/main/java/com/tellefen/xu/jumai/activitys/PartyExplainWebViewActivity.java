/*
 * Hosts a rich-text editor page from the app's assets in a WebView and drives it by calling the
 * page's JavaScript functions for bold, underline, font size, color, images and video. Toolbar
 * taps post javascript: URLs through the shared handler, and any text passed in goes through
 * toJsString so it can sit inside a single-quoted JS literal. Pictures come from the camera or the
 * gallery through onActivityResult, are resolved to a file path and uploaded with xUtils, and the
 * returned image URL is inserted into the page. Either top-bar button asks the page for its HTML;
 * once JsUtil's listener delivers it, the handler returns it to the caller as the "content" extra
 * with result code 1 and finishes.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JsUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PictureDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.tellefen.xu.jumai.views.VideoDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.http.RequestParams;

/**
 * Description:
 * 选择编写正文页面
 */
public class PartyExplainWebViewActivity extends BaseActivity {
    /**
     * Editor view. Every formatting action reaches the page through loadUrl("javascript:...") on
     * this WebView.
     */
    private WebView party_explain_wv;
    /**
     * Toolbar icons. The bold, underline and size icons are swapped between plain and blue images
     * to show the locally tracked on/off state.
     */
    private ImageView party_explain_b_iv, party_explain_u_iv, party_explain_i_iv, party_explain_typeface_size_iv,
            party_explain_typeface_color_iv, party_explain_bg_iv, party_explain_picture_iv, party_explain_video_iv;
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    /**
     * Object exposed to the page under the name "JsUtil". It carries the starting content and
     * reports edited HTML back through its ContentListent.
     */
    private JsUtil jsUtil;
    /**
     * Text passed in through the "content" extra. It stays null when the extra is absent, and the
     * i_iv button reloads it into the editor.
     */
    private String content;
    /**
     * Value passed to the page's setFontSize. The popup uses 4 for big, 3 for middle and 2 for
     * small, and 3 is also what the toggle-off path restores.
     */
    private int typefaceSize = 3;
    private int typefaceColor = R.color.black_33;
    /**
     * Toggles kept only on the Java side. They flip on each tap and are never read back from the
     * editor, so they follow the tap count rather than the formatting at the cursor.
     */
    private boolean isBold = false, isU = false, isTypefaceSize = false, isTypefaceColor = false;
    /**
     * Rebuilt on each open by showSizePopupWindow / showColorPopupWindow; the fields let the
     * option listeners dismiss the window they belong to.
     */
    private PopupWindow popupWindow_typeface_size, popupWindow_typeface_color;
    /**
     * Built once per activity instance, so its timestamped name is fixed at construction and every
     * camera capture in the same session writes to the same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory()+"/JuMai/pictures", getPhotoFileName());
    // 相机返回
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 相册返回
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Gallery result URI. As a field, it keeps an earlier value if neither branch of the gallery
     * case assigns it.
     */
    private Uri pathUri;
    /**
     * Created lazily on the first upload and reused afterwards; callFinishBack dismisses it
     * whether the upload succeeds or fails.
     */
    private LoadingDialog loadingDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_explain_webview);
        // Both checks are needed: getStringExtra returns null when the extra is missing, and
        // content must then stay null so the reload button does nothing.
        if (getIntent() != null && getIntent().getStringExtra("content") != null) {
            content = getIntent().getStringExtra("content");
        }
        init();
    }

    /**
     * 初始化
     */
    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        party_explain_b_iv = (ImageView) findViewById(R.id.party_explain_b_iv);
        party_explain_u_iv = (ImageView) findViewById(R.id.party_explain_u_iv);
        party_explain_i_iv = (ImageView) findViewById(R.id.party_explain_i_iv);
        party_explain_typeface_size_iv = (ImageView) findViewById(R.id.party_explain_typeface_size_iv);
        party_explain_typeface_color_iv = (ImageView) findViewById(R.id.party_explain_typeface_color_iv);
        party_explain_bg_iv = (ImageView) findViewById(R.id.party_explain_bg_iv);
        party_explain_picture_iv = (ImageView) findViewById(R.id.party_explain_picture_iv);
        party_explain_video_iv = (ImageView) findViewById(R.id.party_explain_video_iv);
        party_explain_wv = (WebView) findViewById(R.id.party_explain_wv);

        jsUtil = new JsUtil(this);
        // The starting text is handed to JsUtil before the page loads, so the page can presumably
        // read it through the bridge.
        jsUtil.content = content;
        // The callback may not arrive on the main thread, so the string is wrapped in a Message
        // and sent to handler. handleMessage then sets the result and finishes on the handler's
        // thread.
        jsUtil.setContextListent(new JsUtil.ContentListent() {
            @Override
            public void callBack(String str) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("content", str);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        // Loads the editor page from the APK assets; the javascript: calls below only work after
        // this page defines its functions.
        party_explain_wv.loadUrl("file:///android_asset/index.html");
        party_explain_wv.setWebChromeClient(new WebChromeClient());
        party_explain_wv.getSettings().setAllowFileAccess(true);
        // JavaScript must be enabled both for the page's editor script and for the javascript:
        // URLs this class sends.
        party_explain_wv.getSettings().setJavaScriptEnabled(true);
        // Makes jsUtil reachable from page script as the global "JsUtil". Only methods that JsUtil
        // exposes to JavaScript can be called from the page.
        party_explain_wv.addJavascriptInterface(jsUtil, "JsUtil");

        // bg_iv gets no listener here, so taps on it do nothing in onClick.
        setOnClick(party_explain_b_iv);
        setOnClick(party_explain_u_iv);
        setOnClick(party_explain_typeface_size_iv);
        setOnClick(party_explain_typeface_color_iv);
        setOnClick(party_explain_picture_iv);
        setOnClick(party_explain_video_iv);
        setOnClick(party_explain_i_iv);
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setRightText("确定");
        tbt.setTitleText("活动详情");
        // Back and confirm behave the same: both request the page HTML, which ends in
        // handleMessage returning it and finishing. Neither finishes the activity directly.
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                // A posted Runnable runs through the Runnable's own callback, not through
                // handleMessage, so these posts never trigger the finish path. Only the Message
                // from JsUtil does.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:getInnerHtml()");
                    }
                });
                // Hides the soft keyboard that the WebView's editable area may have opened before
                // the activity goes away.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);
            }

            @Override
            public void setRightBack() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:getInnerHtml()");
                    }
                });
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tbt.getWindowToken(), 0);
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v view
     */
    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 加粗
            case R.id.party_explain_b_iv:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setBold()");
                    }
                });
                // Icon and flag flip regardless of what setBold did in the page. Two taps, for
                // example, return the icon to plain even if the selection changed in between.
                if (isBold) {
                    party_explain_b_iv.setImageResource(R.mipmap.iv_b);
                    isBold = false;
                } else {
                    party_explain_b_iv.setImageResource(R.mipmap.iv_b_blue);
                    isBold = true;
                }
                break;
            // 下划线
            case R.id.party_explain_u_iv:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setUnderline()");
                    }
                });
                if (isU) {
                    party_explain_u_iv.setImageResource(R.mipmap.iv_u);
                    isU = false;
                } else {
                    party_explain_u_iv.setImageResource(R.mipmap.iv_u_blue);
                    isU = true;
                }
                break;
            // 载入原有正文
            case R.id.party_explain_i_iv:
                // Nothing is sent when no starting content was passed or it is empty. Otherwise
                // the page's HTML is replaced with the escaped original text.
                if (content != null && !"".equals(content)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            party_explain_wv.loadUrl("javascript:setInnerHtml('" + toJsString(content) + "')");
                        }
                    });
                }
                break;
            // 文字大小
            case R.id.party_explain_typeface_size_iv:
                // A second tap while a size is active resets it instead of reopening the popup:
                // flag cleared, icon back to plain, and setFontSize(3) sent.
                if (isTypefaceSize) {
                    isTypefaceSize = false;
                    party_explain_typeface_size_iv.setImageResource(R.mipmap.iv_typeface_size);
                    typefaceSize = 3;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            party_explain_wv.loadUrl("javascript:setFontSize(" + typefaceSize + ")");
                        }
                    });
                } else {
                    showSizePopupWindow(v);
                }
                break;
            // 文字颜色
            case R.id.party_explain_typeface_color_iv:
                // Color has no toggle-off path; every tap opens the palette.
                showColorPopupWindow(v);
                break;
            // 添加图片
            case R.id.party_explain_picture_iv:
                PictureDialog pictureDialog = new PictureDialog(this, new PictureDialog.PicturueChannelListent() {
                    @Override
                    public void setCameraBack() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The output file is given to the camera only while external storage is
                        // mounted. Otherwise the camera returns just a thumbnail bitmap in the
                        // result extras, which onActivityResult handles.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                    }

                    @Override
                    public void setAlbumBack() {
                        //调用android的图库
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                    }
                });
                pictureDialog.show();
                break;
            // 视频地址
            case R.id.party_explain_video_iv:
                VideoDialog videoDialog = new VideoDialog(this, new VideoDialog.VideoListent() {
                    @Override
                    public void callBack(final String str) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The URL typed in the dialog is escaped so quotes or backslashes
                                // in it cannot end the single-quoted JS argument early.
                                party_explain_wv.loadUrl("javascript:addVideo('" + toJsString(str) + "')");
                            }
                        });
                    }
                });
                videoDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置文字大小
     */
    private void showSizePopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_typeface_size, null);
        TextView big, middle, small;
        big = (TextView) contentView.findViewById(R.id.typeface_size_big_tv);
        middle = (TextView) contentView.findViewById(R.id.typeface_size_middle_tv);
        small = (TextView) contentView.findViewById(R.id.typeface_size_small_tv);
        // Passing true makes the window focusable, so it takes key events such as back while it is
        // shown.
        popupWindow_typeface_size = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // INPUT_METHOD_NOT_NEEDED keeps the soft keyboard from being raised or used for this
        // popup.
        popupWindow_typeface_size.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow_typeface_size.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_typeface_size.setFocusable(true);
        popupWindow_typeface_size.setOutsideTouchable(false);
        // An empty background drawable is set because, on older platform versions, a PopupWindow
        // without a background does not dismiss on back.
        popupWindow_typeface_size.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Placed at fixed pixel offsets from the icon's screen position. For example, an icon at
        // (300, 1500) puts the popup's top-left at (230, 1410).
        popupWindow_typeface_size.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] - 70, location[1] - 90);
        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing any size marks size as active, turns the icon blue, stores the value,
                // and dismisses the popup after queuing the page call.
                isTypefaceSize = true;
                party_explain_typeface_size_iv.setImageResource(R.mipmap.iv_typeface_size_blue);
                typefaceSize = 4;
                // The Runnable reads the field when it runs rather than capturing the value. It
                // still gets 4, because nothing changes typefaceSize between the post and the run
                // on the same thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setFontSize(" + typefaceSize + ")");
                    }
                });
                popupWindow_typeface_size.dismiss();
            }
        });
        middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTypefaceSize = true;
                party_explain_typeface_size_iv.setImageResource(R.mipmap.iv_typeface_size_blue);
                typefaceSize = 3;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setFontSize(" + typefaceSize + ")");
                    }
                });
                popupWindow_typeface_size.dismiss();
            }
        });
        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTypefaceSize = true;
                party_explain_typeface_size_iv.setImageResource(R.mipmap.iv_typeface_size_blue);
                typefaceSize = 2;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setFontSize(" + typefaceSize + ")");
                    }
                });
                popupWindow_typeface_size.dismiss();
            }
        });
    }

    /**
     * 设置文字颜色
     */
    private void showColorPopupWindow(View view) {
        // Same popup setup as the size window, with a larger offset. For an icon at (300, 1500),
        // the palette's top-left lands at (160, 1310).
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_typefacce_color, null);
        TextView typeface_color_blue_1D_tv, typeface_color_green_00_tv, typeface_color_grey_1c_tv,
                typeface_color_grey_53_tv, typeface_color_purple_61_tv, typeface_color_red_7d_tv,
                typeface_color_yellow_f3_tv, typeface_color_red_E7_tv;
        typeface_color_blue_1D_tv = (TextView) contentView.findViewById(R.id.typeface_color_blue_1D_tv);
        typeface_color_green_00_tv = (TextView) contentView.findViewById(R.id.typeface_color_green_00_tv);
        typeface_color_grey_1c_tv = (TextView) contentView.findViewById(R.id.typeface_color_grey_1c_tv);
        typeface_color_grey_53_tv = (TextView) contentView.findViewById(R.id.typeface_color_grey_53_tv);
        typeface_color_purple_61_tv = (TextView) contentView.findViewById(R.id.typeface_color_purple_61_tv);
        typeface_color_red_7d_tv = (TextView) contentView.findViewById(R.id.typeface_color_red_7d_tv);
        typeface_color_yellow_f3_tv = (TextView) contentView.findViewById(R.id.typeface_color_yellow_f3_tv);
        typeface_color_red_E7_tv = (TextView) contentView.findViewById(R.id.typeface_color_red_E7_tv);
        popupWindow_typeface_color = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_typeface_color.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow_typeface_color.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_typeface_color.setFocusable(true);
        popupWindow_typeface_color.setOutsideTouchable(false);
        popupWindow_typeface_color.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow_typeface_color.showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] - 140, location[1] - 190);
        // Each swatch stores a color resource in typefaceColor but sends its own hex literal to
        // setColor, so the page color comes from the string in the Runnable, not from the
        // resource.
        typeface_color_blue_1D_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.blue_1D;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#1D2089')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_green_00_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.green_00;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#00514C')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_grey_1c_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.grey_1c;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#1c1c1c')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_grey_53_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.grey_53;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#535353')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_purple_61_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.purple_61;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#611987')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_red_7d_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.red_7D;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#7D0000')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_yellow_f3_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.yellow_f3;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#F39801')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
        typeface_color_red_E7_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceColor = R.color.red_E7;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        party_explain_wv.loadUrl("javascript:setColor('#E70012')");
                    }
                });
                popupWindow_typeface_color.dismiss();
            }
        });
    }

    /**
     * 转换为JavaScript单引号字符串内容
     */
    private static String toJsString(String value) {
        // String.valueOf turns a null argument into the four-character text "null" instead of
        // throwing.
        String s = String.valueOf(value);
        // The extra 16 chars of capacity cover a few escapes. Each escaped char grows from 1 to 6
        // chars, and the builder grows further as needed.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 根据系统时间生成文件名
     */
    private String getPhotoFileName() {
        Date date             = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal in the pattern, so names look like IMG_ followed by the
        // date digits, an underscore and the time digits.
        SimpleDateFormat dateFormat   = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched on the request code only. resultCode is checked in the camera
        // case but not in the gallery case.
        switch (requestCode) {
            // 从相机拿的图片
            case PHOTO_REQUEST_TAKEPHOTO:
                // The data-present and data-absent branches run the same steps. Cameras that
                // honour EXTRA_OUTPUT often return null data, so the full image is read from
                // tempFile either way.
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // With storage mounted, the camera wrote the full image to tempFile, and
                        // that path is uploaded directly.
                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                            UpLoadImage(tempFile.getPath());
                        } else {
                            if (data != null && data.getExtras() != null) {
                                // Without mounted storage, only the thumbnail from extras "data"
                                // exists. It is saved into MediaStore, and the gallery picker
                                // opens so the user can choose it, which re-enters this method as
                                // PHOTO_REQUEST_GALLERY.
                                MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                            }
                        }
                    }
                } else {
                    // 从相机返回的数据
                    if (resultCode == Activity.RESULT_OK) {
                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                            UpLoadImage(tempFile.getPath());
                        } else {
                            if (data != null && data.getExtras() != null) {
                                MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, PHOTO_REQUEST_GALLERY);
                            }
                        }
                    }
                }
                break;
            // 从相册拿的图片
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                        // 拿到相册的URI
                        pathUri = data.getData();
                    } else {
                        if (data != null && data.getExtras() != null) {
                            MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                            // Falls back to the whole external images collection URI rather than a
                            // single item. getRealFilePath then reads the DATA column of that
                            // query's first row.
                            pathUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        }
                    }
                    if (pathUri != null) {
                        // Content and file URIs are turned into a filesystem path because the
                        // upload sends a File. A null path, as with an unsupported scheme, skips
                        // the upload silently.
                        String path = getRealFilePath(pathUri);
                        if (path != null) {
                            UpLoadImage(path);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void UpLoadImage(String path) {
        // Without a network connection, only a toast is shown and no dialog or request is created.
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("正在上传图片");
            RequestParams requestParams = new RequestParams("http://api-host.example/api5.php/Newapi/editerUploadImage.html");
            // Multipart body: the image file plus an empty "content" field. xUtils sends File body
            // parameters as file parts.
            requestParams.addBodyParameter("image", new File(path));
            requestParams.addBodyParameter("content", "");
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (json != null) {
                        JsonOneStringObjectDTO dto = JsonUtils.getCode(json);
                        if (dto != null) {
                            // A code of 200 inside the JSON counts as success. Any other code
                            // shows the server's msg, and unparseable JSON shows the generic
                            // JSON-failure string.
                            if (dto.getCode() == 200) {
                                if (dto.getImg_url() != null) {
                                    // Inserts the uploaded image URL with a width of the screen
                                    // width stored in MainFragment minus 20. For example, a width
                                    // of 1080 passes 1060 as the second argument.
                                    party_explain_wv.loadUrl("javascript:addImg('" + toJsString(dto.getImg_url()) + "',"
                                            + (MainFragment.width - 20) + ")");
                                }
                            } else {
                                ShowToast.showToast(PartyExplainWebViewActivity.this, dto.getMsg());
                            }
                        } else {
                            ShowToast.showToast(PartyExplainWebViewActivity.this, getResources().
                                    getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(PartyExplainWebViewActivity.this, getResources().
                                getString(R.string.fail_server_data_str));
                    }
                }
                // Cancel and error both show the same connection-failure toast; the dialog is
                // closed separately in callFinishBack.
                @Override
                public void callCancelBack() {
                    ShowToast.showToast(PartyExplainWebViewActivity.this, getResources().
                            getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    ShowToast.showToast(PartyExplainWebViewActivity.this, getResources().
                            getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callFinishBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * 解析URI
     */
    public String getRealFilePath( Uri uri ) {
        // Returns null for a null URI, and also when a scheme other than file or content leaves
        // data unset.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        // A URI with no scheme is treated as a bare path, the same as file:.
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            // Asks the content provider only for the DATA column, which holds the image's
            // filesystem path.
            Cursor cursor = getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                // Only the first row is read; an empty cursor leaves data null.
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA );
                    // getColumnIndex returns -1 when the provider lacks the column, and this check
                    // guards against that.
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whenever the query returned one, whether or not a path was
                // found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Created as an instance field on the thread that builds the activity, so its messages run on
     * that thread's looper. It receives the Message from JsUtil's callback and also runs every
     * posted javascript: Runnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The HTML from the callback is preferred. When the message has none,
            // jsUtil.contentBack() is used instead, and if that is also null, nothing happens and
            // the activity stays open.
            if (msg.getData().getString("content") != null) {
                // Text equal to the placeholder "活动详情..." is treated as no content: the result is
                // still set and the activity finishes, but without a "content" extra.
                if (!msg.getData().getString("content").equals("活动详情...")) {
                    bundle.putString("content", msg.getData().getString("content"));
                }
                LogUtils.i("@@@@    1    content=" + msg.getData().getString("content"));
                intent.putExtras(bundle);
                // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the calling
                // activity must check for 1 specifically.
                setResult(1, intent);
                finish();
            } else {
                // Each contentBack() call re-reads the value, so the checked value and the one
                // stored could differ if JsUtil updates it in between.
                if (jsUtil != null && jsUtil.contentBack() != null) {
                    if (!jsUtil.contentBack().equals("活动详情...")) {
                        bundle.putString("content", jsUtil.contentBack());
                    }
                    LogUtils.i("@@@@    2    content=" + jsUtil.contentBack());
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }
            }
        }
    };
}
