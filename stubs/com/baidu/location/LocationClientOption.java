/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), replacing the
 * vendor's location library (not served). The settings of a LocationClient. The stand-in reports
 * one fix per start() at the position the test set, so none of them changes anything.
 */
package com.baidu.location;

public class LocationClientOption {

    /** How the location is found (the app asks for high accuracy: GPS + network). */
    public enum LocationMode {
        Hight_Accuracy
    }

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    /** Coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
    }

    /** Interval between fixes in ms (0 = one fix). */
    public void setScanSpan(int scanSpan) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }
}
