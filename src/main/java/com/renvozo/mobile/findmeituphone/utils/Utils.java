/*
 * Static helpers for device identity checks, telephony and network queries, relative and absolute
 * time strings, reads and writes of the "findmeitu" SharedPreferences file, view snapshots, the
 * mapping from locale to server language, and a system property switch.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.mobile.findmeituphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utils {
    

    private static final String LOG_TAG = "Utils--->";
    /**手机号码正则表达式*/
    public static final String PHONE_PATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7])|(17[6-8]))\\d{8}$";

    /**
     * 开关的值
     */
    public static final String IS_MEITU_BACKDROUNG_DATA_ENABLE = "1";
    /**
     * 开关的键
     */
    public static final String PROP_MEITU_BACKDROUNG_DATA_ENABLE = "persist.meitu.bgdata.enable";

    /**
     * 判断当前设备是否为Meitu手机
     * 
     * @param context
     * @return
     */
    public static boolean isMeituPhone(Context context) {
        // Requires SDK 19 (KITKAT) or above as well as the manufacturer and model match; the
        // context argument is not used.
        return (getBuildSDKVersion() >= Build.VERSION_CODES.KITKAT) && (isMeituM4());
    }

    /**
     * 获取当前设备型号
     * 
     * @param context
     * @return
     */
    public static String getDeviceMODEL(Context context) {
        return Build.MODEL;
    }

    /**
     * 获取系统SDK VERSION
     * 
     * @return
     */
    public static int getBuildSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机号码
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or empty when the number is not available, and that value
        // is returned as is.
        String number = telephonyManager.getLine1Number();
        return number;
    }

    // 计算时间差
    public static String getTimeInterval(Date lastTime, Date dateCurrent, Context context) {
        StringBuffer sb = new StringBuffer();
        // Date.getTime() 为毫秒，换算成秒
        long timeS = (dateCurrent.getTime() - lastTime.getTime()) / 1000;
        int dayI = (int) (timeS / 60) / (60 * 24);
        if (dayI > 0) {
            sb.append(dayI).append(context.getString(R.string.day_ago));
        } else {
            int hourI = (int) (timeS / 60) / 60; // 大于1小时的按小时算
            if (hourI >= 1 && hourI <= 24) {
                sb.append(hourI).append(context.getString(R.string.hour_ago));
            } else {
                int minuteI = (int) (timeS / 60);
                if (minuteI > 0 && minuteI <= 60) {
                    sb = sb.append(minuteI).append(context.getString(R.string.minute_ago));
                } else {
                    int secondI = (int) timeS;
                    sb.append(secondI).append(context.getString(R.string.second_ago));
                }
            }
        }
        return sb.toString();
    }

    // 计算时间差
    public static String getTimeInterval(long lastTime, Context context) {
        StringBuffer sb = new StringBuffer();
        // lastTime must be in seconds, since only the current time is converted from milliseconds.
        long timeS = System.currentTimeMillis() / 1000 - lastTime;
        int dayI = (int) (timeS / 60) / (60 * 24);
        if (dayI > 0) {
            sb.append(dayI).append(context.getString(R.string.day_ago));
        } else {
            int hourI = (int) (timeS / 60) / 60; // 大于1小时的按小时算
            if (hourI >= 1 && hourI <= 24) {
                sb.append(hourI).append(context.getString(R.string.hour_ago));
            } else {
                int minuteI = (int) (timeS / 60);
                if (minuteI > 0 && minuteI <= 60) {
                    sb = sb.append(minuteI).append(context.getString(R.string.minute_ago));
                } else {
                    int secondI = (int) timeS;
                    sb.append(secondI).append(context.getString(R.string.second_ago));
                }
            }
        }
        return sb.toString();
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            // An empty or null device id is replaced by a fixed 15-digit string, so callers never
            // get an empty value.
            imei = "123456789012345";
        }
        return imei;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Gives false for a null context or when there is no active network.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Stays "" if the package lookup throws.
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 时间戳转换成日期格式字符串
     * 
     * @param unixDate 精确到秒的时间戳字符串
     */
    public static String changeTimestamp2Date(String unixDate) {
        SimpleDateFormat fm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = "";
        try {
            // The seconds string is multiplied to milliseconds and formatted in the default time
            // zone; a value that is not numeric, or null, leaves "".
            date = fm2.format(Long.parseLong(unixDate) * 1000l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Every preference helper in this class and in PermissionUtils uses the same "findmeitu" file;
     * commit writes synchronously.
     */
    public static void saveCID(Context context, String cid) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("client_id", cid);
        editor.commit();
    }

    public static String getCID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu",
                Context.MODE_PRIVATE);
        String clientid = sp.getString("client_id", "");
        return clientid;
    }

    /**
     * Despite its name, the cid argument is stored under "lose_phone_type".
     */
    public static void saveLosePhoneType(Context context, String cid) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lose_phone_type", cid);
        editor.commit();
    }

    public static String getLosePhoneType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu",
                Context.MODE_PRIVATE);
        String clientid = sp.getString("lose_phone_type", "");
        return clientid;
    }

    public static void removeLosePhoneType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("lose_phone_type");
        editor.commit();
    }

    /**
     * 截取当前view的图形
     * @param addViewContent
     * @return
     */
    public static Bitmap getViewBitmap(View addViewContent) {

        addViewContent.setDrawingCacheEnabled(true);

        // Measuring with UNSPECIFIED lets the view take its preferred size; the layout call then
        // gives it that size so that the drawing cache has content to capture.
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        // Builds a new Bitmap from the cache bitmap; the drawing cache stays enabled on the view
        // afterward.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        return bitmap;
    }

    /**
     * 验证手机格式
     */

    public static boolean isMobileNO(String mobiles) {

        // Checks only that the string is non-empty, starts with "1" and is 11 characters long; the
        // other characters are not checked to be digits.
        return !TextUtils.isEmpty(mobiles) && mobiles.startsWith("1") && mobiles.length() == 11;

    }

    /**
     * 判断当前应用是否为系统应用
     */
    public static boolean isSystemApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 判断当前设备是否为Meitu M4
     * @return
     */
    public static boolean isMeituM4(){
        // TextUtils.equals treats two nulls as equal and one null as unequal, so a missing
        // MANUFACTURER or MODEL never matches a non-null constant.
        return TextUtils.equals(Build.MANUFACTURER, Constant.MEITU_MANUFACTURER) && TextUtils.equals(Build.MODEL, Constant.MEITU_MODEL_M4);
    }
    /**
     * 获取当前用户区域Country
     */
    public static String getCurrentCountry() {
        Locale locale = Locale.getDefault();
        // Locale.toString gives forms like "zh_CN" or "en_US", which must match the entries of
        // R.array.countyies exactly.
        return locale.toString();
    }
 /**
     * 获取当前用户选择语言对应服务器上的语言
     * @param context
     * @return
     */
    public static String getLanguageToServer(Context context) {
        // Falls back to "zh-Hans" when no country matches. The two arrays are paired by index, so
        // they must be in the same order and languages must be at least as long as countyies.
        String language = "zh-Hans";
        String country = getCurrentCountry();
        Log.d("country = " + country);
        String[] counties = context.getResources().getStringArray(R.array.countyies);
        String[] languages = context.getResources().getStringArray(R.array.languages);
        for (int i = 0; i < counties.length; i++){
            if(TextUtils.equals(country,counties[i])){
                language = languages[i];
                break;
            }
        }
        Log.d("language = " + language);
        return language;
    }

    /**
     * 判断后台数据开关是否开启
     * @return <code>true</code>开启<br/><code>false</code>关闭
     */
    public static boolean isBackgroundDataEnable() {
        String mBgDataProp = SystemProperties.get(Utils.PROP_MEITU_BACKDROUNG_DATA_ENABLE);
        // True only when the property reads exactly "1"; a missing property does not match.
        return TextUtils.equals(Utils.IS_MEITU_BACKDROUNG_DATA_ENABLE, mBgDataProp);
    }

    public static String getLastShowLoseInfoTimestamp(Context context) {

        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        String timeStamp = sp.getString("last_show_lose_info_timestamp", "");

        return timeStamp;
    }

    public static void saveLastShowLoseInfoTimestamp(Context context, String timestamp){

        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_show_lose_info_timestamp", timestamp);
        editor.commit();
    }

    public static void saveIsOpenLocationPermission(Context context,boolean isOpenLocation) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_location_permission_opened", isOpenLocation);
        editor.commit();
    }

    public static boolean isOpenLocationPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved or after removeOpenLocationPermission.
        Boolean isOpenLocation = sp.getBoolean("is_location_permission_opened", true);
        return isOpenLocation;
    }

    public static void removeOpenLocationPermission(Context context){
        SharedPreferences sp = context.getSharedPreferences("findmeitu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("is_location_permission_opened");
        editor.commit();
    }
}
