// Stand-in for the map SDK's reverse geocode result (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

/**
 * Holds only the address, without the location, error state and other details of the SDK's result.
 */
public class ReverseGeoCodeResult {
    private final String mAddress;

    ReverseGeoCodeResult(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
