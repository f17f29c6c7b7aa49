// Stand-in for the location SDK's request options (com.baidu.location.LocationClientOption): the stand-in
// client always answers with the platform's GPS fix, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }
}
