/*
 * Collects a short text of at most 30 characters, typed in or filled from one of three tag labels,
 * and hands it to a DialogInterfaceCallBack. onCreate finds the views, registers their clicks and
 * attaches a TextWatcher. The watcher cuts longer input and keeps the trimmed text in content.
 * onClick reads only that field on confirm. The close icon and cancel button just dismiss, and
 * setSureText and setCancleText relabel the buttons once the dialog is created.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;

/**
 * 信息对话框3
 */
public class Message3Dialog extends BaseDialog {

    private Context context;
    private DialogInterfaceCallBack dialogInterfaceCallBack;
    private RelativeLayout dialog_message_3_title_rl;
    private ImageView dialog_message_3_close_iv;
    private EditText dialog_message_3_et;
    private TextView dialog_message_3_tag_0_tv;
    private TextView dialog_message_3_tag_1_tv;
    private TextView dialog_message_3_tag_2_tv;
    private TextView dialog_message_3_sure_tv;
    private TextView dialog_message_3_cancle_tv;
    private String content;
    /**
     * One Toast is kept and reused, so repeated over-limit input updates a single message instead
     * of stacking new ones.
     */
    private android.widget.Toast toast;

    public Message3Dialog(Context context) {
        super(context);
        this.context = context;
    }

    public Message3Dialog(Context context, DialogInterfaceCallBack dialogInterfaceCallBack) {
        super(context);
        this.context = context;
        this.dialogInterfaceCallBack = dialogInterfaceCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_3);
        init();
        setListent();
        // The limit is enforced after each edit rather than through an input filter, so too much
        // text appears briefly before it is cut back.
        dialog_message_3_et.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private final int charMaxNum = 30;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The watcher saves the sequence passed in before the change, and afterTextChanged
                // checks its length against charMaxNum.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_message_3_et.getSelectionStart();
                editEnd = dialog_message_3_et.getSelectionEnd();
                // If a paste brings the text to 35 characters, the first 30 are kept, the cursor
                // goes to position 30 and the toast shows. The setText call runs the watcher
                // again, and with 30 characters the check fails, so it doesn't loop.
                if (temp.length() > charMaxNum) {
                    if (toast == null) toast = Toast.makeText(context, "你输入的字数已经超过了限制！最多30字！", Toast.LENGTH_SHORT);
                    else {
                        toast.setText("你输入的字数已经超过了限制！最多30字！");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    dialog_message_3_et.setText(s.toString().substring(0, charMaxNum));
                    dialog_message_3_et.setSelection(charMaxNum);
                }
                // content is refreshed after every change, including changes from tag taps and
                // from truncation, and the confirm button reads only this field.
                content = dialog_message_3_et.getText().toString().trim();
            }
        });
    }

    void init() {
        dialog_message_3_title_rl = (RelativeLayout) findViewById(R.id.dialog_message_3_title_rl);
        dialog_message_3_close_iv = (ImageView) findViewById(R.id.dialog_message_3_close_iv);
        dialog_message_3_et = (EditText) findViewById(R.id.dialog_message_3_et);
        dialog_message_3_tag_0_tv = (TextView) findViewById(R.id.dialog_message_3_tag_0_tv);
        dialog_message_3_tag_1_tv = (TextView) findViewById(R.id.dialog_message_3_tag_1_tv);
        dialog_message_3_tag_2_tv = (TextView) findViewById(R.id.dialog_message_3_tag_2_tv);
        dialog_message_3_sure_tv = (TextView) findViewById(R.id.dialog_message_3_sure_tv);
        dialog_message_3_cancle_tv = (TextView) findViewById(R.id.dialog_message_3_cancle_tv);
    }

    /**
     * Each view handled by a case in onClick is handed to BaseDialog's setOnClick here.
     */
    void setListent() {
        setOnClick(dialog_message_3_close_iv);
        setOnClick(dialog_message_3_tag_0_tv);
        setOnClick(dialog_message_3_tag_1_tv);
        setOnClick(dialog_message_3_tag_2_tv);
        setOnClick(dialog_message_3_sure_tv);
        setOnClick(dialog_message_3_cancle_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_message_3_close_iv:
                dismiss();
                break;
            // A tag tap replaces the whole input with the tag's label, and the watcher then
            // updates content and applies the 30-character limit.
            case R.id.dialog_message_3_tag_0_tv:
                dialog_message_3_et.setText(dialog_message_3_tag_0_tv.getText().toString());
                break;
            case R.id.dialog_message_3_tag_1_tv:
                dialog_message_3_et.setText(dialog_message_3_tag_1_tv.getText().toString());
                break;
            case R.id.dialog_message_3_tag_2_tv:
                dialog_message_3_et.setText(dialog_message_3_tag_2_tv.getText().toString());
                break;
            case R.id.dialog_message_3_sure_tv:
                // The callback runs and the dialog closes only when TextTools.isNull(content)
                // returns true. Otherwise a toast is shown and the dialog stays open. content is
                // still null until the first text change.
                if (TextTools.isNull(content)) {
                    dialogInterfaceCallBack.setSureCallBack(content);
                    dismiss();
                } else {
                    ShowToast.showToast(context, "输入内容不能为空");
                }
                break;
            case R.id.dialog_message_3_cancle_tv:
                dismiss();
                break;
        }
    }

    /**
     * A null text leaves the label as it is. The button views come from init, so this needs the
     * dialog created first.
     */
    public void setCancleText(String text) {
        if (text != null) dialog_message_3_cancle_tv.setText(text);
    }

    public void setSureText(String text) {
        if (text != null) dialog_message_3_sure_tv.setText(text);
    }
}
