/*
 * Acts as a rich-text editor that applies formatting spans to the selected text. Each style method
 * reads the selection, returns early if the range holds an ImageSpan, and replaces the selected
 * characters with a SpannableString copy that carries the new span. It then restores the
 * selection. Public fields hold the current bold, italic and underline switches and the last
 * colour and size used, which callers set or read around these calls. insertVideo writes a text
 * marker around a video address, and compactWhitespace turns runs of spaces into line breaks in a
 * plain string.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.tools.MyTextWatcher;

/**
 * 自定义EditText
 */
public class MyEditText extends EditText {

    private Context context;
    /**
     * typeface holds a Typeface style constant. setStyleSpan recomputes it from isB and isI, while
     * isUnderLine decides whether setUnderLineSpan adds or removes underlines.
     */
    public int typeface = 0;
    public boolean isUnderLine = false;
    public boolean isB = false;
    public boolean isI = false;
    public int typefaceSize = 30;
    /**
     * These initializers run after the EditText constructor returns, so the colour resources are
     * resolved when each instance is built.
     */
    public int typefaceColor = getResources().getColor(R.color.grey_66);
    public int typefaceBackground = getResources().getColor(R.color.white);

    public MyEditText(Context context) {
        super(context);
        this.context = context;
        // Every constructor attaches a MyTextWatcher bound to this view, so its handling applies
        // to all text changes, including the replacements made below.
        this.addTextChangedListener(new MyTextWatcher(this));
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.addTextChangedListener(new MyTextWatcher(this));
    }

    public MyEditText(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        this.addTextChangedListener(new MyTextWatcher(this));
    }

    /**
     * Uses the raw selection ends without ordering them, then wraps the selected text in a
     * StyleSpan of the given typeface. Any exception, such as one from substring on reversed ends,
     * is caught and the text is left as it was at that point.
     */
    public void setBold(int typeface) {
        int start = getSelectionStart();
        int end = getSelectionEnd();

        try {
            Editable e = (Editable) getText();

            // Formatting is refused for a non-empty selection that overlaps an image span. Every
            // style method below repeats this check.
            if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                return;
            }
            String temp = e.toString().substring(start, end);

            SpannableString span = new SpannableString(temp);
            StyleSpan underLine = new StyleSpan(typeface);
            span.setSpan(underLine, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            e.replace(start, end, span);

            // The text is reset from the edited Editable and the original range is reselected, so
            // the user keeps the same selection after styling.
            setText(e);
            setSelection(start, end);
            setSelected(true);
        } catch (Exception ex) {

        }
    }

