/*
 * Zooms an image by switching it to the MATRIX scale type on the first zoom. It starts from the
 * matrix the original scale type had produced, then scales and moves that matrix. Touch events go
 * to a pinch detector and a tap detector, then to drag handling. zoomBy and moveBy both end in
 * keepInBounds, which shifts the picture so it stays centred or edge to edge within getBoundWidth
 * and getBoundHeight. A new drawable restores the saved scale type and the 1x scale.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: pinch to zoom (1x to 4x of the fitted picture), drag while zoomed, double tap
 * to zoom in or back out. Until the first zoom the view keeps its own scale type; a single tap
 * that no second tap follows is passed on as a normal click.
 */
public class MyPhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    /**
     * Matrix of the fitted picture at 1x, taken from the view when zoom mode starts; mMatrix is
     * the current matrix, built on top of it.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mScale = 1f;
    private boolean mZoomMode;
    private float mLastX;
    private float mLastY;
    /**
     * Set once a touch sequence has been used for a double tap, pinch or drag, so its release does
     * not count as a click.
     */
    private boolean mGestureTaken;
    private ScaleType mSavedScaleType;

    public MyPhotoView(Context context) {
        this(context, null);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: at 1x it asks for 2x around the tap, and when zoomed the
                // factor 1/mScale brings it back to exactly 1x (at 3x the factor is 1/3).
                zoomBy(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                mGestureTaken = true;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        // A slow tap is still a tap.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public float getScale() {
        return mScale;
    }

    /** Width and height that the picture is kept within while dragging. */
    protected int getBoundWidth() {
        return getWidth();
    }

    protected int getBoundHeight() {
        return getHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mZoomMode && getScaleType() == ScaleType.MATRIX) {
            setScaleType(mSavedScaleType);
        }
        mZoomMode = false;
        mScale = 1f;
    }

    private void enterZoomMode() {
        if (!mZoomMode) {
            mBaseMatrix.set(getImageMatrix());
            mMatrix.set(mBaseMatrix);
            mSavedScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
            mZoomMode = true;
        }
    }

    protected void zoomBy(float factor, float px, float py) {
        if (getDrawable() == null) {
            return;
        }
        enterZoomMode();
        // The wanted scale is clamped to 1..4 and the factor is recomputed from it, so the matrix
        // never goes past the limits; at 3x a pinch factor of 2 becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, px, py);
        // Back at 1x the matrix is reset to the base one, dropping any offset left by drags and
        // any drift from repeated scaling.
        if (mScale == 1f) {
            mMatrix.set(mBaseMatrix);
        }
        keepInBounds();
    }

    protected void moveBy(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        keepInBounds();
    }

    private void keepInBounds() {
        Drawable d = getDrawable();
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        // fit works on the picture's bounds after mapping through the matrix, that is, in view
        // coordinates.
        float dx = fit(mRect.left, mRect.right, getBoundWidth());
        float dy = fit(mRect.top, mRect.bottom, getBoundHeight());
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /** Shift that centres a picture smaller than the bound, or closes a gap at either edge. */
    private static float fit(float start, float end, int bound) {
        float size = end - start;
        if (size <= bound) {
            // A picture smaller than the bound is centred: with bound 1000 and a picture 600 wide
            // starting at 100, the shift is 400/2 - 100 = 100, placing it at 200..800.
            return (bound - size) / 2f - start;
        }
        // A picture larger than the bound gets a gap at its start or end closed by moving that
        // edge to the border; with no gap there is no shift.
        if (start > 0) {
            return -start;
        }
        if (end < bound) {
            return bound - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureTaken = false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Two fingers or an active pinch mark the whole sequence as taken.
        if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
            mGestureTaken = true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // While zoomed, this stops a scrolling parent from taking over the drag.
                if (mScale > 1f && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running; mLastX and mLastY are updated
                // on every move, so the first drag after a pinch starts from the latest position.
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    moveBy(event.getX() - mLastX, event.getY() - mLastY);
                    mGestureTaken = true;
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // The release is kept from the normal handler: the click waits for onSingleTapConfirmed.
        if (mGestureTaken || event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                cancelLongPress();
                setPressed(false);
            }
            return true;
        }
        // Unzoomed touches that no gesture took reach ImageView so the pressed state shows;
        // returning true keeps the rest of the sequence coming here.
        super.onTouchEvent(event);
        return true;
    }
}
