// Stand-in for the map SDK's camera change (com.baidu.mapapi.map.MapStatusUpdate): a new zoom or centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final Float mZoom;
    final LatLng mTarget;

    MapStatusUpdate(Float zoom, LatLng target) {
        mZoom = zoom;
        mTarget = target;
    }

    @Override
    public String toString() {
        return "MapStatusUpdate{zoom=" + mZoom + ", target=" + mTarget + "}";
    }
}
