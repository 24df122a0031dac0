package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: from a file, to a drawable, byte size.
 */
public class BitmapUtil {

    /**
     * The image file at path decoded to a bitmap; null when it cannot be read.
     */
    public static Bitmap GetBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap as a drawable with the context's display density.
     */
    public static Drawable bitmapToDrawble(Bitmap bm, Context context) {
        return new BitmapDrawable(context.getResources(), bm);
    }

    /**
     * Bytes of memory the bitmap's pixels take; 0 for null.
     */
    public static int getBitmapSize(Bitmap bm) {
        if (bm == null) {
            return 0;
        }
        return bm.getByteCount();
    }
}
