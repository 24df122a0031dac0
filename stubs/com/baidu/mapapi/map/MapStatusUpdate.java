/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), replacing the vendor's
 * map library (not served). A change of the map camera, made by MapStatusUpdateFactory and applied
 * by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    private final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }

    /** The status after this update: a null target keeps the current centre. */
    MapStatus applyTo(MapStatus current) {
        if (status.target == null && current != null) {
            return new MapStatus(current.target, status.zoom);
        }
        return status;
    }
}