    public void setStyleSpan() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());

        try {
            // Both flags set give BOLD_ITALIC, bold alone gives BOLD, italic alone gives ITALIC,
            // and neither gives NORMAL.
            if (isB == true && isI == true) {
                typeface = Typeface.BOLD_ITALIC;
            } else if (isB == true && isI == false) {
                typeface = Typeface.BOLD;
            } else if (isI == true && isB == false) {
                typeface = Typeface.ITALIC;
            } else {
                typeface = Typeface.NORMAL;
            }
            if (!(start == end)) {
                Editable e = (Editable) getText();

                if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                    return;
                }
                String temp = e.toString().substring(start, end);

                SpannableString span = new SpannableString(temp);

                StyleSpan[] spans = e.getSpans(start, end, StyleSpan.class);

                // For NORMAL, every StyleSpan overlapping the range is removed from the text as a
                // whole before a NORMAL span is applied. Other typefaces add a new span over any
                // existing ones.
                if (start != end && typeface == Typeface.NORMAL) {
                    for (StyleSpan span1 : spans) {
                        e.removeSpan(span1);
                    }
                    StyleSpan underLine = new StyleSpan(typeface);
                    span.setSpan(underLine, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    e.replace(start, end, span);
                } else {
                    StyleSpan underLine = new StyleSpan(typeface);
                    span.setSpan(underLine, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    e.replace(start, end, span);
                }

                setSelection(start, end);
                setSelected(true);
            }

        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * 设置下滑线
     */
    public void setUnderLineSpan() {

        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        try {
            if (!(start == end)) {
                Editable e = (Editable) getText();

                if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                    return;
                }
                String temp = e.toString().substring(start, end);
                SpannableString span = new SpannableString(temp);
                // Turning underline on adds the span straight onto the Editable over the range.
                // Turning it off removes every UnderlineSpan overlapping the range and resets the
                // text.
                if (isUnderLine) {
                    UnderlineSpan underLine = new UnderlineSpan();
                    e.setSpan(underLine, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    UnderlineSpan[] spans = e.getSpans(start, end, UnderlineSpan.class);
                    for (UnderlineSpan span1 : spans) {
                        e.removeSpan(span1);
                    }
                    setText(e);
                }

                setSelection(start, end);
                setSelected(true);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Wraps the selection in a URLSpan with the given address. The selection is restored outside
     * the try block, so this runs even after an OutOfMemoryError, but not after the image-span
     * return.
     */
    public void setUrlSpan(String url) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        try {
            Editable e = (Editable) getText();

            if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                return;
            }
            String temp = e.toString().substring(start, end);
            SpannableString span = new SpannableString(temp);
            URLSpan underLine = new URLSpan(url);
            span.setSpan(underLine, 0, end - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            e.replace(start, end, span);
            setText(e);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        setSelection(start, end);
        setSelected(true);
    }

    public void setBackColorSpan(int color) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // The colour argument is a resource id. Its resolved value is stored in typefaceBackground
        // before the image check, so it is recorded even when no span is applied.
        typefaceBackground = getResources().getColor(color);
        try {
            Editable e = (Editable) getText();

            if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                return;
            }
            String temp = e.toString().substring(start, end);
            SpannableString span = new SpannableString(temp);
            BackgroundColorSpan underLine = new BackgroundColorSpan(getResources().getColor(color));
            span.setSpan(underLine, 0, end - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            e.replace(start, end, span);
            setText(e);
            setSelection(start, end);
            setSelected(true);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * 设置前景颜色
     */
    public void setForeColorSpan(int color) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // The resolved colour is recorded in typefaceColor even for an empty selection, and only a
        // non-empty selection is recoloured.
        typefaceColor = getResources().getColor(color);
        if (!(start == end)) {
            try {
                Editable e = (Editable) getText();

                if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                    return;
                }
                String temp = e.toString().substring(start, end);
                SpannableString span = new SpannableString(temp);

                ForegroundColorSpan underLine = new ForegroundColorSpan(
                        getResources().getColor(color));
                span.setSpan(underLine, 0, end - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                e.replace(start, end, span);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        setSelection(start, end);
        setSelected(true);
    }

    /**
     * 设置字体大小
     */
    public void setFontSpan(int size) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        // The requested size is recorded in typefaceSize whether or not any text is selected.
        typefaceSize = size;
        if (!(start == end)) {
            try {
                Editable e = (Editable) getText();

                if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                    return;
                }
                String temp = e.toString().substring(start, end);
                SpannableString span = new SpannableString(temp);

                // The single-argument AbsoluteSizeSpan treats size as pixels, so 30 sets the
                // selected text to 30 px.
                AbsoluteSizeSpan underLine = new AbsoluteSizeSpan(size);
                span.setSpan(underLine, 0, end - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                e.replace(start, end, span);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        setSelection(start, end);
        setSelected(true);
    }

    /**
     * 增加删除符样式
     */
    public void setStrikeSpan() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        try {
            Editable e = (Editable) getText();

            if (!(start == end) && (e.getSpans(start, end, ImageSpan.class).length > 0)) {
                return;
            }
            String temp = e.toString().substring(start, end);

            SpannableString span = new SpannableString(temp);
            // The strike-through is built on a plain-text copy of the selection and then swapped
            // in for the selected characters.
            StrikethroughSpan underLine = new StrikethroughSpan();
            span.setSpan(underLine, 0, end - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            e.replace(start, end, span);
            setText(e);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        setSelection(start, end);
        setSelected(true);
    }

    /**
     * Replaces the selection, or inserts at the cursor, with the address between [v] and [/v]
     * markers, so "a.mp4" becomes "[v]a.mp4[/v]". No span is attached.
     */
    public void insertVideo(String url) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Editable e = (Editable) getText();
        SpannableString span = new SpannableString("[v]" + url + "[/v]");
        e.replace(start, end, span);
    }

    /**
     * 空白控制 n个连续空格会合并成一个\n
     */
    public String compactWhitespace(String str, int countSpace) {
        // Each run of countSpace or more spaces, together with any newlines (each optionally
        // followed by carriage returns) just before it, becomes a single "\n". With countSpace 3,
        // "a\n   b" and "a    b" both become "a\nb", while "a  b" stays unchanged.
        return str.replaceAll("(\\n(\\r*))*([\\x20]{" + countSpace + ",})", "\n");
    }

}
