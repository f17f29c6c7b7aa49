// Stand-in for the map SDK's forward geocode result (com.baidu.mapapi.search.geocode): the app asks for none.
package com.baidu.mapapi.search.geocode;

/**
 * Empty here, while the SDK's result carries the found location and address.
 */
public class GeoCodeResult {
}
