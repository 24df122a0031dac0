/*
 * Update prompt dialog that shows a version name, a change description and a time, with cancel and
 * confirm texts. The layout is inflated and wired in the constructor, so the three setters can be
 * called before show(). Each button calls the matching CallBack method first and then dismisses
 * the dialog. The box width is two thirds of a shared width value.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class UpDateDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;
    private Context context;
    private LinearLayout dialog_updata_ll;
    private TextView update_context_tv;
    private TextView update_time_tv;
    private TextView update_version_tv;
    private TextView dialog_updata_cancel_tv;
    private TextView dialog_updata_sure_tv;
    public UpDateDialog(Context context, CallBack callBack) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.callBack = callBack;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        dialog_updata_ll = (LinearLayout) view.findViewById(R.id.dialog_updata_ll);
        LinearLayout.LayoutParams params=null;
        // The box is two thirds of the chosen width, e.g. 1080 gives 720. MainFragment.width is
        // used when it is set (not 0), otherwise Screen.getWidth.
        if(TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
            params = new LinearLayout.LayoutParams((MainFragment.width*2)/3, LinearLayout.LayoutParams.WRAP_CONTENT);
        }else {
            // Fallback used when the shared MainFragment width does not qualify.
            params = new LinearLayout.LayoutParams((Screen.getWidth(context)*2)/3, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialog_updata_ll.setLayoutParams(params);
        dialog_updata_cancel_tv = (TextView) view.findViewById(R.id.dialog_updata_cancel_tv);
        dialog_updata_sure_tv = (TextView) view.findViewById(R.id.dialog_updata_sure_tv);
        update_version_tv = (TextView) view.findViewById(R.id.update_version_tv);
        update_context_tv = (TextView) view.findViewById(R.id.update_context_tv);
        update_time_tv = (TextView) view.findViewById(R.id.update_time_tv);
        // A tap outside closes the dialog without calling either CallBack method.
        setCanceledOnTouchOutside(true);
        setContentView(view);
        dialog_updata_cancel_tv.setOnClickListener(this);
        dialog_updata_sure_tv.setOnClickListener(this);
    }

    /**
     * Writes into update_version_tv; a null argument leaves the current text unchanged.
     */
    public void setTitleText(String versionName) {
        if (versionName != null) {
            this.update_version_tv.setText(versionName);
        }
    }
    /**
     * The parameter hides the context field, which this method does not touch; a null argument is
     * ignored.
     */
    public void setUpdateContext(String context) {
        if (context!= null) {
            this.update_context_tv.setText(context);
        }
    }
    public void setUpdateTime(String time) {
        if (time != null) {
            this.update_time_tv.setText(time);
        }
    }

    @Override
    public void onClick(View v) {
        // callBack is not null-checked here, so the constructor must be given one. The callback
        // runs before dismiss, so it still sees the dialog showing.
        switch (v.getId()) {
            case R.id.dialog_updata_cancel_tv:
                callBack.cancleCallBack();
                dismiss();
                break;
            case R.id.dialog_updata_sure_tv:
                callBack.sureCallBack();
                dismiss();
                break;
        }
    }

    /**
     * Gets the user's choice: cancelCallBack for the cancel text, sureCallBack for the confirm
     * text.
     */
    public interface CallBack {
        void cancleCallBack();

        void sureCallBack();
    }
}
