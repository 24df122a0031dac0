/*
 * Shows a picture from a URL in a titleless dialog and closes it on any tap. onCreate drops the
 * title bar before setContentView; init then sizes the container, loads the image into a
 * DragImageView and takes that view's ViewTreeObserver, which onCreate uses to register a layout
 * listener. On the first layout, that listener reads the status bar height from the window's
 * visible frame and passes the remaining screen size to the image view. Taps on the container or
 * on the image dismiss the dialog.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;

import org.xutils.image.ImageOptions;

public class ImageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String imageUrl;

    private LinearLayout dialog_image_ll;
    private DragImageView dialog_image_siv;

    /**
     * Set at the end of init; onCreate uses it only after init, so that order must be kept.
     */
    private ViewTreeObserver viewTreeObserver;

    // 状态栏高度
    private int state_height;

    public ImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ImageDialog(Context context, int theme, String imageUrl) {
        super(context, theme);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image);
        init();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The body runs while state_height is 0, so if frame.top is 0 it runs again on
                // every layout pass.
                if (state_height == 0) {
                    // 获取状态栏高度
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    state_height = frame.top;
                    // The visible frame's top is subtracted from the full height, e.g. 1920 - 72 =
                    // 1848 for the image view.
                    dialog_image_siv.setScreen_H(MainFragment.height - state_height);
                    dialog_image_siv.setScreen_W(MainFragment.width);
                }

            }
        });

        dialog_image_ll.setOnClickListener(this);
        dialog_image_siv.setOnClickListener(this);

    }

    void init() {
        dialog_image_ll = (LinearLayout) findViewById(R.id.dialog_image_ll);
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
            // The height is five sixths of the full height by integer division, e.g. 1920 - 1920 /
            // 6 = 1920 - 320 = 1600; the fallback does the same with the Screen sizes.
            dialog_image_ll.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width, (MainFragment.height - MainFragment.height / 6)));
        } else {
            dialog_image_ll.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), (Screen.getHeight(context) - Screen.getHeight(context) / 6)));
        }


        dialog_image_siv = (DragImageView) findViewById(R.id.dialog_image_siv);

        dialog_image_siv.setmActivity(context);
        dialog_image_siv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // If Xutils.ImageView throws, a toast is shown and the default head image is used instead.
        try {
            //显示网络图片
            ImageOptions imageOptions = new ImageOptions.Builder().build();
            Xutils.ImageView(dialog_image_siv, imageUrl, imageOptions);
        } catch (Exception e) {
            ShowToast.showToast(context, "图片加载失败");
            dialog_image_siv.setImageResource(R.mipmap.iv_head_defult);
        }

        viewTreeObserver = dialog_image_siv.getViewTreeObserver();
    }


    /**
     * Extends Dialog directly and handles its own clicks; both ids dismiss.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_image_ll:
                dismiss();
                break;
            case R.id.dialog_image_siv:
                dismiss();
                break;
            default:
                break;
        }
    }
}
