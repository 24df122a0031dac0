/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), replacing the
 * vendor's location library (not served). Receives the locations a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
