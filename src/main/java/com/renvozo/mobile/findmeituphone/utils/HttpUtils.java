/*
 * Turns an image stream from an HTTP reply into a Bitmap through BitmapFactory, which returns null
 * for data it cannot decode.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Helpers for HTTP replies.
 */
public class HttpUtils {

    public static Bitmap convertStreamToBitmap(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }
}
