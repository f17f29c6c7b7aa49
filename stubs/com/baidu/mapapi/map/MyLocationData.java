// Stand-in for the map SDK's location layer data (com.baidu.mapapi.map.MyLocationData): the stand-in map
// draws no location layer, so the builder keeps nothing.
package com.baidu.mapapi.map;

/**
 * Has none of the SDK class's public fields, such as latitude and longitude.
 */
public class MyLocationData {

    public static class Builder {

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
