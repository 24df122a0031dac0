/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), replacing the vendor's map
 * library (not served; it renders the vendor's tiles with native code). A plain View, inflatable
 * from layout XML, that owns one BaiduMap; it draws no map. onPause/onResume/onDestroy follow the
 * activity's life cycle as the SDK asks; onDestroy clears the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs while the map is shown, so pausing and resuming change nothing. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
        map.setOnMapClickListener(null);
    }
}
