/*
 * Holds a latitude and longitude in degrees, set only by the constructor and read through the
 * getters.
 */
package com.tellefen.xu.jumai.tools;

/**
 * A latitude/longitude pair in degrees.
 */
public class Gps {

    private double wgLat;
    private double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
