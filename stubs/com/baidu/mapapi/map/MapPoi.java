/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), replacing the vendor's map
 * library (not served). A point of interest tapped on the map: name and position. The stand-in map
 * shows no points of interest, so BaiduMap.OnMapClickListener.onMapPoiClick gets one only from a
 * test.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
