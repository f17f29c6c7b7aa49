// Stand-in for the map SDK's map view (com.baidu.mapapi.map.MapView): a plain frame with the map's
// surface and its logo as two child views, and a BaiduMap that keeps what the app shows on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new View(context), new LayoutParams(1, 1));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here; the real view pauses and resumes its map rendering through these.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.getOverlays().clear();
    }
}
