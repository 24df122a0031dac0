/*
 * Signs the user up for a party: a dialog from layout dialog_join_party asks for a name and phone,
 * shows the party fee when there is one, and hands the fields to an OnJoinPartyListent. onCreate
 * loads the saved user info before init so init can prefill the fields, and init also shows or
 * hides the fee row based on partyDTO. After init the title is sized to five sixths of the screen
 * width and the buttons are hooked up. Sure checks the trimmed fields with TextTools.isNull before
 * calling the listener and closing; if the check fails, a toast is shown and the dialog stays
 * open.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;

public class JoinPartyDialog extends BaseDialog {

    private EditText dialog_join_party_name_et;
    private EditText dialog_join_party_tel_et;
    private TextView dialog_join_party_cancle_tv;
    private TextView dialog_join_party_sure_tv;
    /**
     * The one-argument constructor leaves this unset and onClick calls it without a check, so
     * setOnGetCodeListent must be used with that constructor.
     */
    private OnJoinPartyListent onJoinPartyListent;
    private LinearLayout dialog_join_party_money_ll;
    private TextView dialog_join_party_money_tv;
    private TextView dialog_join_party_title_tv;

    private String name = "";
    private String tel = "";
    /**
     * Left null by the one-argument constructor, which hides the fee row.
     */
    private PartyDTO partyDTO;

    private Context context;
    private UserInfoDTO userInfoDTO; // 用户信息

    public JoinPartyDialog(Context context, PartyDTO partyDTO, OnJoinPartyListent onJoinPartyListent) {
        super(context);
        this.context = context;
        this.partyDTO = partyDTO;
        this.onJoinPartyListent = onJoinPartyListent;

    }

    public JoinPartyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_party);

        getUserInfo();

        init();
        // Fixed 100 px high and five sixths of the screen width, e.g. 720 * 5 / 6 = 600; it runs
        // after init so the title view exists.
        dialog_join_party_title_tv.setLayoutParams(new LinearLayout.LayoutParams((Screen.getWidth(context) * 5 / 6), 100));


        setOnClick(dialog_join_party_cancle_tv);
        setOnClick(dialog_join_party_sure_tv);

    }

    void init() {
        dialog_join_party_title_tv = (TextView) findViewById(R.id.dialog_join_party_title_tv);
        dialog_join_party_cancle_tv = (TextView) findViewById(R.id.dialog_join_party_cancle_tv);
        dialog_join_party_sure_tv = (TextView) findViewById(R.id.dialog_join_party_sure_tv);
        dialog_join_party_name_et = (EditText) findViewById(R.id.dialog_join_party_name_et);
        dialog_join_party_tel_et = (EditText) findViewById(R.id.dialog_join_party_tel_et);
        dialog_join_party_money_ll = (LinearLayout) findViewById(R.id.dialog_join_party_money_ll);
        dialog_join_party_money_tv = (TextView) findViewById(R.id.dialog_join_party_money_tv);

        // The fee shows only for a non-null party whose money is not null and not exactly the
        // string "0"; the comparison is on the exact string, so "0.00" counts as a fee.
        if (partyDTO != null && partyDTO.getMoney() != null && !"0".equals(partyDTO.getMoney())) {
            // Each view changes only from the opposite state, so an INVISIBLE row or label stays
            // INVISIBLE in both branches.
            if (dialog_join_party_money_ll.getVisibility() == View.GONE) {
                dialog_join_party_money_ll.setVisibility(View.VISIBLE);
            }
            if (dialog_join_party_money_tv.getVisibility() == View.GONE) {
                dialog_join_party_money_tv.setVisibility(View.VISIBLE);
            }
            // The money string is shown as given, with no formatting.
            dialog_join_party_money_tv.setText(partyDTO.getMoney());
        } else {
            if (dialog_join_party_money_ll.getVisibility() == View.VISIBLE) {
                dialog_join_party_money_ll.setVisibility(View.GONE);
            }
            if (dialog_join_party_money_tv.getVisibility() == View.VISIBLE) {
                dialog_join_party_money_tv.setVisibility(View.GONE);
            }
        }

        // Prefill happens only when TextTools.isNull passes for both the user object and its uid;
        // otherwise the fields keep their layout text.
        if (TextTools.isNull(userInfoDTO)) {
            if (TextTools.isNull(userInfoDTO.getUid())) {
                dialog_join_party_name_et.setText(userInfoDTO.getName());
                dialog_join_party_tel_et.setText(userInfoDTO.getUsertel());
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_join_party_cancle_tv:
                onJoinPartyListent.setCancleCallBack();
                dismiss();
                break;
            case R.id.dialog_join_party_sure_tv:
                // Both values are trimmed, so input made only of spaces is checked as an empty
                // string.
                name = dialog_join_party_name_et.getText().toString().trim();
                tel = dialog_join_party_tel_et.getText().toString().trim();
                if (TextTools.isNull(name) && TextTools.isNull(tel)) {
                    onJoinPartyListent.setSureCallBack(name, tel);
                    dismiss();
                } else {
                    // Which toast appears depends only on tel: when TextTools.isNull(tel) is false
                    // the first message is shown, otherwise the second.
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
     * Null is ignored; like setSureText, call it only after onCreate has found the button.
     */
    public void setCancleText(String text) {
        if (text != null) {
            dialog_join_party_cancle_tv.setText(text);
        }
    }

    public void setSureText(String text) {
        if (text != null) {
            dialog_join_party_sure_tv.setText(text);
        }
    }

    public interface OnJoinPartyListent {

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
     * Sets the OnJoinPartyListent; a null argument is ignored and the current listener is kept.
     */
    public void setOnGetCodeListent(OnJoinPartyListent onJoinPartyListent) {
        if (onJoinPartyListent != null) {
            this.onJoinPartyListent = onJoinPartyListent;
        }
    }

    /**
     * Must run before init, which reads userInfoDTO to prefill the fields.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(context);
    }
}
