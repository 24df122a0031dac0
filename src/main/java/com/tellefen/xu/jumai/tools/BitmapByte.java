package com.tellefen.xu.jumai.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Bitmap conversions: to a stream for upload, round crop, round corners, resize.
 */
public class BitmapByte {

    /**
     * The bitmap as PNG bytes in a stream (for multipart uploads).
     */
    public static InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * A min x min bitmap holding the middle of source cut to a circle (transparent outside).
     */
    public static Bitmap createCircleImage(Bitmap source, int min) {
        if (source == null || min <= 0) {
            return source;
        }
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(min / 2f, min / 2f, min / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float left = (min - source.getWidth()) / 2f;
        float top = (min - source.getHeight()) / 2f;
        canvas.drawBitmap(source, left, top, paint);
        return target;
    }

    /**
     * A copy of bm with its corners rounded by radius px.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bm, float radius) {
        if (bm == null) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        return target;
    }

    /**
     * bm scaled to width x height px; bm itself when a size is not positive.
     */
    public static Bitmap decodeBitmap(Bitmap bm, int width, int height) {
        if (bm == null || width <= 0 || height <= 0) {
            return bm;
        }
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
