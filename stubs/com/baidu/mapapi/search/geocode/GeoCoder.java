// Stand-in for the map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder): no place names can be
// had here, so the address is made from the coordinates; it answers later on the main thread, as the SDK does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** Releases the geocoder: an answer still on its way is dropped. */
    public void destroy() {
        mListener = null;
    }

    /**
     * Always returns true and never reports an error, while the SDK returns false when the search
     * can't be started.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.mLocation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(String.format(Locale.US,
                            "%.4f%s, %.4f%s", Math.abs(location.latitude), location.latitude < 0 ? "S" : "N",
                            Math.abs(location.longitude), location.longitude < 0 ? "W" : "E")));
                }
            }
        });
        return true;
    }
}
