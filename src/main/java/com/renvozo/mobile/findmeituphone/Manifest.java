/*
 * Keeps the custom permission names as string constants so that code can refer to them without
 * repeating the literals.
 */
package com.renvozo.mobile.findmeituphone;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String findmeituphone="getui.permission.GetuiService.com.meitu.mobile.findmeituphone";
    }
}
