/*
 * Loads images into ImageViews through xUtils BitmapUtils and fades each loaded bitmap in over a
 * transparent layer. The fade uses one of three shapes picked by cor: a circle, rounded corners,
 * or a plain image that is optionally scaled to width and height. The constructor fixes the shape
 * and size, and CustomBitmapLoadCallBack reads them when a load completes. That callback draws the
 * result, then passes the bitmap to an optional BitmapCallBack.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * Description: 图片加载封装类
 */
public class XutilsImageLoader {

        /**
         * Owns the loader's cache and its defaults, which the constructors and the set methods
         * configure.
         */
        private BitmapUtils bitmapUtils;

        private Context mContext;
        private BitmapCallBack bitmapCallBack;

        /**
         * These are compared with cor to choose the display shape. Any value other than CIRCLE or
         * ROUND falls through to the plain path.
         */
        private int NORMAL = 0;
        private int CIRCLE = 1;
        private int ROUND = 2;
        private int cor;
        /**
         * width and height stay 0 when the two-argument constructor is used, which makes the plain
         * path show the bitmap unscaled.
         */
        private int width;
        private int height;
        /**
         * This static drawable is shared as the starting layer of every fade on all loaders.
         */
        private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
                Color.TRANSPARENT);

        public XutilsImageLoader(Context context, int cor) {
            this.mContext = context;
            this.cor = cor;
            bitmapUtils = new BitmapUtils(mContext);
            // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha channel.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }

        public XutilsImageLoader(Context context, int cor, int width, int height) {
            this.mContext = context;
            this.cor = cor;
            this.width = width;
            this.height = height;
            bitmapUtils = new BitmapUtils(mContext);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }

        /**
         * 设置默认加载图片
         *  @param ImagerResourseID 图片资源
         */
        public void setDefaultLoadingImage(int ImagerResourseID) {
            // The same resource is set as both the loading image and the failure image.
            bitmapUtils.configDefaultLoadingImage(ImagerResourseID);
            bitmapUtils.configDefaultLoadFailedImage(ImagerResourseID);
        }

        /**
         * 图片加载时的渐变效果
         *  @param imageView
         * @param bitmap
         * @param width
         * @param height
         */
        private void fadeInDisplay(ImageView imageView, Bitmap bitmap, int width, int height) {
            // The width and height parameters are not used here. The corner radius of 10 is passed
            // to BitmapByte.getRoundCornerBitmap.
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{
                            TRANSPARENT_DRAWABLE,
                            new BitmapDrawable(imageView.getResources(), BitmapByte.getRoundCornerBitmap(bitmap, 10))});
            imageView.setImageDrawable(transitionDrawable);
            // The view crossfades from the transparent layer to the bitmap over 500 ms.
            transitionDrawable.startTransition(500);
        }

        /**
         * 图片加载时的渐变效果
         *  @param imageView
         * @param bitmap
         */
        private void fadeInDisplayCircle(ImageView imageView, Bitmap bitmap) {
            // The bitmap's own width is passed as the size of the circle.
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{
                            TRANSPARENT_DRAWABLE,
                            new BitmapDrawable(imageView.getResources(), BitmapByte.createCircleImage(bitmap, bitmap.getWidth()))});
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }

        /**
         * 图片加载时的渐变效果
         *  @param imageView
         * @param bitmap
         */
        private void fadeInDisplayNormal(ImageView imageView, Bitmap bitmap,int width,int height) {
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{
                            TRANSPARENT_DRAWABLE,
                            new BitmapDrawable(imageView.getResources(), BitmapByte.decodeBitmap(bitmap,width, height))});
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }

        /**
         * 图片加载时的渐变效果
         *  @param imageView
         * @param bitmap
         */
        private void fadeInDisplayNormal(ImageView imageView, Bitmap bitmap) {
            final TransitionDrawable transitionDrawable = new TransitionDrawable(
                    new Drawable[]{
                            TRANSPARENT_DRAWABLE,
                            new BitmapDrawable(imageView.getResources(), bitmap)});
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }

        /**
         * 图片加载（带回调）
         *  @param imageView
         * @param imageUrl
         */
        public void display(ImageView imageView, String imageUrl) {
            // Each call gets a new inner callback, which reads this loader's cor, width and height
            // when the load completes.
            bitmapUtils.display(imageView, imageUrl, new CustomBitmapLoadCallBack());
        }

        /**
         * 图片加载（带回调）
         *  @param imageView
         * @param imageUrl
         * @param callBack
         */
        public void display(ImageView imageView, String imageUrl, CustomBitmapLoadCallBack callBack) {
            // A caller-made CustomBitmapLoadCallBack must be created from a loader, because it is
            // an inner class, and it draws using that loader's settings.
            bitmapUtils.display(imageView, imageUrl, callBack);
        }

        /**
         * 清除缓存
         */
        public void clearCache() {
            // Only the memory cache is cleared here. The url overload is passed to the library's
            // clearCache.
            bitmapUtils.clearMemoryCache();
        }

        /**
         * 根据Url清除缓存
         *  @param url
         */
        public void clearCache(String url) {
            bitmapUtils.clearCache(url);
        }

        /**
         * 得到缓存
         *
         * @param url
         * @return Drawable
         */
        public Drawable getBitmapFromMemCache(String url) {
            // The lookup only checks memory and starts no load. The bitmap is wrapped in a
            // BitmapDrawable as it is.
            Bitmap bitmap = bitmapUtils.getBitmapFromMemCache(url, null);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            return drawable;
        }

        /**
         * 设置加载错误的默认图
         *  @param imageResourseID
         */
        public void setFailedImage(int imageResourseID) {
            bitmapUtils.configDefaultLoadFailedImage(imageResourseID);
        }

        /*
         * 设置接口方法，便于在此类中实现接口方法，在调用回调函数的时候即可执行响应方法；
         */
        public interface BitmapCallBack {
            /*
             * 回调函数
             */
        void setBitmapCallBack(Bitmap bitmap);
    }

        /*
         * 回调接口，便于响应接口中的方法；
         */
        public void setXutilBitmapCallBack(BitmapCallBack bitmapCallBack) {

            // A null argument is ignored, so a listener cannot be removed by passing null.
            if (bitmapCallBack != null) {

                this.bitmapCallBack = bitmapCallBack;
            }
        }

        /**
         * 定义自己的BitmapLoadCallBack
         */
        public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

            @Override
            public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // For example, cor 1 gives a circle and cor 2 gives rounded corners. With cor 0
                // and a size of 100 by 80, the bitmap goes through decodeBitmap. With cor 0 and no
                // size, the raw bitmap is shown.
                if (cor == CIRCLE) {
                    fadeInDisplayCircle(imageView, bitmap);
                } else if(cor == ROUND){
                    fadeInDisplay(imageView, bitmap, width, height);
                } else {
                    if (width > 0 && height > 0) {
                        fadeInDisplayNormal(imageView, bitmap, width, height);
                    } else {
                        fadeInDisplayNormal(imageView, bitmap);
                    }
                }
                // The listener receives the bitmap as loaded, not the reshaped one that is
                // displayed.
                if(bitmapCallBack != null){
                    bitmapCallBack.setBitmapCallBack(bitmap);
                }
            }

            /**
             * This override does nothing on failure and does not notify bitmapCallBack.
             */
            @Override
            public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {

            }

            /**
             * Progress updates are ignored.
             */
            @Override
            public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            }

    }

}
