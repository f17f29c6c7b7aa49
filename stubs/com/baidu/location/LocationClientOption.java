// Stand-in for the location SDK's request options (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mOpenGps;
    LocationMode mLocationMode;
    String mCoorType;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }
}
