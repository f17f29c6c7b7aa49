// Stand-in for the map SDK's view options (com.baidu.mapapi.map): the plain map draws no controls.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        return this;
    }
}
