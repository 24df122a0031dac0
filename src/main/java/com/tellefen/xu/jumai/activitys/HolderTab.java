/*
 * Plain holder with one package-visible TextView field for a tag row item.
 */
package com.tellefen.xu.jumai.activitys;

import android.widget.TextView;

class HolderTab {
    TextView item_home_second_tag_tv;
}
