/*
 * Shows where a lost phone was last reported, relative to this device, and posts a notification
 * when the starting intent carries the SIM-change marker. Each start reads the lost phone's
 * coordinates, name and time from the intent. If the one-hour throttle in ifShowLoseInfo allows
 * it, the start then fires two Baidu requests in parallel: a one-shot location fix of this device
 * and a reverse geocode of the lost phone's coordinates. The two callbacks meet through
 * mStatesMap. Whichever finishes first records its marker, and the second calls showLoseInfo,
 * which combines mLoseDeviceDistance and mLoseDevicePlace into a system-alert dialog.
 */
package com.renvozo.mobile.findmeitu.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.activitys.FindMeituActivity;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Started-only service: onBind returns null, so all work arrives through onStartCommand intents,
 * and the fields below hold per-start state that the asynchronous callbacks read later.
 */
public class LocateService extends Service implements OnGetGeoCoderResultListener{
    private final static String LOG_TAG = LocateService.class.getSimpleName() + "--->";
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * Created in onCreate only on devices where Utils.isMeituPhone is true; onStartCommand creates
     * it lazily otherwise, so it is non-null after the first start.
     */
    FindMeituFlagUtils mFindMeituFlagUtils;
    /**
     * Extra keys for the starting intent; onStartCommand reads LNG, LAT, LOSE_DEVICE_NAME and
     * LOSE_DEVICE_TIME as strings, and the CHANGE_SIM extra must equal its own key to trigger the
     * SIM notification.
     */
    public static final String LOSE_DEVICE_TIME = "device_lose_time";
    public static final String LOSE_DEVICE_NAME = "device_lose_name";
    public static final String LOSE_DEVICE_PLACE = "device_lose_place";
    public static final String LOSE_DEVICE_DISTANCE = "device_lose_distance";
    public static final String LNG = "lng";
    public static final String LAT = "lat";
    public static final String CHANGE_SIM = "change_sim";
    public static final String CHANGE_SIM_NUM = "change_sim_num";

    /**
     * Copied from the intent on each start; mLoseDeviceTime is parsed as a long by ifShowLoseInfo
     * and showLoseInfo, and getTimeFromNow treats it as seconds.
     */
    private String mLoseDeviceTime;
    private String mLoseDeviceName;
    /**
     * Filled asynchronously: the place by onGetReverseGeoCodeResult, the distance by the location
     * listener, either a kilometre string, a fixed under-one-kilometre string, or the sentinel
     * "-1.0" when no fix is available.
     */
    private String mLoseDevicePlace;
    private String mLoseDeviceDistance;

    private String mLoseDeviceLng;
    private String mLoseDeviceLat;

    /**
     * Markers stored in mStatesMap by whichever callback finishes first; the other callback looks
     * for the opposite marker before showing the dialog.
     */
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_PLACE = "place";
    /**
     * Rendezvous between the two callbacks, keyed by this service's hashCode; recreated empty on
     * each start and set to null once the dialog is shown, after which both callbacks skip the
     * dialog until the next start.
     */
    private Map<Integer, String> mStatesMap;
    /**
     * 4.9E-324 is the smallest positive double; a fix whose latitude and longitude both equal it
     * is treated as missing location permission.
     */
    private static final double INVALID_LAT = 4.9E-324D;
    private static final double INVALID_LNG = 4.9E-324D;
    /**
     * Time strings that ifShowLoseInfo treats as no time, skipping the throttle comparison.
     */
    private static final String INVALID_TIME_0 = "null";
    private static final String INVALID_TIME_1 = "0";
    /**
     * Recreated per start; the previous instance is destroyed first so only one geocoder delivers
     * results to this listener.
     */
    GeoCoder mSearch;
    /**
     * Lost phone's position, set in onStartCommand when both coordinate strings are present; the
     * location listener measures distance from it.
     */
    LatLng mLoseLatLng;

    private static final int NOTIFYID_CHANGE_SIM = 1;
    /**
     * One hour if the timestamps are in seconds, as getTimeFromNow assumes; ifShowLoseInfo
     * suppresses a dialog whose lose time is less than this after the last shown one.
     */
    private static final int LONGEST_SHOW_LOSE_INFO_TIME = 60*60;

