/*
 * Keeps the running Application in a static field set in onCreate; getApp returns null until the
 * system calls onCreate.
 */
package com.renvozo.mobile.findmeitu.account;

import android.app.Application;

public class MtsfApp extends Application {
    private static volatile MtsfApp sApp;

    public static MtsfApp getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate runs; volatile makes the write visible to threads that later
        // call getApp.
        sApp = this;
        super.onCreate();
    }
}
