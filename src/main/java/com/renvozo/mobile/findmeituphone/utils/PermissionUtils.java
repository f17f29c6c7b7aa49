/*
 * Holds a one-time flag in the "findmeitu" preferences that decides whether the permission dialog
 * is shown. The flag reads true until resetShowPermissionFlag stores 0.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionUtils {
    private static final int SHOW_PERMISSION_SLERT = 1;
    private static final int NOT_SHOW_PERMISSION_SLERT = 0;

    public static boolean ifShowPermissionDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        // A missing key defaults to 1, so the dialog shows on first run. Any stored value other
        // than 1 or 0 also yields false.
        int ifShowPermission = sp.getInt("if_show_permission_alert", SHOW_PERMISSION_SLERT);
        switch (ifShowPermission) {
            case SHOW_PERMISSION_SLERT:
                return true;
            case NOT_SHOW_PERMISSION_SLERT:
                return false;
            default:
                return false;
        }

    }
    public static void resetShowPermissionFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("if_show_permission_alert", NOT_SHOW_PERMISSION_SLERT);
        // commit writes synchronously, so the next ifShowPermissionDialog call sees 0.
        editor.commit();
    }
}
