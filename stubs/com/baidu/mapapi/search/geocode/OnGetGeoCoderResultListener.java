/*
 * Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener
 * (com.baidu.mapapi.search.geocode), replacing the vendor's search library (not served). Receives
 * a GeoCoder's answers.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
