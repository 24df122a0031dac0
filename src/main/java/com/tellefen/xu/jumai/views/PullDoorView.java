package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellefen.xu.jumai.tools.Xutils;

import org.xutils.image.ImageOptions;

/**
 * Poster "door" laid over a party page: shows the poster image full size; pulling it up by more
 * than a third of its height slides it away and hides it, a shorter pull lets it fall back.
 */
public class PullDoorView extends RelativeLayout {
    private static final long ANIM_MS = 300;
    private final ImageView mImageView;
    private final int mTouchSlop;
    private float mDownRawY;
    private boolean mDragging;

    public PullDoorView(Context context) {
        this(context, null);
    }

    public PullDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the poster from its URL into the door. */
    public void setUriImage(String url) {
        setTranslationY(0);
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        Xutils.ImageView(mImageView, url, options);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownRawY - ev.getRawY() > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.min(0, ev.getRawY() - mDownRawY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (-getTranslationY() > getHeight() / 3f) {
                    open();
                } else {
                    animate().translationY(0).setDuration(ANIM_MS).start();
                }
                return true;
            default:
                return true;
        }
    }

    /** Slides the door up out of sight, then hides it. */
    private void open() {
        animate().translationY(-getHeight()).setDuration(ANIM_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setTranslationY(0);
            }
        }).start();
    }
}
