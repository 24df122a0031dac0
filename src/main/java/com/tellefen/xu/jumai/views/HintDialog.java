/*
 * Shows a message dialog from layout dialog_hint with a title, a body, a close icon, left and
 * right buttons, a middle view and a bottom line. onCreate inflates the layout, finds the views
 * and sizes the frame in init, then hooks up the close icon and both buttons in addListent. Left
 * and right call the optional CallBack before closing, while the close icon only closes. The
 * setters change text or visibility on views found in onCreate, so they must be called after the
 * dialog has been created.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class HintDialog extends BaseDialog {

    /**
     * Only the CallBack constructor sets this; with the other constructors the buttons just
     * dismiss.
     */
    private CallBack callBack;
    private Context context;

    private TextView dialog_hint_title_tv;

    private RelativeLayout dialog_hint_rl;
    private ImageView dialog_hint_close_iv;

    private TextView dialog_left_tv;
    private TextView dialog_right_tv;

    private TextView dialog_hint_message_tv;

    private TextView dialog_middle_tv;

    private TextView dialog_bottom_line_tv;

    /**
     * Passes cancelable and the cancel listener on to BaseDialog; no CallBack is set, so the
     * buttons only close the dialog.
     */
    public HintDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public HintDialog(Context context, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.context = context;

    }

    /**
     * Uses the given theme; like the constructor above, it leaves callBack null.
     */
    public HintDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint);
        init();
        addListent();
    }

    void init() {
        dialog_hint_title_tv = (TextView) findViewById(R.id.dialog_hint_title_tv);
        dialog_hint_close_iv = (ImageView) findViewById(R.id.dialog_hint_close_iv);
        dialog_left_tv = (TextView) findViewById(R.id.dialog_left_tv);
        dialog_right_tv = (TextView) findViewById(R.id.dialog_right_tv);
        dialog_middle_tv = (TextView) findViewById(R.id.dialog_middle_tv);

        dialog_hint_rl = (RelativeLayout) findViewById(R.id.dialog_hint_rl);
        // The frame is MainFragment.width wide when that is set (not 0), otherwise the
        // screen width. The height matches the parent.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
            dialog_hint_rl.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dialog_hint_rl.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog_hint_message_tv = (TextView) findViewById(R.id.dialog_hint_message_tv);

        dialog_bottom_line_tv = (TextView) findViewById(R.id.dialog_bottom_line_tv);
    }

    void addListent() {
        setOnClick(dialog_hint_close_iv);
        setOnClick(dialog_left_tv);
        setOnClick(dialog_right_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The close icon dismisses without telling the CallBack.
            case R.id.dialog_hint_close_iv:
                dismiss();
                break;
            case R.id.dialog_left_tv:
                // The callback runs before dismiss on both buttons.
                if (callBack != null) {
                    callBack.leftCallBack();
                }
                dismiss();
                break;
            case R.id.dialog_right_tv:
                if (callBack != null) {
                    callBack.rightCallBack();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface CallBack {
        void leftCallBack();

        void rightCallBack();
    }

    /***
     * 赋值内容
     *
     * @param contact
     */
    public void setContactText(String contact) {
        // Each text setter here applies its text only when TextTools.isNull returns true for the
        // argument.
        if (TextTools.isNull(contact)) {
            dialog_hint_message_tv.setText(contact);
        }
    }


    /***
     * 标题内容
     */
    public void setTitleText(String title) {
        if (TextTools.isNull(title)) {
            dialog_hint_title_tv.setText(title);
        }
    }

    /**
     * 左边文字
     */
    public void setDialogLeftText(String text) {
        if (TextTools.isNull(text)) {
            dialog_left_tv.setText(text);
        }
    }


    /***
     * 右边文字
     *
     * @param text
     */
    public void setDialogRightText(String text) {
        if (TextTools.isNull(text)) {
            dialog_right_tv.setText(text);
        }
    }


    /***
     * 右边文字
     *
     * @param text
     */
    public void setHtmlDialogRightText(String text) {
        // Html.fromHtml reads the text as HTML, so "<b>OK</b>" shows OK in bold instead of the raw
        // tags.
        if (TextTools.isNull(text)) {
            dialog_right_tv.setText(Html.fromHtml(text));
        }
    }


    /***
     * 设置左边按钮显示
     *
     * @param isShow true 显示
     *               false 隐藏
     */
    public void setLeftShow(boolean isShow) {
        // Shows or hides the left button, the middle view and the bottom line together. Each view
        // changes only when it is in the opposite state: the show branch acts only on GONE and the
        // hide branch only on VISIBLE, so an INVISIBLE view is left unchanged either way.
        if (isShow) {
            if (dialog_left_tv.getVisibility() == View.GONE) {
                dialog_left_tv.setVisibility(View.VISIBLE);
            }
            if (dialog_middle_tv.getVisibility() == View.GONE) {
                dialog_middle_tv.setVisibility(View.VISIBLE);
            }
            if (dialog_bottom_line_tv.getVisibility() == View.GONE) {
                dialog_bottom_line_tv.setVisibility(View.VISIBLE);
            }
        } else {
            if (dialog_left_tv.getVisibility() == View.VISIBLE) {
                dialog_left_tv.setVisibility(View.GONE);
            }
            if (dialog_middle_tv.getVisibility() == View.VISIBLE) {
                dialog_middle_tv.setVisibility(View.GONE);
            }
            if (dialog_bottom_line_tv.getVisibility() == View.VISIBLE) {
                dialog_bottom_line_tv.setVisibility(View.GONE);
            }
        }
    }


}
