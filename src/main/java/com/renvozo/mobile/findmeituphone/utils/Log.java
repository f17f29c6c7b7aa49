/*
 * Thin wrapper over android.util.Log that sends every message under the single tag
 * "FindMeituPhone", plus a timestamp formatter.
 */
package com.renvozo.mobile.findmeituphone.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @brief 调试日志类，对android.util.Log的简单封装，统一使用同一个日志标签。
 */
public class Log {

    /**
     * log tag: FindMeituPhone
     */
    public static final String LOG_TAG = "FindMeituPhone";


    public static void v(String msg) {
        android.util.Log.v(LOG_TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(LOG_TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(LOG_TAG, msg);
    }

    public static void e(String msg, Exception e) {
        android.util.Log.e(LOG_TAG, msg, e);
    }

    public static void w(String msg) {
        android.util.Log.w(LOG_TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(LOG_TAG, msg);
    }

    public static String formatTime(long timestamp) {
        // Gives 24-hour time with milliseconds, then a slash and the short weekday, in the default
        // locale and time zone; for example "13:05:09.042/Tue".
        return new SimpleDateFormat("HH:mm:ss.SSS/E").format(new Date(timestamp));
    }
}
