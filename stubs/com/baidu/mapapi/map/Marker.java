// Stand-in for the map SDK's marker on the map (com.baidu.mapapi.map.Marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final BaiduMap mMap;
    private final MarkerOptions mOptions;

    Marker(BaiduMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }

    public void remove() {
        mMap.getOverlays().remove(this);
    }
}
