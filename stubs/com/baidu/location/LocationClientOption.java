/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), replacing the
 * vendor's location library (not served). The settings of a LocationClient; the stand-in keeps
 * them and uses the coordinate type for the fixes it reports.
 */
package com.baidu.location;

public class LocationClientOption {

    /** How the location is found: high accuracy (GPS + network), battery saving, device only. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean locationNotify;
    private boolean ignoreKillProcess = true;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    /** Coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Interval between fixes in ms (0 = one fix). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public boolean isLocationNotify() {
        return locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public boolean isIgnoreKillProcess() {
        return ignoreKillProcess;
    }
}
