/*
 * Shows the outcome of a payment in a title-less dialog and, after a confirmed success, notifies
 * the caller. The constructor stores a result key ("faile" or "success"), a source key and a
 * callback. init runs from onCreate after the layout is set, and picks the title text, title
 * colour and body text from those two keys. Pressing the confirm button calls the callback only
 * for "success", then dismisses the dialog whatever the result.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class PayResultDialog extends Dialog implements View.OnClickListener {
    private TextView pay_result_sure_tv;
    private TextView pay_result_title_tv;
    private TextView pay_result_text_tv;
    private ImageView pay_result_iv;
    private CallBackListent callBackListent;
    private Context context;
    /**
     * The constructor always overwrites this default, so the value that is passed in decides. It
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    private String result = "faile";
    private String from;

    public PayResultDialog(Context context, String result, String from, CallBackListent callBackListent) {
        super(context);
        this.context = context;
        this.result = result;
        this.from = from;
        this.callBackListent = callBackListent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_resutl);
        init();
    }


    private void init() {
        pay_result_sure_tv = (TextView) findViewById(R.id.pay_result_sure_tv);
        pay_result_title_tv = (TextView) findViewById(R.id.pay_result_title_tv);
        // Same sizing rule as the other dialogs: the title takes five sixths of MainFragment.width
        // when that check passes and the width is non-zero, otherwise five sixths of the screen
        // width.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0)
            pay_result_title_tv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            pay_result_title_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context) * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        pay_result_text_tv = (TextView) findViewById(R.id.pay_result_text_tv);
        pay_result_iv = (ImageView) findViewById(R.id.pay_result_iv);
        pay_result_sure_tv.setOnClickListener(this);
        // A key other than "faile" or "success" leaves the title, text and image as the layout
        // defines them.
        switch (result) {
            case "faile":
                pay_result_title_tv.setText("支付失败");
                pay_result_title_tv.setBackgroundColor(context.getResources().getColor(R.color.grey_80));
                // from is dereferenced, so it must be non-null. "recomBussiness" selects the
                // business-posting message, while "party" and any other value get the event-signup
                // message.
                if (from.equals("recomBussiness"))
                    pay_result_text_tv.setText("很抱歉，支付失败\n\n请重新支付，完成商机发布");
                else if (from.equals("party"))
                    pay_result_text_tv.setText("很抱歉，支付失败\n\n请重新支付，完成报名活动");
                else
                    pay_result_text_tv.setText("很抱歉，支付失败\n\n请重新支付，完成报名活动");
                pay_result_iv.setImageResource(R.mipmap.iv_pay_success);
                break;
            case "success":
                pay_result_title_tv.setText("支付成功");
                pay_result_title_tv.setBackgroundColor(context.getResources().getColor(R.color.blue_78));
                if (from.equals("recomBussiness"))
                    pay_result_text_tv.setText("恭喜您\n\n商机发布成功");
                else if (from.equals("party"))
                    pay_result_text_tv.setText("恭喜您\n\n活动报名成功");
                else
                    pay_result_text_tv.setText("恭喜您\n\n活动报名成功");
                pay_result_iv.setImageResource(R.mipmap.iv_pay_success);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_result_sure_tv:
                // The callback runs only for "success", so a caller may pass null only if it never
                // reports success.
                switch (result) {
                    case "faile":
                        break;
                    case "success":
                        callBackListent.setCallBack();
                        break;
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Called once, when the user confirms a successful payment, just before the dialog closes.
     */
    public interface CallBackListent {
        void setCallBack();
    }
}
