// Stand-in for the map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the centre and the
// overlays it is given; no tiles or location layer are drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Marker> mOverlays = new ArrayList<>();
    private LatLng mCenter;

    public void setMapStatus(MapStatusUpdate update) {
        // A zoom-only update is dropped here; the real map zooms.
        if (update.mTarget != null) {
            mCenter = update.mTarget;
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applied at once, not animated.
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(this, (MarkerOptions) options);
        mOverlays.add(marker);
        return marker;
    }

    public List<Marker> getOverlays() {
        return mOverlays;
    }

    public LatLng getCenter() {
        return mCenter;
    }
}
