// Stand-in for the location SDK's client (com.baidu.location.LocationClient): start() hands the listeners
// the platform's last known GPS fix, later on the main thread, or 4.9E-324 twice when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double NO_LOCATION = 4.9E-324D;
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Options are ignored in this stub, unlike the real client, which applies them to its
     * requests.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation locate() {
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (fix == null) {
            return new BDLocation(BDLocation.TypeServerError, NO_LOCATION, NO_LOCATION);
        }
        return new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude());
    }
}
