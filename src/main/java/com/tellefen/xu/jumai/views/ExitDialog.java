/*
 * Shows a confirm/cancel dialog from layout dialog_exit whose title is sized to the screen width
 * less 40 px. onCreate inflates the layout, finds the three text views in init and only then hooks
 * up the two buttons in setListent, since the buttons must be found before they can be hooked up.
 * A click on either button closes the dialog first and then tells the optional
 * DialogInterfaceCallBack; the sure path also passes along the stored context. The text setters
 * use views that exist only after onCreate has run.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class ExitDialog extends BaseDialog {

    /**
     * Kept for the screen-width lookup in init and handed to the sure callback.
     */
    private Context context;
    /**
     * Left null by the one-argument constructor, in which case both buttons only close the dialog.
     */
    private DialogInterfaceCallBack dialogInterfaceCallBack;

    private TextView dialog_exit_title_tv;
    private TextView dialog_exit_cancle_tv;
    private TextView dialog_exit_sure_tv;

    public ExitDialog(Context context, DialogInterfaceCallBack dialogInterfaceCallBack) {
        super(context);
        this.context = context;
        this.dialogInterfaceCallBack = dialogInterfaceCallBack;
    }

    public ExitDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        init();
        setListent();
    }

    void init() {
        dialog_exit_title_tv = (TextView) findViewById(R.id.dialog_exit_title_tv);
        dialog_exit_cancle_tv = (TextView) findViewById(R.id.dialog_exit_cancle_tv);
        dialog_exit_sure_tv = (TextView) findViewById(R.id.dialog_exit_sure_tv);

        // Screen width in pixels less 40, e.g. 1080 - 40 = 1040.
        dialog_exit_title_tv.setWidth(Screen.getWidth(context) - 40);

    }

    void setListent() {
        setOnClick(dialog_exit_cancle_tv);
        setOnClick(dialog_exit_sure_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_exit_cancle_tv:
                // On both buttons dismiss is called before the callback, so the callback runs
                // after the dialog has been told to close.
                dismiss();
                if (dialogInterfaceCallBack != null) {
                    dialogInterfaceCallBack.setCancleCallBack();
                }
                break;
            case R.id.dialog_exit_sure_tv:
                dismiss();
                if (dialogInterfaceCallBack != null) {
                    dialogInterfaceCallBack.setSureCallBack(context);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 修改title内容
     *
     * @param titleText
     */
    public void setTitleText(String titleText) {
        // Text is applied only when TextTools.isNull returns true for both the text and the view;
        // any other result leaves the current text as it is. setRightText and setLeftText use the
        // same two checks.
        if (TextTools.isNull(titleText)) {
            if (TextTools.isNull(dialog_exit_title_tv)) {
                dialog_exit_title_tv.setText(titleText);
            }
        }
    }

    /***
     * 修改右边文字
     */
    public void setRightText(String titleText) {
        if (TextTools.isNull(titleText)) {
            if (TextTools.isNull(dialog_exit_sure_tv)) {
                dialog_exit_sure_tv.setText(titleText);
            }
        }
    }


    /***
     * 修改左边文字
     */
    public void setLeftText(String titleText) {
        if (TextTools.isNull(titleText)) {
            if (TextTools.isNull(dialog_exit_cancle_tv)) {
                dialog_exit_cancle_tv.setText(titleText);
            }
        }
    }

    /***
     * 标题字体大小
     *
     * @param size
     */
    public void setTitleTextSize(int size) {
        // The int goes through the same TextTools.isNull gate as the strings, and
        // TextView.setTextSize(float) reads it as scaled pixels.
        if (TextTools.isNull(size)) {
            if (TextTools.isNull(dialog_exit_title_tv)) {
                dialog_exit_title_tv.setTextSize(size);
            }
        }
    }

    /***
     * 标题居中
     */
    public void setTitleGrave() {
        // Centers the title both ways; there is no guard, so call it only after onCreate has found
        // the title view.
        dialog_exit_title_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }
}
