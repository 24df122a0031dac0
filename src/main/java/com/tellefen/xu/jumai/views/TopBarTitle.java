/*
 * Title bar built in code as a RelativeLayout with a left button, a centred single-line title and
 * a right button. The two-argument constructor, which layout inflation uses, reads styled
 * attributes by numeric index, creates and adds the three children, and styles them. Later setters
 * change the text and compound drawables of those children. Clicks reach the
 * TopBarSetOnClickListent only after setLeft(true) or setRight(true) has attached listeners, and
 * those listeners look up the current listener field at click time.
 */
package com.tellefen.xu.jumai.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;

@SuppressLint("NewApi")
public class TopBarTitle extends RelativeLayout {

    private Drawable leftBackground;
    private Drawable rightBackground;
    private Drawable titleBackground;
    private String leftText;
    private String rightText;
    private String titleText;
    private Drawable leftTextDrawable;
    private Drawable rightTextDrawable;
    private int leftTextColor;
    private int rightTextColor;
    private float leftTextSize;
    private float rightTextSize;
    private float titleTextSize;
    private int titleTextColor;

    private Button leftBtn;
    private Button rightBtn;
    private TextView title;
    private LayoutParams leftParams;
    private LayoutParams rightParams;
    private LayoutParams titleParams;
    private TopBarSetOnClickListent topBarSetOnClickListent;

    /**
     * Creates no child views; only the two-argument constructor builds leftBtn, rightBtn and
     * title.
     */
    public TopBarTitle(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @TargetApi(16)
    public TopBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        /**
         * 获得我们所定义的自定义样式属性（按 TopBarTitle 样式中的索引读取）
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TopBarTitle);
        // Attributes are read by position: 0 to 4 hold the left button's size, colour, background,
        // text and drawable, 5 to 9 hold the same for the right button, and 10 to 13 hold the
        // title's size, colour, text and background.
        leftTextColor = typedArray.getColor(1, 0xffffff);
        leftBackground = typedArray
                .getDrawable(2);
        leftText = typedArray.getString(3);
        leftTextDrawable = typedArray.getDrawable(4);
        if (leftTextDrawable != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
            // set here to the drawable's minimum size.
            leftTextDrawable.setBounds(0, 0, leftTextDrawable.getMinimumWidth(), leftTextDrawable.getMinimumHeight());
        }

        leftTextSize = typedArray.getDimension(0, 12);

        rightTextColor = typedArray.getColor(6, 0xffffff);
        rightBackground = typedArray
                .getDrawable(7);
        rightText = typedArray.getString(8);
        rightTextDrawable = typedArray.getDrawable(9);
        if (rightTextDrawable != null) {
            rightTextDrawable.setBounds(0, 0, rightTextDrawable.getMinimumWidth(), rightTextDrawable.getMinimumHeight());
        }
        rightTextSize = typedArray.getDimension(5, 12);

        titleTextColor = typedArray.getColor(11, 0xffffff);
        titleTextSize = typedArray.getDimension(10, 14);
        titleText = typedArray.getString(12);
        titleBackground = typedArray.getDrawable(13);
        // The TypedArray goes back to the pool once the last attribute has been read, and it must
        // not be used after this call.
        typedArray.recycle();

        leftBtn = new Button(context);

        rightBtn = new Button(context);

        title = new TextView(context);

        leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Pinned to the left edge at full bar height; the right button below mirrors this on the
        // right edge.
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        addView(leftBtn, leftParams);

        rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        addView(rightBtn, rightParams);

        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        // Margins of 100 raw pixels on each side keep the centred title clear of the two buttons.
        titleParams.leftMargin = 100;
        titleParams.rightMargin = 100;
        title.setSingleLine(true);
        addView(title, titleParams);

        rightBtn.setTextColor(rightTextColor);
        rightBtn.setBackgroundDrawable(rightBackground);
        rightBtn.setText(rightText);
        if (rightTextDrawable != null) {
            rightBtn.setCompoundDrawables(null, null, rightTextDrawable, null);
        }
        // The text size is fixed at 16 dip here; the title below uses 18 dip.
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setBackgroundResource(R.drawable.btn_title_selector);
        title.setTextColor(titleTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setText(titleText);
        title.setBackgroundDrawable(titleBackground);
        title.setGravity(Gravity.CENTER);
        leftBtn.setTextColor(leftTextColor);
        leftBtn.setBackgroundDrawable(leftBackground);
        leftBtn.setText(leftText);
        if (leftTextDrawable != null) {
            leftBtn.setCompoundDrawables(leftTextDrawable, null, null, null);
        }
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        leftBtn.setGravity(Gravity.CENTER);
        leftBtn.setBackgroundResource(R.drawable.btn_title_selector);
    }

    public TopBarTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopBarSetOnClickListent(
            TopBarSetOnClickListent topBarSetOnClickListent) {
        // A null argument is ignored, so a listener cannot be cleared through this method.
        if (topBarSetOnClickListent != null)
            this.topBarSetOnClickListent = topBarSetOnClickListent;
    }

    /**
     * Returns the text read from the attributes at construction; setTitleText changes only the
     * TextView, not this field.
     */
    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        if (titleText != null) {
            this.title.setText(titleText);
        }
    }

