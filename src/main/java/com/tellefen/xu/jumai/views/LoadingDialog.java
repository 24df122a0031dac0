/*
 * Builds a dialog window in code: a dark rounded panel with a spinner and a white label, on a
 * transparent window, which a touch outside does not close. The message is stored in mText and
 * copied to the label by applyText. applyText does nothing until onCreate has made the label, and
 * it hides the label when the message is null or empty.
 */
package com.tellefen.xu.jumai.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog with a message. setText works before and after show(): the text is kept
 * and put on the view once it exists.
 */
public class LoadingDialog extends Dialog {
    private TextView mTextView;
    private String mText;

    public LoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be dropped before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float dp = getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(getContext());
        root.addView(progressBar, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));

        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(14);
        mTextView.setPadding(pad, 0, 0, 0);
        root.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets only the rounded panel show, without the
            // default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Puts on the label any text that setText stored before the dialog was first shown.
        applyText();
    }

    public void setText(String message) {
        mText = message;
        applyText();
    }

    private void applyText() {
        if (mTextView != null) {
            mTextView.setText(mText);
            mTextView.setVisibility(mText == null || mText.length() == 0 ? TextView.GONE : TextView.VISIBLE);
        }
    }
}
