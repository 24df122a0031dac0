/*
 * Draws a checkbox as a pill-shaped switch. The constructor strips the standard box, background
 * and label. onMeasure asks for 50 by 30 dp unless the parent's spec sets the size. onDraw paints
 * the track in the on or off colour, with a white knob at the right or left end according to
 * isChecked().
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch for the settings screens: a CheckBox (a tap toggles it and the
 * OnCheckedChangeListener gets the new state) drawn as a track with a sliding knob.
 */
public class CheckSwitchButton extends CheckBox {
    private static final int ON_COLOR = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int OFF_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackground(null);
        setText(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec),
                resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        mPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // An inset of one fifteenth of the height leaves a ring of track around the knob: at 30 px
        // high, r is 15, the inset is 2 and the knob radius is 13.
        float inset = h / 15f;
        float knobR = r - inset;
        // The knob centre sits r in from the end, so the knob stays inside the rounded end; at 50
        // by 30 px, cx is 35 when checked and 15 when not.
        float cx = isChecked() ? w - r : r;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, knobR, mPaint);
    }
}
