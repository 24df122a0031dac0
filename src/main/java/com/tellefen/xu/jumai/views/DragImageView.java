package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable, draggable image of the full-screen image dialog. The drag is kept within the screen
 * size given by setScreen_W / setScreen_H (or the screen of the activity given by setmActivity).
 */
public class DragImageView extends MyPhotoView {
    private Context mActivity;
    private int mScreenW;
    private int mScreenH;

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(Context activity) {
        mActivity = activity;
    }

    public void setScreen_W(int width) {
        mScreenW = width;
    }

    public void setScreen_H(int height) {
        mScreenH = height;
    }

    @Override
    protected int getBoundWidth() {
        if (mScreenW > 0) {
            return Math.min(mScreenW, getWidth() > 0 ? getWidth() : mScreenW);
        }
        if (mActivity != null && getWidth() == 0) {
            return mActivity.getResources().getDisplayMetrics().widthPixels;
        }
        return getWidth();
    }

    @Override
    protected int getBoundHeight() {
        if (mScreenH > 0) {
            return Math.min(mScreenH, getHeight() > 0 ? getHeight() : mScreenH);
        }
        if (mActivity != null && getHeight() == 0) {
            return mActivity.getResources().getDisplayMetrics().heightPixels;
        }
        return getHeight();
    }
}
