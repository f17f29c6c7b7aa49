// Stand-in for the map SDK's initializer (com.baidu.mapapi): the stand-ins need no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
