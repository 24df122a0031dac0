/*
 * TextView that polls a shared value about once a second. Each run reads
 * MyApplication.get(position, "time"), shows it, and schedules itself again until the value equals
 * "结束".
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tellefen.xu.jumai.base.MyApplication;

public class TimeView extends TextView implements Runnable {

    private int position;

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        // Polling starts in the constructor, so setPosition needs to be called within the first
        // second, or the first read uses position 0.
        postDelayed(this, 1000);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void run() {
        String str = MyApplication.get(position, "time");
        setText(str);
        // Once the value is "结束" nothing reschedules the view, and it keeps showing that text.
        if (!"结束".equals(str))
            postDelayed(this, 1000);
    }
}
