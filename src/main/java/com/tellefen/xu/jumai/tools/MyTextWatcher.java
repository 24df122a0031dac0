/*
 * Restyles text as it is typed into a MyEditText. Each change builds a SpannableString and applies
 * the editor's current font style, size, colour, background and optional underline to just the
 * changed range. It then writes the text back and restores the cursor. The static switch below
 * turns this off for every watcher at once.
 */
package com.tellefen.xu.jumai.tools;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.tellefen.xu.jumai.views.MyEditText;

/**
 * 作用描述：文本改变监听类
 */

public class MyTextWatcher implements TextWatcher {
    /**
     * Static, so it is shared by all watchers. Setting it false lets text change without any
     * watcher restyling it.
     */
    public static boolean isAddTextChangedListener = true;
    /**
     * 计数器
     */
    private int CharCount = 0;
    private boolean isChanged = false;
    private MyEditText myEditText;
    SpannableString ss;


    public MyTextWatcher(MyEditText myEditText) {
        this.myEditText = myEditText;
    }

    // 改变之前
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    private int start;

    // 文字改变时导致的后续改变
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isAddTextChangedListener) {
            // setText below fires onTextChanged again with the text it has just set, and the style
            // setters of MyEditText put back the same text. Such calls fall through, so the nested
            // call does not recurse; a change of the text is styled even when its length stays.
            if (ss == null || !TextUtils.equals(ss, s)) {
                CharCount = myEditText.length();
                // Building from s keeps the spans already on earlier text, so characters typed
                // before keep the style they were given.
                ss = new SpannableString(s);
                // 设置字体
                ss.setSpan(new StyleSpan(myEditText.typeface),
                        start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 下划线
                if (myEditText.isUnderLine) {
                    ss.setSpan(new UnderlineSpan(), start, start
                            + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 设置字体大小
                ss.setSpan(new AbsoluteSizeSpan(myEditText.typefaceSize),
                        start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置字体颜色
                ss.setSpan(new ForegroundColorSpan(myEditText.typefaceColor),
                        start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 字体背景色
                ss.setSpan(new BackgroundColorSpan(myEditText.typefaceBackground),
                        start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Puts the cursor at the end of the insertion. For example, typing one character
                // at index 2 gives start 2 and count 1, so the cursor goes to 3. A pure deletion
                // at index 1 gives count 0, so the cursor stays at 1.
                if (count == 0) {
                    if (start >= 0) {
                        this.start = start;
                    }
                } else {
                    this.start = start + count;
                }
                myEditText.setText(ss);
                // The clamp keeps setSelection within the text length, since a position past the
                // end would make setSelection throw.
                if (this.start > myEditText.length()) {
                    myEditText.setSelection(myEditText.length());
                } else {
                    myEditText.setSelection(this.start);
                }
            }
        }
    }


    // 改变之后
    @Override
    public void afterTextChanged(Editable s) {
    }

}
