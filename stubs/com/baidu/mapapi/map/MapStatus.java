/*
 * Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map), replacing the vendor's map
 * library (not served). The camera of a map: centre (target, may be null = unchanged) and zoom
 * level, made with MapStatus.Builder.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /** Zoom level of a map whose status was never set, and of a Builder given no zoom. */
    static final float DEFAULT_ZOOM = 12f;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = DEFAULT_ZOOM;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
