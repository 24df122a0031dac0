package com.tellefen.xu.jumai.tools;

/**
 * Conversion between map coordinate systems.
 */
public class PositionUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Baidu BD-09 coordinates to GCJ-02 (the system of the Amap route intent).
     */
    public static Gps bd09_To_Gcj02(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }
}
