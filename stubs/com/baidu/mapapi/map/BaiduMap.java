/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), replacing the vendor's map
 * library (not served; it draws tiles from the vendor's servers with native code). The map
 * controller of a MapView: it keeps the overlays (markers) added to it, the current map status
 * and the click listener. Nothing is drawn; a test reads getOverlays() / getMapStatus() and taps
 * the map by calling getOnMapClickListener().onMapClick(latLng).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private MapStatus mapStatus = new MapStatus(null, MapStatus.DEFAULT_ZOOM);
    private OnMapClickListener onMapClickListener;

    BaiduMap() {
    }

    /** Moves the camera; a status without a target keeps the current centre. */
    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Adds an overlay (a marker) to the map. */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    /** The overlays on the map, oldest first. */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<OverlayOptions>(overlays));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    /** Told when the user taps the map (onMapClick) or a point of interest on it (onMapPoiClick). */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }
}
