/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), replacing
 * the vendor's search library (not served). The answer to a forward geocode (address to point).
 * The app never asks for one; it appears only as the parameter of
 * OnGetGeoCoderResultListener.onGetGeoCodeResult, so the type carries nothing.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
