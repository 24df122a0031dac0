/*
 * Asks for a note of at most 30 characters in an input a quarter of the screen high, with a live
 * count below it, and returns the trimmed text through an optional DialogInterfaceCallBack. A
 * TextWatcher updates the counter on each change, cuts longer text back to 30 characters and
 * stores the trimmed result in content. The confirm button reads content, and the cancel button
 * notifies the callback, if there is one, before closing. Button labels can be changed after
 * creation through setSureText and setCancleText.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;

/**
 * 信息对话框
 */
public class MessageDialog extends BaseDialog {

    private Context context;
    private TextView dialog_message_cancle_tv;
    private TextView dialog_message_sure_tv;
    private TextView dialog_message_num_tv;
    private EditText dialog_message_et;
    /**
     * Starts as an empty string rather than null, so confirming before any typing passes "" to
     * TextTools.isNull.
     */
    private String content = "";
    private Toast toast;

    private DialogInterfaceCallBack dialogInterfaceCallBack;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MessageDialog(Context context, DialogInterfaceCallBack dialogInterfaceCallBack) {
        super(context);
        this.context = context;
        this.dialogInterfaceCallBack = dialogInterfaceCallBack;
    }

    /**
     * Passes cancelable and the cancel listener on to BaseDialog. The callback stays null, and the
     * null checks in onClick let both buttons still close the dialog.
     */
    public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        init();
        setOnClick(dialog_message_cancle_tv);
        setOnClick(dialog_message_sure_tv);
        // The input height is set to a quarter of the screen height from Screen.getHeight, for
        // example 480 pixels on a 1920-pixel-high screen.
        dialog_message_et.setHeight(Screen.getHeight(context) / 4);
        dialog_message_et.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private final int charMaxNum = 30;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length as "n/30", so 12 characters read "12/30". A paste that reaches
                // 35 briefly shows "35/30" until truncation runs the watcher again and shows
                // "30/30".
                dialog_message_num_tv.setText(s.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_message_et.getSelectionStart();
                editEnd = dialog_message_et.getSelectionEnd();
                // As in the other message dialog, text over 30 characters is cut to its first 30
                // with the cursor at the end. The re-entrant pass then sees 30 characters and
                // stops.
                if (temp.length() > charMaxNum) {
                    if (toast == null) toast = Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
                    else {
                        toast.setText("你输入的字数已经超过了限制！");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    dialog_message_et.setText(s.toString().substring(0, charMaxNum));
                    dialog_message_et.setSelection(charMaxNum);
                }
                content = dialog_message_et.getText().toString().trim();
            }
        });
    }

    void init() {
        dialog_message_cancle_tv = (TextView) findViewById(R.id.dialog_message_cancle_tv);
        dialog_message_sure_tv = (TextView) findViewById(R.id.dialog_message_sure_tv);
        dialog_message_num_tv = (TextView) findViewById(R.id.dialog_message_num_tv);
        // The input is looked up under the id party_creat_explain_et, which the dialog_message
        // layout has to provide.
        dialog_message_et = (EditText) findViewById(R.id.party_creat_explain_et);

        // With empty text at creation the counter shows a hint instead of a count, until the first
        // edit replaces it with "n/30".
        if (dialog_message_et.getText().toString().trim().length() == 0) {
            dialog_message_num_tv.setText("最多输入30字");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_message_cancle_tv:
                // The cancel callback, when set, runs before dismiss on every cancel tap.
                if (dialogInterfaceCallBack != null) dialogInterfaceCallBack.setCancleCallBack();
                dismiss();
                break;
            case R.id.dialog_message_sure_tv:
                // Confirming only closes the dialog when TextTools.isNull(content) returns true,
                // and the callback is skipped when none was given. Otherwise a toast is shown and
                // the dialog stays open.
                if (TextTools.isNull(content)) {
                    if (dialogInterfaceCallBack != null) dialogInterfaceCallBack.setSureCallBack(content);
                    dismiss();
                } else {
                    ShowToast.showToast(context, "输入内容不能为空");
                }
                break;
        }
    }

    public void setCancleText(String text) {
        if (text != null) dialog_message_cancle_tv.setText(text);
    }

    public void setSureText(String text) {
        if (text != null) dialog_message_sure_tv.setText(text);
    }
}
