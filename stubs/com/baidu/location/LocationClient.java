/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), replacing the
 * vendor's location library (not served; it locates through the vendor's service and native
 * code). start() reports one fix to every registered listener, at once, on the calling thread.
 * A failed fix (type not 61/66/161) has no coordinates or address.
 * The fix comes from Java system properties, so a test picks where the device is:
 *   stub.location.lat, stub.location.lng  (degrees; default 39.908823, 116.397470, Beijing)
 *   stub.location.addr                     (address; default "北京市东城区东长安街")
 *   stub.location.type                     (result type; default 161 = network fix, a success;
 *                                           e.g. 62, 63 or 167 for a failed fix)
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROP_LAT = "stub.location.lat";
    public static final String PROP_LNG = "stub.location.lng";
    public static final String PROP_ADDR = "stub.location.addr";
    public static final String PROP_TYPE = "stub.location.type";

    private static final double DEFAULT_LAT = 39.908823;
    private static final double DEFAULT_LNG = 116.397470;
    private static final String DEFAULT_ADDR = "北京市东城区东长安街";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The options change nothing here (see LocationClientOption). */
    public void setLocOption(LocationClientOption option) {
    }

    /** Starts locating: the current fix goes to every listener before this returns. */
    public void start() {
        BDLocation location = currentLocation();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /** Nothing runs between fixes: start() reports its one fix before it returns. */
    public void stop() {
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        int type = intProperty(PROP_TYPE, BDLocation.TypeNetWorkLocation);
        location.setLocType(type);
        if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                && type != BDLocation.TypeOffLineLocation) {
            // A failed fix carries no position.
            return location;
        }
        location.setLatitude(doubleProperty(PROP_LAT, DEFAULT_LAT));
        location.setLongitude(doubleProperty(PROP_LNG, DEFAULT_LNG));
        location.setAddrStr(System.getProperty(PROP_ADDR, DEFAULT_ADDR));
        return location;
    }

    private static double doubleProperty(String name, double def) {
        String value = System.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int intProperty(String name, int def) {
        String value = System.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
