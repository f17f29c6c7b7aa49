/*
 * Builds one FindMeituFlagUtils from the application context in onCreate and hands it out through
 * getFindMeituFlagUtils.
 */
package com.renvozo.mobile.findmeitu.application;

import android.app.Application;
import android.content.Context;

import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;

public class FindMeituApplication extends Application {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = FindMeituApplication.class.getSimpleName() + "--->";
    private Context mContext;
    /**
     * Because this field is static, it is null until onCreate runs, and every reference to the
     * application shares it.
     */
    private static FindMeituFlagUtils mFindMeituFlagUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mFindMeituFlagUtils = new FindMeituFlagUtils(mContext);
    }
    
    public FindMeituFlagUtils getFindMeituFlagUtils(){
        return mFindMeituFlagUtils;
    }
}
