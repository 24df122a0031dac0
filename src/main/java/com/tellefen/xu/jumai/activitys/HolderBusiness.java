/*
 * Plain holder with one package-visible TextView field for a business row item.
 */
package com.tellefen.xu.jumai.activitys;

import android.widget.TextView;

class HolderBusiness {
    TextView item_home_second_business_tv;
}