    public void setLeftText(String leftText) {
        if (leftText != null) {
            this.leftBtn.setText(leftText);
        }
    }

    public void setRightText(String rightText) {
        if (rightText != null) {
            this.rightBtn.setText(rightText);
        }
    }

    /**
     * Reads the button's current text, with surrounding whitespace trimmed.
     */
    public String getRightText() {
        return this.rightBtn.getText().toString().trim();
    }

    public void setRightDrawable(Drawable right) {
        if (right != null) {
            // Bounds are three quarters of the minimum size with integer division, so 48x48
            // becomes 36x36 and 50 becomes 37.
            right.setBounds(0, 0, (right.getMinimumWidth() * 3) / 4,
                    (right.getMinimumHeight() * 3) / 4);
            rightBtn.setCompoundDrawables(null, null, right, null);
        } else
            rightBtn.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Puts the scaled drawable at the start (left side) of rightBtn.
     */
    public void setRightDrawableLeft(Drawable right) {
        if (right != null) {
            right.setBounds(0, 0, (right.getMinimumWidth() * 3) / 4,
                    (right.getMinimumHeight() * 3) / 4);
            rightBtn.setCompoundDrawables(right, null, null, null);
        } else
            rightBtn.setCompoundDrawables(null, null, null, null);
    }

    public void setLeftDrawable(Drawable left) {
        if (left != null) {
            left.setBounds(0, 0, (left.getMinimumWidth() * 3) / 4,
                    (left.getMinimumHeight() * 3) / 4);
            leftBtn.setCompoundDrawables(left, null, null, null);
        } else
            leftBtn.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Passing false does nothing, so a listener attached earlier stays in place.
     */
    public void setLeft(boolean isLeft) {
        if (isLeft) {
            leftBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topBarSetOnClickListent != null)
                        topBarSetOnClickListent.setLeftBack();
                }
            });
        }
    }

    public void setRight(boolean isRight) {
        if (isRight) {
            rightBtn.setClickable(true);
            // setOnClickListener makes the button clickable as well; the false branch turns
            // clickability off but keeps any listener attached earlier.
            rightBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topBarSetOnClickListent != null)
                        topBarSetOnClickListent.setRightBack();
                }
            });
        } else
            rightBtn.setClickable(false);
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    /**
     * Only replaces the field. The old button stays in the layout and the new one is not added,
     * but later setters act on the new one.
     */
    public void setLeftBtn(Button leftBtn) {
        this.leftBtn = leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public void setRightBtn(Button rightBtn) {
        this.rightBtn = rightBtn;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    /**
     * Limits the title width to titleNum ems on one line and cuts off overflow at the end with an
     * ellipsis.
     */
    public void setTitleNum(int titleNum) {
        title.setMaxEms(titleNum);
        title.setLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Receives clicks from the left and right buttons once setLeft or setRight has been called
     * with true.
     */
    public interface TopBarSetOnClickListent {
        void setLeftBack();

        void setRightBack();
    }
}
