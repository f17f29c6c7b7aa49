/*
 * Holds shared string and int constants: the SharedPreferences file names and keys used by
 * AccountUtils and CMDStatusUtils, command and push-state strings, parameter names, four integer
 * flags and intent action strings. PREFERENCE__ACCESS_TOKEN names the login file and CONFIG_NAME
 * the status file, each with its own keys. MEITU_MODEL is read from Build.DEVICE when the class
 * initializes. Unlike the literal strings, it is therefore not a compile-time constant, and its
 * value depends on the running device.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.os.Build;

/**
 * [常量集合类]<br/>
 */
public final class Constant {
    public static final String MEITU_ACCOUNT_TYPE = "com.renvozo";
    /**
     * 获取Mobile Manufacturer
     */
    public static final String MEITU_MANUFACTURER = "Meitu";
    /**
     * 获取Mobile Model
     */
    public static final String MEITU_MODEL = Build.DEVICE;
    public static final String MEITU_MODEL_M4 = "Meitu M4";
    /**
     * This is a file name, not a key: AccountUtils opens the login preferences file with it and
     * stores the token under PREFERENCE__ACCESS_TOKEN_KEY.
     */
    public static final String PREFERENCE__ACCESS_TOKEN = "access_token";
    public static final String PREFERENCE__ACCESS_TOKEN_KEY = "access_token_key";
    /**
     * 用户名
     */
    public static final String PREFERENCE__ACCESS_USER_NAME = "access_user_name_key";
    /**
     * 用户ＵＩＤ
     */
    public static final String PREFERENCE__ACCESS_UID = "uid";
    /**
     * 上次显示丢失信息的时间戳
     */
    public static final String KEY_LAST_SHOW_LOSE_INFO_TIMESTAMP = "last_show_lose_info_timestamp";
    /**
     * 是否提示开启未授权的权限
     */
    public static final String KEY_IF_SHOW_PERMISSION_ALERT = "if_show_permission_alert";
    /**
     * 是否已开启定位权限
     */
    public static final String KEY_IS_LOCATION_PERMISSION_OPENED = "is_location_permission_opened";

    /**
     * 防丢失设备是否存在状态标示
     */
    public static final String IS_EXIST_MASTER_DEVICE = "is_exist_master_device";
    /**
     * 当前设备是否是启动防丢失设备
     */
    public static final String CURRENT_DEVICE_IS_MASTER = "current_device_is_master";
    /**
     * 防丢设备类型
     */
    public static final String LOSE_PHONE_TYPE = "lose_phone_type";
    /**
     * 丢失的是哪个设备
     */
    public static final String PUSH_TO_SLAVE = "slave";
    public static final String PUSH_TO_MASTER = "master";

    /**
     * GETUI client id
     */
    public static final String CLIENT_ID = "client_id";

    // 个推状态
    public static final String CMD_SPEED_GETUI_STATE = "speed_getui_state";

    /**
     * Undoable commands come in pairs, alarm with undo_alarm and lock with undo_lock; cleanup and
     * get_position have no undo string.
     */
    public static final String CMD = "CMD";
    public static final String CMD_ALARM = "alarm";
    public static final String CMD_UNDO_ALARM = "undo_alarm";
    public static final String CMD_CLEANUP = "cleanup";
    public static final String CMD_LOCK = "lock";
    public static final String CMD_UNDO_LOCK = "undo_lock";
    public static final String CMD_GET_POSITION = "get_position";
    /**
     * start和stop推送标示
     */
    public static final String START_PUSH = "start_push";
    public static final String STOP_PUSH = "stop_push";
    /**
     * 防丢失开启标示
     */
    public static final String IS_GUARD_OPENED = "is_guard_opened";
    /**
     * 从MeituPhone Find Phone开启防丢失的标示
     */
    public static final String PARAM_IS_FIND_METTU_OPEN = "is_exist_open_find_phone_device";
    public static final String PARAM_IS_CURRENT_DEVICE_FIND_METTU_OPEN = "current_device_is_open_find_phone";
    /**
     * Has the same text as PREFERENCE__ACCESS_UID but is a separate constant, so changing one
     * leaves the other as it is.
     */
    public static final String PARAM_IS_UID = "uid";
    /**
     * 手机报警状态
     */
    public static final String PREFERENCE_IS_ALARMING = "is_alarming";
    /**
     * 手机锁屏状态
     */
    public static final String PREFERENCE_IS_LOCKED = "is_locked";
    /**
     * 存储状态的配置文件
     */
    public static final String CONFIG_NAME = "findmeitu";
    /**
     * Four distinct int flags from 1 to 4; none is 0, so a default-initialized int field matches
     * none of them.
     */
    public static final int FLAG_FINDMEITU = 1;
    public static final int FLAG_SELFGUARD = 2;
    public static final int FLAG_USER_OTHER_ACCOUNT = 3;
    public static final int FLAG_MY_ACCOUNT = 4;
    public static final String FINDMEITU_FLAG_FILENAME = "/data/nvram/APCFG/APRDCL/Find_Meitu_Flag";
    /**
     * Intent actions match on exact text, so any sender and receiver must use these strings
     * unchanged.
     */
    public static final String ACTION_START_GETUI_SERVICE = "android.intent.action.ACTION_MEITU_START_GETUI_SERVICE";
    public static final String ACTION_STOP_GETUI_SERVICE = "android.intent.action.ACTION_MEITU_STOP_GETUI_SERVICE";


}
