/*
 * Collects a name and phone number in a dialog from layout dialog_get_code and passes them to an
 * OnGetCodeListent. onCreate reads the saved user info through SaveTools before init, so init can
 * prefill both fields from it; the buttons are then hooked up and the name field is sized from
 * MainFragment.width. On sure, both trimmed fields are checked with TextTools.isNull: values that
 * pass go to the listener and the dialog closes, otherwise a toast is shown and the dialog stays
 * open. Cancel tells the listener and then closes.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;

public class GetCodeDialog extends BaseDialog {

    private EditText dialog_get_code_name_et;
    private EditText dialog_get_code_tel_et;
    private TextView dialog_get_code_cancle_tv;
    private TextView dialog_get_code_sure_tv;
    private EditText dialog_get_code_message_et;
    private TextView dialog_get_code_num_tv;
    /**
     * The one-argument constructor leaves this unset and onClick calls it without a null check, so
     * setOnGetCodeListent must be used with that constructor.
     */
    private OnGetCodeListent onGetCodeListent;

    private String content = "";
    private String name = "";
    private String tel = "";


    private Context context;
    private UserInfoDTO userInfoDTO; // 用户信息

    public GetCodeDialog(Context context, OnGetCodeListent onGetCodeListent) {
        super(context);
        this.context = context;
        this.onGetCodeListent = onGetCodeListent;
    }

    public GetCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_code);

        // Must run before init, which reads userInfoDTO to prefill the fields.
        getUserInfo();

        init();

        setOnClick(dialog_get_code_cancle_tv);
        setOnClick(dialog_get_code_sure_tv);

        // MainFragment.width less 40 px, e.g. 1080 gives 1040; this runs after init because the
        // field is found there.
        dialog_get_code_name_et.setWidth(MainFragment.width - 40);
    }

    void init() {
        dialog_get_code_name_et = (EditText) findViewById(R.id.dialog_get_code_name_et);
        dialog_get_code_tel_et = (EditText) findViewById(R.id.dialog_get_code_tel_et);

        // Prefill happens only when TextTools.isNull passes for both the user object and its uid;
        // otherwise the fields keep their layout text.
        if (TextTools.isNull(userInfoDTO)) {
            if (TextTools.isNull(userInfoDTO.getUid())) {
                dialog_get_code_name_et.setText(userInfoDTO.getName());
                dialog_get_code_tel_et.setText(userInfoDTO.getUsertel());
            }
        }

        dialog_get_code_cancle_tv = (TextView) findViewById(R.id.dialog_get_code_cancle_tv);
        dialog_get_code_sure_tv = (TextView) findViewById(R.id.dialog_get_code_sure_tv);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_get_code_cancle_tv:
                // Here the listener is told before dismiss, for both buttons.
                onGetCodeListent.setCancleCallBack();
                dismiss();
                break;
            case R.id.dialog_get_code_sure_tv:
                // Both values are trimmed, so input made only of spaces is checked as an empty
                // string.
                name = dialog_get_code_name_et.getText().toString().trim();
                tel = dialog_get_code_tel_et.getText().toString().trim();
                if (TextTools.isNull(name) && TextTools.isNull(tel)) {
                    onGetCodeListent.setSureCallBack(name, tel);
                    dismiss();
                } else {
                    // Which toast appears depends only on tel: when TextTools.isNull(tel) is false
                    // the first message is shown, otherwise the second. For example, a tel that
                    // passes with a name that fails gives the second message.
                    if (!TextTools.isNull(tel)) {
                        ShowToast.showToast(context, "电话不能为空");
                    } else {
                        ShowToast.showToast(context, "姓名不能为空");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null text is ignored; call this only after onCreate has found the button.
     */
    public void setCancleText(String text) {
        if (text != null) {
            dialog_get_code_cancle_tv.setText(text);
        }
    }

    public void setSureText(String text) {
        if (text != null) {
            dialog_get_code_sure_tv.setText(text);
        }
    }

    public interface OnGetCodeListent {

        /**
         * 取消事件回调
         */
        void setCancleCallBack();

        /***
         * 确定事件回调
         */
        void setSureCallBack(String name, String tel);
    }

    /**
     * A null argument is ignored, so any listener set earlier is kept.
     */
    public void setOnGetCodeListent(OnGetCodeListent onGetCodeListent) {
        if (onGetCodeListent != null) {
            this.onGetCodeListent = onGetCodeListent;
        }
    }

    /**
     * Reloaded on every onCreate, replacing any earlier userInfoDTO.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(context);
    }
}
