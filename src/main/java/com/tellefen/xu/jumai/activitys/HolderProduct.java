/*
 * Plain holder pairing a SimpleDraweeView image with a TextView for a product row item.
 */
package com.tellefen.xu.jumai.activitys;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class HolderProduct {
    SimpleDraweeView item_home_second_product_iv;
    TextView item_home_second_product_tv;
}
