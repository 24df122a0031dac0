/*
 * Shows six education-level choices in a dialog; tapping one passes that choice's trimmed label
 * text to the EducationListent given at construction, then closes the dialog. onCreate binds the
 * views and sizes the prompt label from MainFragment.width or the screen width, then registers the
 * six click targets.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class EducationDialog extends BaseDialog {
    /**
     * Kept for Screen.getWidth, which init uses to size the prompt label when the fragment width
     * is not used.
     */
    private Context context;
    /**
     * Stays null when the constructor receives null.
     */
    private EducationListent educationListent;
    private TextView dialog_education_tv;//中间提示语句
    private TextView dialog_education_one_tv;//博士
    private TextView dialog_education_two_tv;//硕士
    private TextView dialog_education_thr_tv;//本科
    private TextView dialog_education_four_tv;//大专
    private TextView dialog_education_fif_tv;//中专
    private TextView dialog_education_six_tv;//高中及以下

    /**
     * The listener is stored only when it is non-null.
     */
    public EducationDialog(Context context, EducationListent educationListent) {
        super(context);
        this.context = context;
        if (educationListent != null) {
            this.educationListent = educationListent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_education);
        init();
        setListent();
    }

    void init() {
        dialog_education_tv = (TextView) findViewById(R.id.dialog_education_tv);
        dialog_education_one_tv = (TextView) findViewById(R.id.dialog_education_one_tv);
        dialog_education_two_tv = (TextView) findViewById(R.id.dialog_education_two_tv);
        dialog_education_thr_tv = (TextView) findViewById(R.id.dialog_education_thr_tv);
        dialog_education_four_tv = (TextView) findViewById(R.id.dialog_education_four_tv);
        dialog_education_fif_tv = (TextView) findViewById(R.id.dialog_education_fif_tv);
        dialog_education_six_tv = (TextView) findViewById(R.id.dialog_education_six_tv);
        // When the check passes and width is non-zero, the prompt takes five sixths of
        // MainFragment.width, for example 1080 becomes 900. Multiplying before dividing keeps
        // integer precision: 1000 gives 833, not 830. Otherwise it takes the full screen width.
        if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0)
            dialog_education_tv.setLayoutParams(new LinearLayout.LayoutParams((MainFragment.width * 5) / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            dialog_education_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the six options get click handling; the prompt label gets none.
     */
    void setListent() {
        setOnClick(dialog_education_one_tv);
        setOnClick(dialog_education_two_tv);
        setOnClick(dialog_education_thr_tv);
        setOnClick(dialog_education_four_tv);
        setOnClick(dialog_education_fif_tv);
        setOnClick(dialog_education_six_tv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_education_one_tv:
                // The callback receives the displayed text, so editing the layout strings changes
                // the value callers get; the dialog closes after the callback returns.
                educationListent.setEducationBack(dialog_education_one_tv.getText().toString().trim());
                dismiss();
                break;
            case R.id.dialog_education_two_tv:
                educationListent.setEducationBack(dialog_education_two_tv.getText().toString().trim());
                dismiss();
                break;
            case R.id.dialog_education_thr_tv:
                educationListent.setEducationBack(dialog_education_thr_tv.getText().toString().trim());
                dismiss();
                break;
            case R.id.dialog_education_four_tv:
                educationListent.setEducationBack(dialog_education_four_tv.getText().toString().trim());
                dismiss();
                break;
            case R.id.dialog_education_fif_tv:
                educationListent.setEducationBack(dialog_education_fif_tv.getText().toString().trim());
                dismiss();
                break;
            case R.id.dialog_education_six_tv:
                educationListent.setEducationBack(dialog_education_six_tv.getText().toString().trim());
                dismiss();
                break;
        }
    }

    /**
     * Implemented by callers to receive the chosen label text.
     */
    public interface EducationListent {
        void setEducationBack(String education);
    }

}
