/*
 * Reads and writes guard state held by the FindMeituFlagUtils object obtained from a newly built
 * FindMeituApplication. That state is two booleans, set through setIsExistOpenFindPhoneDevice and
 * setCurrentDeviceIsOpenFindPhone, plus a lose-device name. The booleans arrive as the strings
 * TRUE and FALSE, and setters change them only on those exact values, only when Utils.isMeituPhone
 * holds and the auth token is non-empty. Getters fall back to false or an empty string when the
 * flag utilities are null. isCurrentDeviceMaster requires both booleans, and
 * startCheckGuardStateService launches CheckGuardStateService.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.mobile.findmeitu.application.FindMeituApplication;
import com.renvozo.mobile.findmeitu.services.CheckGuardStateService;

public class CheckGuardStateUtils {
    private static final String LOG_TAG = CheckGuardStateUtils.class.getSimpleName() + "--->";
    /**
     * Any other input, including null, an empty string or "true", matches neither constant, so
     * TextUtils.equals leaves the stored flag unchanged.
     */
    public final static String TRUE = "1";
    public final static String FALSE = "0";

    /**
     * 存储防丢失设备是否启动标示，丢机设备类型
     *
     * @param isExistMasterDevice        String
     * @param currentDeviceIsMasterDvice String
     * @param pLosePhoneType             String
     */
    public static void saveLosePhoneGuardState(Context pContext, String isExistMasterDevice,
                                               String currentDeviceIsMasterDvice, String pLosePhoneType) {
        Log.d("CheckGuardStateUtils--->saveLosePhoneGuardState():" + isExistMasterDevice + ";" + currentDeviceIsMasterDvice);
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFindMeituFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();


        // The lose-device name is written whenever the device check passes and the flag utilities
        // exist, even with an empty auth token, while the two booleans also need a non-empty
        // token.
        if (Utils.isMeituPhone(pContext) && null != lFindMeituFlagUtils) {
            if (!TextUtils.isEmpty(lFindMeituFlagUtils.getAuthtoken())) {
                if (TextUtils.equals(isExistMasterDevice, TRUE)) {
                    lFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
                } else if (TextUtils.equals(isExistMasterDevice, FALSE)) {
                    lFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(false);
                }
                if (TextUtils.equals(currentDeviceIsMasterDvice, TRUE)) {
                    lFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);

                } else if (TextUtils.equals(currentDeviceIsMasterDvice, FALSE)) {
                    lFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(false);

                }
            }
            lFindMeituFlagUtils.setLoseDeviceName(pLosePhoneType);
        }
    }

    /**
     * 获取是否存在防丢失设备标示的boolean值
     *
     * @param pContext
     * @return
     */
    public static boolean getIsExistMasterDevice(Context pContext) {
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();
        // Defaults to false when the flag utilities are null.
        boolean isExistMasterDevice = false;

        if (lFlagUtils != null) {
            isExistMasterDevice = lFlagUtils.getIsExistOpenFindPhoneDevice();
        }
        Log.d("CheckGuardStateUtils--->getIsExistMasterDevice():" + isExistMasterDevice);
        return isExistMasterDevice;
    }

    /**
     * 存储改变防丢失开启状态
     *
     * @param pContext
     */
    public static void setIsExistMasterDevice(Context pContext, String isExistMasterDevice) {
        Log.d("CheckGuardStateUtils--->setIsExistMasterDevice():" + isExistMasterDevice);
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFindMeituFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();

        // All three conditions must hold; otherwise the call does nothing, and nothing tells the
        // caller it was skipped.
        if (Utils.isMeituPhone(pContext) && null != lFindMeituFlagUtils
                && !TextUtils.isEmpty(lFindMeituFlagUtils.getAuthtoken())) {
            if (TextUtils.equals(isExistMasterDevice, TRUE)) {
                lFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
            } else if (TextUtils.equals(isExistMasterDevice, FALSE)) {
                lFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(false);
            }
        }
    }

    /**
     * 获取是否当前设备是防丢失设备的状态
     *
     * @param pContext
     * @return
     */
    public static boolean getCurrentDeviceIsMaster(Context pContext) {
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();
        // Defaults to false when the flag utilities are null.
        boolean currentDeviceIsMaster = false;

        if (lFlagUtils != null) {
            currentDeviceIsMaster = lFlagUtils.getCurrentDeviceIsOpenFindPhone();
        }
        Log.d("CheckGuardStateUtils--->getCurrentDeviceIsMaster():" + currentDeviceIsMaster);
        return currentDeviceIsMaster;
    }

    /**
     * 存储当前设备是被开启方丢失还是开启方丢失状态
     *
     * @param pContext
     * @param isCurrentDeviceMasterDevice
     */
    public static void setCurrentDeviceIsMaster(Context pContext, String isCurrentDeviceMasterDevice) {
        Log.d("CheckGuardStateUtils--->setCurrentDeviceIsMaster():" + isCurrentDeviceMasterDevice);
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFindMeituFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();

        // Same guard as setIsExistMasterDevice: device check, non-null flag utilities and a
        // non-empty auth token.
        if (Utils.isMeituPhone(pContext) && null != lFindMeituFlagUtils
                && !TextUtils.isEmpty(lFindMeituFlagUtils.getAuthtoken())) {
            if (TextUtils.equals(isCurrentDeviceMasterDevice, TRUE)) {
                lFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);
            } else if (TextUtils.equals(isCurrentDeviceMasterDevice, FALSE)) {
                lFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(false);
            }
        }
    }

    /**
     * 获取启动方被盗还是开启方被盗
     *
     * @param pContext
     * @return pLosePhoneType String
     */
    public static String getLosePhoneType(Context pContext) {
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();

        // Returns an empty string when the flag utilities are null, and otherwise whatever
        // getLoseDeviceName holds.
        return lFlagUtils != null ? lFlagUtils.getLoseDeviceName() : "";
    }

    /**
     * 存储哪个设备被盗的状态
     *
     * @param pContext
     * @param pLosePhoneType
     */
    public static void setLosePhoneType(Context pContext, String pLosePhoneType) {
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFindMeituFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();

        // Unlike the boolean setters, this skips both the device check and the token check; only
        // non-null flag utilities are needed.
        if (null != lFindMeituFlagUtils) {
            lFindMeituFlagUtils.setLoseDeviceName(pLosePhoneType);
        }
    }

    /**
     * 清除被盗状态标志
     *
     * @param pContext
     */
    public static void removeLosePhoneState(Context pContext) {

        FindMeituApplication lFindMeituApplication = new FindMeituApplication();
        FindMeituFlagUtils lFindMeituFlagUtils = lFindMeituApplication
                .getFindMeituFlagUtils();

        if (null != lFindMeituFlagUtils) {
            // Clearing stores an empty name, which getLosePhoneType then returns just like its
            // null-utilities fallback.
            lFindMeituFlagUtils.setLoseDeviceName("");
        }
    }

    /**
     * 判断密道是否在操作登陆帐号下有防丢失设备
     *
     * @param pContext
     * @return 有防丢失设备:true 没有防丢失设备:false
     */
    public static boolean isHasMasterDevice(Context pContext) {
        // getIsExistMasterDevice runs twice, once for the log and once for the result, so each
        // call reads the flag and logs twice.
        Log.d(LOG_TAG + "isHasMasterDevice(): " + getIsExistMasterDevice(pContext));
        return getIsExistMasterDevice(pContext);
    }

    /**
     * 判断密道是否在操作登陆帐号下当前的设备是防丢失设备
     *
     * @param pContext
     * @return 当前设备是防丢失设备:true 当前设备不是防丢失设备:false
     */

    public static boolean isCurrentDeviceMaster(Context pContext) {
        // && short-circuits, so when no guard device is recorded the current-device flag is not
        // read and a true value left there cannot make this return true.
        return isHasMasterDevice(pContext)
                && getCurrentDeviceIsMaster(pContext);
    }

    /**
     * 开启密道获取状态的服务
     *
     * @param pContext
     */
    public static void startCheckGuardStateService(Context pContext) {
        // An explicit intent built from the service class, so only CheckGuardStateService is
        // started.
        Intent lStartCheckGuardStateServiceIntent = new Intent();
        lStartCheckGuardStateServiceIntent.setClass(pContext, CheckGuardStateService.class);
        pContext.startService(lStartCheckGuardStateServiceIntent);
    }
}
