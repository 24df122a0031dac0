/*
 * Package-private holder for a single ImageView reference, with no behaviour of its own.
 */
package com.tellefen.xu.jumai.views;

import android.widget.ImageView;

class ViewImage {
	ImageView imageView;
}
