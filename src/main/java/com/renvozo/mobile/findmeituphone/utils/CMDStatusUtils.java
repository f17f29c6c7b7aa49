/*
 * Persists two status strings, alarm and lock, in the private SharedPreferences file named by
 * Constant.CONFIG_NAME, with a save, get and clear method for each. Saves and clears use commit,
 * so the write finishes before the method returns, and each getter logs the value it read. A
 * getter returns an empty string both when nothing was saved and after the matching clear, so a
 * cleared status looks the same as a saved empty string.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CMDStatusUtils {
    private static final String LOG_TAG = CMDStatusUtils.class.getSimpleName() + "--->";

    /**
     * 保存报警状态
     *
     * @param pContext
     * @param pStatus
     */
    public static void saveAlarmingStatus(Context pContext, String pStatus) {
        // The value is stored as given, without checking it against any fixed set of statuses.
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        Editor lEdit = lPreferences.edit();
        lEdit.putString(Constant.PREFERENCE_IS_ALARMING,
                pStatus);
        lEdit.commit();
    }

    /**
     * 获得报警状态
     *
     * @param pContext
     * @return
     */
    public static String getAlarmingStatus(Context pContext) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        // Returns the empty-string default when the key is absent.
        String lStatus = lPreferences.getString(Constant.PREFERENCE_IS_ALARMING,
                "");
        Log.d(LOG_TAG + "getAlarmingStatus(): " + lStatus);
        return lStatus;
    }

    /**
     * 清除报警状态
     *
     * @param pContext
     */
    public static void clearAlarmingStatus(Context pContext) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        Editor lEdit = lPreferences.edit();
        // remove deletes only the alarm key, so the lock status in the same file is untouched.
        lEdit.remove(Constant.PREFERENCE_IS_ALARMING);
        lEdit.commit();
    }

    /**
     * 保存锁屏状态
     *
     * @param pContext
     * @param pStatus
     */
    public static void saveLockStatus(Context pContext, String pStatus) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        Editor lEdit = lPreferences.edit();
        // Shares the file with the alarm status but uses its own key, so the two never overwrite
        // each other.
        lEdit.putString(Constant.PREFERENCE_IS_LOCKED,
                pStatus);
        lEdit.commit();
    }

    /**
     * 获得锁屏状态
     *
     * @param pContext
     * @return String
     */
    public static String getLockStatus(Context pContext) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        String lStatus = lPreferences.getString(Constant.PREFERENCE_IS_LOCKED,
                "");
        Log.d(LOG_TAG + "getLockStatus(): " + lStatus);
        return lStatus;
    }


    /**
     * 清除锁屏状态
     *
     * @param pContext
     */
    public static void clearLockStatus(Context pContext) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.CONFIG_NAME, Context.MODE_PRIVATE);
        Editor lEdit = lPreferences.edit();
        lEdit.remove(Constant.PREFERENCE_IS_LOCKED);
        lEdit.commit();
    }
}
