/*
 * Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map), replacing the vendor's
 * map library (not served). A marker: position and image, set through chained calls; the image is not kept (nothing is drawn).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