    @Override
    public void onCreate() {
        if (Utils.isMeituPhone(getApplication())) {
            mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
        }
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no extras to read, so nothing is done.
        if (intent == null) {
            return Service.START_REDELIVER_INTENT;
        }

        if(mFindMeituFlagUtils == null){
        	mFindMeituFlagUtils = new FindMeituFlagUtils(getApplicationContext());
        }

        // On such a device whose own find-phone option is on, the start is ignored entirely: no
        // SIM notification and no dialog.
        if (Utils.isMeituPhone(getApplication())) {
            if (mFindMeituFlagUtils != null && mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone()) {
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // The notification text includes the lost phone's type when Utils returns one, otherwise a
        // generic wording is used; either way the SIM number extra is inserted.
        if (TextUtils.equals(intent.getStringExtra(CHANGE_SIM), CHANGE_SIM)) {
            Log.d(LOG_TAG + "has change sim --" + intent.getStringExtra(CHANGE_SIM_NUM));
            if (TextUtils.isEmpty(Utils.getLosePhoneType(getApplication()))) {
                notifyLosePhoneStateChange(getApplication(), String.format(
                        getString(R.string.lose_unknown_phone_change_sim),
                        intent.getStringExtra(CHANGE_SIM_NUM)), NOTIFYID_CHANGE_SIM);
            } else {
                notifyLosePhoneStateChange(getApplication(), String.format(
                        getString(R.string.lose_phone_change_sim),
                        Utils.getLosePhoneType(getApplication()), intent.getStringExtra(CHANGE_SIM_NUM)),
                        NOTIFYID_CHANGE_SIM);
            }
        }

        if (intent != null) {
            mLoseDeviceLng = intent.getExtras().getString(LNG);
            mLoseDeviceLat = intent.getExtras().getString(LAT);
            mLoseDeviceName = intent.getExtras().getString(LOSE_DEVICE_NAME);
            mLoseDeviceTime = intent.getExtras().getString(LOSE_DEVICE_TIME);
        }
        // A fresh map per start clears markers left by earlier starts.
        mStatesMap = new HashMap<Integer, String>();
        // The throttle decides whether anything is requested at all; when it says no, neither the
        // fix nor the geocode starts.
        if (ifShowLoseInfo(getApplicationContext())) {
            // initLocationService initializes the Baidu SDK before the GeoCoder below is created.
            initLocationService();

            if (mSearch != null) {
                mSearch.destroy();
            }
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
            // The geocode, and with it the place half of the dialog, is only requested when both
            // coordinates were supplied.
            if (!TextUtils.isEmpty(mLoseDeviceLat) && !TextUtils.isEmpty(mLoseDeviceLng)) {
                mLoseLatLng = new LatLng(Double.parseDouble(mLoseDeviceLat), Double.parseDouble(mLoseDeviceLng));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLoseLatLng));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts a fresh high-accuracy, GPS-enabled location request; any running client is stopped
     * first and replaced, so only the newest listener reports.
     */
    private void initLocationService() {
        SDKInitializer.initialize(getApplicationContext());
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        mLocationClient.setLocOption(option);

        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * Receives the fix of this device, turns it into a distance from the lost phone, then stops
     * the client so the fix is taken once per start.
     */
    class MyLocationListener implements BDLocationListener {

        double longitude;
        double latitude;
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                location.getLocType();
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                Log.d(LOG_TAG + "longitude：" + longitude + "; latitude：" + latitude);

                LatLng position;

                if (mLoseLatLng != null) {
                    float distance = -1;
                    // means not location permission
                    if (longitude == INVALID_LNG && latitude == INVALID_LAT) {
                        Log.d(LOG_TAG + "not open location permission");
                        Utils.saveIsOpenLocationPermission(getApplication(), false);
                        // With distance still -1, the string becomes "-1.0", one of the two
                        // sentinels showLoseInfo recognises.
                        mLoseDeviceDistance = distance + "";
                    } else {
                        position = new LatLng(latitude, longitude);
                        // DistanceUtil returns meters, so dividing by 1000 gives kilometres: 12340
                        // m becomes 12.34, which the ".0" pattern formats as "12.3"; under 1 km a
                        // fixed string is used instead.
                        distance = (float) (DistanceUtil.getDistance(mLoseLatLng, position) / 1000.0);

                        if (distance < 1.0f) {
                            mLoseDeviceDistance = getString(R.string.lose_phone_distance_less_than_one_kilometer);
                        } else {
                            DecimalFormat df = new DecimalFormat(".0");
                            mLoseDeviceDistance = df.format(distance);
                        }
                    }
                    Log.d(LOG_TAG + " the distance is " + mLoseDeviceDistance);

                    Log.d(LOG_TAG + "mStatesMap == null ? " + (mStatesMap == null));
                    // The second callback to arrive shows the dialog: if the geocode already
                    // stored KEY_PLACE, show and clear; if nothing is stored yet, record
                    // KEY_DISTANCE and wait.
                    if (mStatesMap != null) {
                        if (!TextUtils.isEmpty(mStatesMap.get(LocateService.this.hashCode()))) {
                            if (TextUtils.equals(KEY_PLACE, mStatesMap.get(LocateService.this.hashCode()))) {
                                showLoseInfo(getApplicationContext());
                                mStatesMap.remove(LocateService.this.hashCode());
                                if (mStatesMap.isEmpty()) {
                                    mStatesMap = null;
                                }
                            }
                        } else {
                            mStatesMap.put(LocateService.this.hashCode(), KEY_DISTANCE);
                        }
                    }
                }

                // Stopping and nulling the client makes each start a single fix; the next start
                // builds a new client.
                if (mLocationClient != null) {
                    mLocationClient.stop();
                    mLocationClient = null;
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    /**
     * Mirror of the listener's rendezvous: stores the address, then shows the dialog if the
     * distance arrived first, or records KEY_PLACE to wait for it. hashCode() here is the
     * service's, the same key the inner class gets from LocateService.this.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

        Log.d(LOG_TAG + "onGetReverseGeoCodeResult(): " + result.getAddress());
        mLoseDevicePlace = result.getAddress();

        Log.d(LOG_TAG + "mStatesMap == null ? " + (mStatesMap == null));
        if (mStatesMap != null) {
            if (!TextUtils.isEmpty(mStatesMap.get(hashCode()))) {
                if (TextUtils.equals(KEY_DISTANCE, mStatesMap.get(hashCode()))) {
                    showLoseInfo(getApplicationContext());
                    mStatesMap.remove(hashCode());
                    if (mStatesMap.isEmpty()) {
                        mStatesMap = null;
                    }
                }
            } else {
                mStatesMap.put(hashCode(), KEY_PLACE);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog of three lines: the lose time, a distance sentence chosen by
     * whether the lost phone's name and a distance are known, and the address.
     */
    private void showLoseInfo(final Context context) {
        final MeituAlertDialog dialog = new MeituAlertDialog(context);
        dialog.setCancelable(false);
        dialog.setDialogTitle(getString(R.string.dialog_tips));

        // A null or non-numeric time falls back to -1, which getTimeFromNow turns into a moment
        // just before the 1970 epoch and prints in the full-year format.
        try {
            dialog.addTextView(getTimeFromNow(Long.parseLong(mLoseDeviceTime),
                    getApplicationContext()), true);
        } catch (Exception e) {
            dialog.addTextView(getTimeFromNow(Long.parseLong("-1"), getApplicationContext()), true);
        }

        String distance = null;
        // Four wordings: unknown or named phone, each with or without a distance; both "-1" and
        // "-1.0" mean no distance.
        if (TextUtils.isEmpty(mLoseDeviceName)) {
            if (TextUtils.equals(mLoseDeviceDistance, "-1") || TextUtils.equals(mLoseDeviceDistance, "-1.0")) {
                distance = getString(R.string.lose_unknown_phone_has_network_no_distance);
            } else {
                distance = String.format(
                        getString(R.string.lose_unknown_phone_has_network_distance), mLoseDeviceDistance);
            }
        } else {
            if (TextUtils.equals(mLoseDeviceDistance, "-1") || TextUtils.equals(mLoseDeviceDistance, "-1.0")) {
                distance = String.format(
                        getString(R.string.lose_phone_has_network_no_distance), mLoseDeviceName);
            } else {
                distance = String.format(
                        getString(R.string.lose_phone_has_network_distance), mLoseDeviceName,
                        mLoseDeviceDistance);
            }
        }

        dialog.addTextView(distance, true);
        dialog.addTextView(mLoseDevicePlace, true);

        dialog.setPositiveButton(context.getString(R.string.view_the_map), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FindMeituActivity.class);
                // The context is the application context, so the activity needs a new task to
                // start from outside an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A system-alert window lets the dialog appear from a service, which has no activity
        // window to attach to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    /**
     * The notification is built first but posted only when an auth token exists and the two
     * find-phone flags are not both set; otherwise it is dropped.
     */
    private void notifyLosePhoneStateChange(Context context, String content, int notifyId) {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon_findmeitu_blue;
        CharSequence tickerText =content;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);

        CharSequence contentTitle = getString(R.string.find_meitu_phone);
        CharSequence contentText = content;
        PendingIntent contentIntent = getDefalutIntent(0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Auto-cancel removes it when tapped; DEFAULT_ALL adds the default sound, vibration and
        // lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults = Notification.DEFAULT_ALL;

        if (mFindMeituFlagUtils == null || TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
            return;
        }

        boolean ifOpenFindPhone = mFindMeituFlagUtils.getIsExistOpenFindPhoneDevice();
        boolean ifFindPhoneOpen = mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone();
        Log.d("ifOpenFindPhone is " + ifOpenFindPhone + "--ifFindPhoneOpen is --"
                + ifFindPhoneOpen);

        if (ifOpenFindPhone && ifFindPhoneOpen) {
            return;
        }
        mNotificationManager.notify(notifyId, notification);

    }

    /**
     * Supplies the content intent for setLatestEventInfo; it wraps an empty Intent with request
     * code 1 and the given flags.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * Returns false only when both the new lose time and the stored last-shown time parse and
     * differ by less than LONGEST_SHOW_LOSE_INFO_TIME. For example, last 1000 and new 3000 give
     * 2000 < 3600, so no dialog; new 5000 gives 4000, so the dialog shows and 5000 is saved. Every
     * path except suppression stores a new last-shown value.
     */
    private boolean ifShowLoseInfo(Context context) {
        boolean isShowLoseInfo = true;
        Log.d(LOG_TAG + "LoseDeviceTime = " + mLoseDeviceTime + "; LastShowLoseInfoTimestamp = " + Utils.getLastShowLoseInfoTimestamp(context));
        if (!(TextUtils.equals(mLoseDeviceTime, INVALID_TIME_0) || TextUtils.equals(mLoseDeviceTime, INVALID_TIME_1))
                && !TextUtils.isEmpty(mLoseDeviceTime) && !TextUtils.isEmpty(Utils.getLastShowLoseInfoTimestamp(context))) {

            long loseDeviceTimestamp = 0;
            try {
                long lastShowLoseTimestamp = Long.parseLong(Utils.getLastShowLoseInfoTimestamp(context));
                loseDeviceTimestamp = Long.parseLong(mLoseDeviceTime);

                if (loseDeviceTimestamp - lastShowLoseTimestamp < LONGEST_SHOW_LOSE_INFO_TIME) {
                    Log.d(LOG_TAG + "not show lose info");
                    isShowLoseInfo = false;
                } else {
                    Utils.saveLastShowLoseInfoTimestamp(context, loseDeviceTimestamp + "");
                }
            } catch (Exception e) {
                Utils.saveLastShowLoseInfoTimestamp(context, loseDeviceTimestamp + "");
            }
        } else {
            // With no usable time on either side, the dialog shows and the raw string is saved,
            // "null" for a missing time.
            Utils.saveLastShowLoseInfoTimestamp(context, mLoseDeviceTime + "");
        }

        return isShowLoseInfo;
    }

    /**
     * Formats a timestamp in seconds relative to now. Future times or another year get the full
     * date, and the same month gives "today" or "yesterday" plus HH:mm. Anything else shows month
     * and day without the year.
     */
    private String getTimeFromNow(long time, Context context) {
        // 服务器返回的时间戳单位为秒，转为毫秒
        Date date = new Date(time * 1000);
        Date nowDate = new Date();

        String result;
        if (nowDate.before(date)) {
            // 晚于当前时间
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-M-dd HH:mm");
            result = formater.format(date);
        } else {
            // getYear, getMonth and getDate read the default time zone; yesterday across a month
            // boundary falls into the different-month branch.
            if (date.getYear() != nowDate.getYear()) {
                // 夸年了
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-M-dd HH:mm");
                result = formater.format(date);
            } else {
                if (date.getMonth() == nowDate.getMonth()) {
                    // 同一个月
                    if ((nowDate.getDate() - date.getDate()) == 0) {
                        // 今天
                        SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
                        result = formater.format(date);
                        result = context.getString(R.string.today) + result;
                    } else if ((nowDate.getDate() - date.getDate()) == 1) {
                        // 昨天
                        SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
                        result = formater.format(date);
                        result = context.getString(R.string.yesterday) + result;
                    } else {
                        //多天
                        SimpleDateFormat formater = null;
                        // When the server language equals the first entry of R.array.languages, a
                        // numeric M-dd pattern is used; otherwise the month and day resource
                        // strings are inserted into the pattern.
                        if (TextUtils.equals(Utils.getLanguageToServer(context), context.getResources().getStringArray(R.array.languages)[0])) {
                            formater = new SimpleDateFormat("M-dd  HH:mm");
                        } else {
                            formater = new SimpleDateFormat("M" + context.getString(R.string.month) + "dd" + context.getString(R.string.day)
                                    + "  HH:mm");
                        }
                        result = formater.format(date);
                    }
                } else {
                    // 不同月
                    SimpleDateFormat formater = null;
                    if (TextUtils.equals(Utils.getLanguageToServer(context), context.getResources().getStringArray(R.array.languages)[0])) {
                        formater = new SimpleDateFormat("M-dd  HH:mm");
                    } else {
                        formater = new SimpleDateFormat("M" + context.getString(R.string.month) + "dd" + context.getString(R.string.day)
                                + "  HH:mm");
                    }
                    result = formater.format(date);
                }
            }
        }

        return result;
    }
}
