/*
 * Shows where a lost phone is and what state it is in, on a map with a status panel over it, and
 * lets the user send ring, lock, unlock, wipe and diagnostic commands to that phone. Status comes
 * from CloudHelper.getPhoneStatus, is parsed into a StatusResult, stored as button labels through
 * CMDStatusUtils and drawn by handleStateInfo. Command replies arrive on the static push callback
 * and reach the main thread through mHandler, which saves new labels and redraws the buttons. The
 * stored label decides which command the next tap sends. Status is polled every 15 s while the
 * screen is resumed, plus a short burst of up to five polls after ring, lock and unlock commands.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeitu.data.PushToSlaveResult;
import com.renvozo.mobile.findmeitu.data.StatusResult;
import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeitu.push.PushReceiver;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.CMDStatusUtils;
import com.renvozo.mobile.findmeituphone.utils.CheckGuardStateUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;
import com.renvozo.mobile.findmeituphone.utils.ViewFastClickHandleUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 美图手机丢失界面（发送指令、显示地图和当前手机状态）
 * 
 */
public class FindMeituActivity extends Activity implements View.OnClickListener {
    /**
     * Prefix for this activity's log lines; each inner dialog class declares its own LOG_TAG that
     * hides this one inside that dialog.
     */
    private static final String LOG_TAG = "FindMeituActivity--->";
    /**
     * Built in init and set as the content view, with the inflated control layout added on top. It
     * starts GONE and handleStateInfo shows it only once a usable position exists. onDestroy sets
     * it to null, and handleStateInfo null-checks it for that reason.
     */
    MapView mMapView = null;
    // 手机图标
    BitmapDescriptor mPositionDescriptor = null;
    // 当前位置图标
    BitmapDescriptor mCurrentMarker = null;

    /**
     * Replaced only when handleStateInfo parses a complete coordinate pair. Otherwise it keeps the
     * previous position, which showMapForLatLng centres on.
     */
    private LatLng mCurrentLatLng;// 保存用户最新的位置经纬度信息
    /**
     * Rebuilt on every showMapForLatLng call from the newest descriptor and position; it only
     * feeds addOverlay.
     */
    OverlayOptions mLocationOptions;
    /**
     * The one position marker this class adds. showMapForLatLng removes the old one before adding
     * a new one, so repeated refreshes do not pile up markers.
     */
    private Marker mPositionMarker;
    /**
     * Set to true by the first successful showMapForLatLng and not reset anywhere in this class.
     * From then on the background poll passes false to handleStateInfo, so panels and dialogs
     * update but the map and marker stay as they are.
     */
    private boolean isMapShowing = false;
    /**
     * Applied once in setMapOptions; later camera moves use newLatLng, which changes the centre
     * but not the zoom.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 15.0f;

    /**
     * Status panel and button widgets, all looked up in init from the inflated find_meitu_main
     * layout. setViewsEnabled and updateCMDViewStatus need them non-null, so init must run before
     * either.
     */
    TextView mDeviceNameView, mDeviceOnlineOrNot, mIsLocatingView, mCmdStateInfoView;
    TextView mTxtRingtoneView, mTxtLockView, mTxtClearDataView, mTxtStateView;
    ImageButton mRingButton, mLockButton, mClearDataButton, mPhoneStateButton, mRefreshLocation;
    ImageView mIconStateView;
    View mLoadingFrameView, mStateInfoView;
    ProgressBar mLoadingProgressBar;
    BaiduMap mBaiduMap;
    /**
     * Static so that the static push callback can read it without an activity reference. Each
     * onCreate replaces it with a new instance built on the application context.
     */
    private static FindMeituFlagUtils mFindMeituFlagUtils;

    TextView mPhoneType, mLastLocTime;
    /**
     * Suppresses rapid repeat taps on the views registered in init through addCheckView.
     */
    private ViewFastClickHandleUtils mViewFastClickHandleUtils;

    /**
     * The only message code mHandler acts on; the push callback tags its messages with it.
     */
    private static final int WHAT_UPDATE_CMD_BUTTON = 1;
    private static final int NOTIFYID_SWITCH_NETWORK = 2;
    /**
     * Short poll burst: the first run comes after 1000 ms, then one every 5000 ms, and each of the
     * first AUTO_GET_STATUS_COUNTS runs fetches status. For example, fetches happen at about 1, 6,
     * 11, 16 and 21 s, and the sixth run at 26 s sees count 6 > 5 and cancels the timer.
     */
    private static final int AUTO_GET_STATUS_TIME_INTERVER = 5000;
    /**
     * Period of the steady background poll that onResume schedules (first run after 1000 ms) and
     * onPause cancels.
     */
    private static final int AUTO_GET_STATUS_BACKGROUND_TIME_INTERVER = 15000;
    private static final int AUTO_GET_STATUS_COUNTS = 5;
    /**
     * Compared as an exact string against the last latitude and longitude from the status
     * response. A match makes handleStateInfo show the "locating" panel instead of plotting that
     * point.
     */
    private static final String BAIDU_MAP_LOCATE_ERROR = "4.9E-324";

    /**
     * Static so the static push callback can post to it. onCreate assigns a new main-thread
     * Handler, so replies go to the handler of the most recently created instance.
     */
    private static Handler mHandler = null;

    /**
     * Command strings passed as-is to CloudHelper.sendCMD. The ring and lock pairs are chosen by
     * comparing the current button label with the matching resource string.
     */
    private final static String CMD_ALARMING = "alarm";
    private final static String CMD_UNDO_ALARMING = "undo_alarm";
    private final static String CMD_LOCK = "lock";
    private final static String CMD_UNDO_LOCK = "undo_lock";
    private final static String CMD_CLEAN_UP_DATA = "cleanup";
    private final static String CMD_GO_ON_DEBUG = "speed_getui_state";

    /**
     * Handle to the latest foreground status fetch; each getGeo overwrites it, and onDestroy
     * cancels only the one held here.
     */
    private GetStatusTask mGetStatusTask;
    /**
     * Handle to the latest background status fetch; each timer run overwrites it.
     */
    private GetStatusNotUpdateMapTask mGetStatusNotUpdateMapTask;

    /**
     * Timer for the short poll burst. The ring tap and a successful lock or unlock replace it,
     * cancelling any earlier one. It is cleared by its own task after the last poll and by
     * onDestroy. onPause leaves it running.
     */
    private Timer mAutoGetStatusTimer;
    private AutoGetStatusTimerTask mAutoGetStatusTimerTask;

    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * Task and timer for the steady background poll. onPause cancels the timer and drops both,
     * because java.util.Timer refuses new tasks once cancelled and a TimerTask cannot be scheduled
     * twice; onResume then creates fresh ones.
     */
    private AutoGetStatusBackgroud mAutoGetStatusBackgroud = null;
    private Timer mAutoGetTimer = null;

    /**
     * Called by PushReceiver with a command reply, possibly off the main thread. It copies cmd,
     * timestamp and sim_phone into a Message and hands it to mHandler, so the label changes and
     * view updates run on the main thread.
     */
    static private PushReceiver.IPushCallBack mPushCallBack = new PushReceiver.IPushCallBack() {
        @Override
        public void pushBack(PushToSlaveResult result) {
            Message msg = new Message();
            msg.what = WHAT_UPDATE_CMD_BUTTON;
            Bundle mBundle = new Bundle();
            mBundle.putString("cmd", result.getCmd());
            // 如果当前设备已经开启了“查找手机”功能，则不处理“换卡”状态的指令回复。
            if (TextUtils.equals(result.getCmd(), PushToSlaveResult.CMD_CHANGE_SIM)) {
                // If the flags object has not been built yet, the check is skipped and SIM-change
                // replies pass through to the handler.
                if (mFindMeituFlagUtils != null && mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone()) {
                    return;
                }
            }
            // These two extras are added only after the SIM-change filter. A filtered reply
            // returns before the message is ever sent.
            mBundle.putString("timestamp", result.getTimeStamp());
            mBundle.putString("sim_phone", result.getSimPhone());
            msg.setData(mBundle);
            mHandler.sendMessage(msg);
            Log.d("IPushCallBack--->pushBack(): result is " + result.toString());
        }
    };

    private MeituAlertDialog mShowNoMasterDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content view is set, which init does; Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The alternate theme is applied before init inflates the layout, so the inflated views
        // use it. Devices where Utils.isMeituPhone is true keep the manifest theme and get their
        // status bar colour in onResume instead.
        if (!Utils.isMeituPhone(getApplicationContext())) {
            setTheme(R.style.NotMeituFindMeituActivityTheme);
        }
        mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
        // Runs before init constructs the MapView, so the map SDK is set up before its first view
        // exists.
        SDKInitializer.initialize(getApplicationContext());
        this.init(FindMeituActivity.this);

        // Depends on init having created mMapView and mCurrentMarker; reversing these two calls
        // would pass nulls.
        this.setMapOptions(FindMeituActivity.this);
        PushReceiver.setOnQuetyCallbackListener(mPushCallBack);

        // Created here on the main thread, so handleMessage, and with it every label update from
        // push replies, runs on the main looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_UPDATE_CMD_BUTTON) {
                    Bundle mBundle = msg.getData();
                    String cmd = mBundle.getString("cmd");
                    String timeStamp = mBundle.getString("timestamp");
                    String sim_phone = mBundle.getString("sim_phone");
                    this.handleRespCMD(cmd, timeStamp, sim_phone);
                    Log.d("on the handle..." + msg.getData());
                }
                super.handleMessage(msg);
            }

            // Maps the four reply codes to stored labels that name the next action. A locked reply
            // stores the "unlock" label, an unlocked reply stores "lock", alarming stores "stop
            // ringing" and unalarmed stores "ring". Then it redraws the buttons. Other codes
            // change nothing.
            private void handleRespCMD(String cmd, String timeStamp, String sim_phone) {
                // 处理锁定指令回复
                if (TextUtils.equals(cmd, PushToSlaveResult.CMD_IS_LOCKED)) {
                    CMDStatusUtils.saveLockStatus(getApplication(), FindMeituActivity.this.getString(R.string.cmd_unlock));
                    updateCMDViewStatus();
                } else if (TextUtils.equals(cmd, PushToSlaveResult.CMD_IS_UNLOCKED)) {
                    CMDStatusUtils.saveLockStatus(getApplication(), FindMeituActivity.this.getString(R.string.cmd_lock));
                    updateCMDViewStatus();
                } else if (TextUtils.equals(cmd, PushToSlaveResult.CMD_IS_ALARMING)) {
                    // 处理播放指令回复
                    CMDStatusUtils.saveAlarmingStatus(getApplication(), FindMeituActivity.this.getString(R.string.cmd_ring_stop));
                    updateCMDViewStatus();
                } else if (TextUtils.equals(cmd, PushToSlaveResult.CMD_IS_UNALARMED)) {
                    CMDStatusUtils.saveAlarmingStatus(getApplication(), FindMeituActivity.this.getString(R.string.cmd_ring_begin));
                    updateCMDViewStatus();
                }
            }
        };

    }

    /**
     * Builds the map with its scale, zoom and compass controls off and makes it the content view.
     * It then lays the inflated control layout over it with addContentView, so the panel sits
     * above the map. The map stays GONE until a position is drawn.
     */
    private void init(Context context) {
        mViewFastClickHandleUtils = new ViewFastClickHandleUtils(getApplication());
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
        baiduMapOptions.scaleControlEnabled(false);
        baiduMapOptions.zoomControlsEnabled(false);
        baiduMapOptions.compassEnabled(false);
        mMapView = new MapView(context, baiduMapOptions);
        mMapView.setVisibility(View.GONE);
        this.setContentView(mMapView);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The layout is inflated with no parent; addContentView right after supplies the full-size
        // LinearLayout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.find_meitu_main, null);
        ((Activity) context).addContentView(view, llParams);
        // 移除BaiduMap自带的控件
        mMapView.removeViewAt(1);

        mRefreshLocation = (ImageButton) view.findViewById(R.id.refresh);
        mRefreshLocation.setOnClickListener(this);
        // Only refresh, ring and lock are registered with the fast-click helper here; the
        // clear-data and state buttons are not added.
        mViewFastClickHandleUtils.addCheckView(mRefreshLocation);
        mRingButton = (ImageButton) view.findViewById(R.id.cmd_ringtone);
        mRingButton.setOnClickListener(this);
        mViewFastClickHandleUtils.addCheckView(mRingButton);
        mLockButton = (ImageButton) view.findViewById(R.id.cmd_lock);
        mLockButton.setOnClickListener(this);
        mViewFastClickHandleUtils.addCheckView(mLockButton);
        mClearDataButton = (ImageButton) view.findViewById(R.id.cmd_clear_data);
        mClearDataButton.setOnClickListener(this);
        mPhoneStateButton = (ImageButton) view.findViewById(R.id.cmd_state);
        mPhoneStateButton.setOnClickListener(this);
        mTxtRingtoneView = (TextView) view.findViewById(R.id.txt_ringtone);
        mTxtLockView = (TextView) view.findViewById(R.id.txt_lock);
        mTxtClearDataView = (TextView) view.findViewById(R.id.txt_clear_data);
        mTxtStateView = (TextView) view.findViewById(R.id.txt_state);
        mDeviceNameView = (TextView) view.findViewById(R.id.device_name);
        mDeviceOnlineOrNot = (TextView) view.findViewById(R.id.state_if_online);
        mIsLocatingView = (TextView) view.findViewById(R.id.locating_state);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.locating_progressbar);
        mIconStateView = (ImageView) view.findViewById(R.id.icon_state);
        // Keeps the layout's default device name when Utils.getLosePhoneType returns null or
        // empty.
        if (!TextUtils.isEmpty(Utils.getLosePhoneType(getApplication()))) {
            mDeviceNameView.setText(Utils.getLosePhoneType(getApplication()));
        }
        mLoadingFrameView = view.findViewById(R.id.loading_frame);
        mStateInfoView = view.findViewById(R.id.state_info_all);
        mCmdStateInfoView = (TextView) view.findViewById(R.id.tips_info);
        // Icon for the my-location layer set up in setMapOptions; onDestroy recycles it.
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.location);

    }

    /**
     * Sets zoom 15, turns on the my-location layer in NORMAL mode without a direction arrow, and
     * uses mCurrentMarker as its icon. showMapForLatLng later feeds that layer the lost phone's
     * coordinates rather than this device's own fix.
     */
    private void setMapOptions(Context context) {
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM_LEVEL);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
    }

    /**
     * Disables all five command buttons first, then each path turns them back on. No network or
     * the fast-tap check re-enables them at once (no network only after the error dialog's OK).
     * Refresh and ring re-enable after dispatch, lock and clear-data when their dialog is
     * dismissed, and the state button in onResume on return from StatusActivity.
     */
    public void onClick(View v) {
        setViewsEnabled(false);
        if (!Utils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
        } else {
            // Runs only after the network check passes, so an offline tap is not counted as a fast
            // repeat.
            if (mViewFastClickHandleUtils.isFastDoubleClick(v)) {
                setViewsEnabled(true);
                return;
            }
            switch (v.getId()) {
            case R.id.refresh:
                // Refresh does two things: a status fetch that redraws the map now, and a
                // get-position command asking the phone to report a fresh fix that later polls can
                // pick up.
                getGeo();
                mRefreshLocation.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.refresh_map_anim));
                sendCMD(getApplication(), Constant.CMD_GET_POSITION, "", "");
                setViewsEnabled(true);
                break;
            // 响铃
            case R.id.cmd_ringtone:
                // The label shown is the state. If it reads "ring", the alarm is started; any
                // other text sends the undo. updateCMDViewStatus sets the label from the stored
                // status, so a push reply or poll that changes it flips which command the next tap
                // sends.
                if (TextUtils.equals(mTxtRingtoneView.getText().toString(), getString(R.string.cmd_ring_begin))) {
                    sendCMD(getApplication(), CMD_ALARMING, "", "");
                } else {
                    sendCMD(getApplication(), CMD_UNDO_ALARMING, "", "");
                }
                setViewsEnabled(true);
                // Each tap cancels the previous poll timer and makes a new one. Polling then runs
                // as described at AUTO_GET_STATUS_TIME_INTERVER.
                if (mAutoGetStatusTimer != null) {
                    mAutoGetStatusTimer.cancel();
                }
                mAutoGetStatusTimer = new Timer();
                mAutoGetStatusTimerTask = new AutoGetStatusTimerTask();
                mAutoGetStatusTimer.schedule(mAutoGetStatusTimerTask, 1000, AUTO_GET_STATUS_TIME_INTERVER);
                break;
            // 锁定
            case R.id.cmd_lock:
                // Same label-as-state rule as ring: the "lock" label opens the lock dialog, and
                // any other text opens the unlock dialog.
                if (mTxtLockView.getText().toString().equals(getString(R.string.cmd_lock))) {
                    LockFindMeituConfirmDialog dialog = new LockFindMeituConfirmDialog(this);
                    // A finishing activity cannot host a new window, so the dialog is skipped
                    // then. The dismiss listener is attached even when it is not shown.
                    if (!FindMeituActivity.this.isFinishing()) {
                        dialog.show();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 启用“锁定”全部按钮
                            setViewsEnabled(true);
                        }
                    });
                } else {
                    UnlockPhoneConfirmDialog dialog = new UnlockPhoneConfirmDialog(this);
                    if (!FindMeituActivity.this.isFinishing()) {
                        dialog.show();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 启用“锁定”全部按钮
                            setViewsEnabled(true);
                        }
                    });
                }

                break;
            // 清除本机
            case R.id.cmd_clear_data:
                // The wipe needs the account password typed into the dialog; this tap only opens
                // it.
                ClearLocalDataConfirmDialog clearLocalDataConfirmDialog = new ClearLocalDataConfirmDialog(this);
                if (!FindMeituActivity.this.isFinishing()) {
                    clearLocalDataConfirmDialog.show();
                }
                clearLocalDataConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 启用“清除本机”全部按钮
                        setViewsEnabled(true);
                    }
                });
                break;
            // 手机状态数据反馈
            case R.id.cmd_state:
                // Fires the diagnostic command and opens StatusActivity at once without waiting. A
                // failure of this command is silently dropped in SendCMDTask.onPostExecute.
                sendCMD(getApplication(), CMD_GO_ON_DEBUG, "", "");
                Intent intent = new Intent();
                intent.setClass(FindMeituActivity.this, StatusActivity.class);
                startActivity(intent);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Releases resources in dependency order: the marker bitmaps, the foreground fetch, fast-click
     * bindings, the location layer, the map, both poll timers and the no-master dialog. After
     * this, mMapView is null, which handleStateInfo checks before touching it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPositionDescriptor != null) {
            mPositionDescriptor.recycle();
        }
        if (mCurrentMarker != null) {
            mCurrentMarker.recycle();
        }

        // cancel(true) may interrupt the fetch thread; onPostExecute is not called for a cancelled
        // AsyncTask, so its views are not touched afterwards.
        if (mGetStatusTask != null && mGetStatusTask.isCancelled() == false) {
            mGetStatusTask.cancel(true);
        }
        if (mViewFastClickHandleUtils != null) {
            mViewFastClickHandleUtils.cleanBindViews();
        }
        // mBaiduMap belongs to mMapView, so the layer is switched off before the view that owns it
        // is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        // 销毁地图
        mMapView.onDestroy();
        mMapView = null;

        // Stops any poll burst still running so no more fetches are started for this destroyed
        // activity.
        if (mAutoGetStatusTimer != null) {
            mAutoGetStatusTimer.cancel();
            mAutoGetStatusTimer = null;
        }

        if (mAutoGetTimer != null) {
            mAutoGetTimer.cancel();
            mAutoGetTimer = null;
        }
        if (mShowNoMasterDialog != null) {
            if (mShowNoMasterDialog.isShowing()) {
                mShowNoMasterDialog.dismiss();
            }
            mShowNoMasterDialog = null;
        }

    }

    /**
     * Re-enables the buttons and resumes the map. It then starts the push service with the
     * START_PUSH extra, fetches status, redraws the command labels and starts the 15 s background
     * poll. Returning from StatusActivity therefore refreshes everything.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 启用所有按钮
        setViewsEnabled(true);

        mMapView.onResume();

        // 启动Push服务
        Intent startPushIntent = new Intent();
        startPushIntent.putExtra(Constant.START_PUSH, Constant.START_PUSH);
        startPushIntent.setClass(FindMeituActivity.this, InitializePushService.class);
        startService(startPushIntent);
        // 开始定位
        getGeo();
        // 设置CMD指令显示状态
        updateCMDViewStatus();
        // 设置沉浸式状态栏效果（只有美图手机需要进行设置，非美图手机通过style文件来实现）
        if (Utils.isMeituPhone(getApplicationContext())) {
            // Only this branch sets the status bar colour in code; other devices get it from the
            // theme chosen in onCreate.
            getWindow().setStatusBarColor(getResources().getColor(R.color.findmeitu_statusbar_icon_color));
        }

        // onPause nulls both fields, so each resume makes a new Timer and task; rescheduling the
        // old ones would throw IllegalStateException.
        if (mAutoGetTimer == null) {
            mAutoGetTimer = new Timer();
        }
        if (mAutoGetStatusBackgroud == null) {
            mAutoGetStatusBackgroud = new AutoGetStatusBackgroud();
        }
        mAutoGetTimer.schedule(mAutoGetStatusBackgroud, 1000, AUTO_GET_STATUS_BACKGROUND_TIME_INTERVER);
    }

    /**
     * Reads the stored labels and redraws text and background. Anything other than the "stop
     * ringing" label shows "ring", and anything other than "unlock" shows "lock", which covers a
     * first run with nothing stored. The text views are null-checked, but the buttons are assumed
     * set by init.
     */
    private void updateCMDViewStatus() {
        // 响铃背景设置
        if (mTxtRingtoneView != null) {
            if (TextUtils.equals(CMDStatusUtils.getAlarmingStatus(getApplication()), getString(R.string.cmd_ring_stop))) {
                mTxtRingtoneView.setText(R.string.cmd_ring_stop);
                // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
                // setBackgroundDrawable. The same split recurs wherever a background is set below.
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRingButton.setBackground(getResources().getDrawable(R.drawable.main_page_unringtone_selector));
                } else {
                    mRingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_page_unringtone_selector));
                }
            } else {
                mTxtRingtoneView.setText(R.string.cmd_ring_begin);
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRingButton.setBackground(getResources().getDrawable(R.drawable.main_page_ringtone_selector));
                } else {
                    mRingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_page_ringtone_selector));
                }
            }
        }
        // 锁定背景设置
        if (mTxtLockView != null) {
            if (TextUtils.equals(CMDStatusUtils.getLockStatus(getApplication()), getString(R.string.cmd_unlock))) {
                mTxtLockView.setText(R.string.cmd_unlock);
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLockButton.setBackground(getResources().getDrawable(R.drawable.main_page_unlock_selector));
                } else {
                    mLockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_page_unlock_selector));
                }
            } else {
                mTxtLockView.setText(R.string.cmd_lock);
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLockButton.setBackground(getResources().getDrawable(R.drawable.main_page_lock_selector));
                } else {
                    mLockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_page_lock_selector));
                }
            }
        }
    }

    /**
     * Stops only the steady background poll. A poll burst started by a command keeps running while
     * paused and ends after its five fetches or in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

        if (mAutoGetTimer != null) {
            mAutoGetTimer.cancel();
            mAutoGetTimer = null;
        }
        if (mAutoGetStatusBackgroud != null) {
            mAutoGetStatusBackgroud = null;
        }
    }

    /**
     * Sends nothing and shows nothing when there is no account. When Utils.isMeituPhone is true,
     * the token stored in the flags object must be non-empty. Otherwise the login token from
     * AccountUtils is used without a check. The send runs in a SendCMDTask, which reports its own
     * result.
     */
    public void sendCMD(Context context, String cmd, String password, String contact_phone) {
        Log.d(LOG_TAG + "sendCMD() ...hasAccount is " + AccountUtils.hasMeituAccount(getApplicationContext()));
        if (AccountUtils.hasMeituAccount(getApplicationContext())) {
            if (Utils.isMeituPhone(context)) {
                if (mFindMeituFlagUtils != null && !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
                    String mToken = mFindMeituFlagUtils.getAuthtoken();
                    SendCMDTask task = new SendCMDTask(mToken, cmd, password, contact_phone);
                    task.execute();
                }
            } else {
                SendCMDTask task = new SendCMDTask(AccountUtils.getLoginTokenNotMeitu(context), cmd, password, contact_phone);
                task.execute();
            }
        }

    }

    /**
     * Uses the same token choice as sendCMD, then starts a foreground fetch that disables the
     * buttons and, on success, redraws the map. If the flags token is empty, no fetch is started
     * at all.
     */
    private void getGeo() {
        // 本机登录
        if (Utils.isMeituPhone(getApplication())) {
            if (mFindMeituFlagUtils != null && !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
                String mToken = mFindMeituFlagUtils.getAuthtoken();
                mGetStatusTask = new GetStatusTask(mToken, getApplication());
                mGetStatusTask.execute();
            }
        } else {
            // 其他手机
            mGetStatusTask = new GetStatusTask(AccountUtils.getLoginTokenNotMeitu(getApplication()), getApplication());
            mGetStatusTask.execute();
        }
    }

    /**
     * 用于在后台定时刷新手机状态
     */
    private void getGeoNotUpdateMap() {
        // 本机登录
        if (Utils.isMeituPhone(getApplication())) {
            // Same token rule as getGeo, but the task never disables buttons and only draws the
            // map while nothing has been shown yet. It is called from the timer threads.
            if (mFindMeituFlagUtils != null && !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
                String mToken = mFindMeituFlagUtils.getAuthtoken();
                mGetStatusNotUpdateMapTask = new GetStatusNotUpdateMapTask(mToken, getApplication());
                mGetStatusNotUpdateMapTask.execute();
            }
        } else {
            // 其他手机
            mGetStatusNotUpdateMapTask = new GetStatusNotUpdateMapTask(AccountUtils.getLoginTokenNotMeitu(getApplication()), getApplication());
            mGetStatusNotUpdateMapTask.execute();
        }

    }

    /**
     * Does nothing unless there is a position and a map and the activity is not finishing. It
     * feeds the coordinates to the my-location layer with fixed accuracy and direction of 100,
     * animates the camera to mCurrentLatLng, and swaps the single marker. Then it records that the
     * map is showing.
     */
    private void showMapForLatLng(LatLng currentLatLng) {
        if (currentLatLng != null && mBaiduMap != null && !FindMeituActivity.this.isFinishing()) {
            MyLocationData locData = new MyLocationData.Builder().accuracy(100)
                    .direction(100).latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
            mBaiduMap.setMyLocationData(locData);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mCurrentLatLng);
            Log.d(LOG_TAG + "showMapForLatLng()" + ":MapStatusUpdate = " + u + ";mBaiduMap = " + mBaiduMap);
            if (u != null && mBaiduMap != null) {
                mBaiduMap.animateMapStatus(u);
            }
            // Removing the previous marker first keeps exactly one position marker, even when this
            // runs on every poll.
            if (mPositionMarker != null) {
                Log.d(LOG_TAG + "showMapForLatLng()" + ":is activity running ? " + !isFinishing());
                mPositionMarker.remove();
            }
            // The icon is the bitmap that handleStateInfo rendered just before this call, so the
            // marker shows the device name and time label; zIndex 9 draws it above lower overlays.
            mLocationOptions = new MarkerOptions().position(mCurrentLatLng).icon(mPositionDescriptor).zIndex(9);
            mPositionMarker = (Marker) mBaiduMap.addOverlay(mLocationOptions);
            isMapShowing = true;
        }
    }

    /**
     * Non-cancelable, so the user must press OK. That is where the command buttons disabled by
     * onClick or GetStatusTask are turned back on after a network error or a failed command.
     */
    private void showErrorDialog(String title, String message) {
        final MeituAlertDialog dialog = new MeituAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setDialogTitle(title);
        dialog.addTextView(message, true);
        dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setViewsEnabled(true);
            }
        });
        if (!FindMeituActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Toggles exactly the five command buttons; it needs init to have run first.
     */
    private void setViewsEnabled(boolean enable) {
        mRefreshLocation.setEnabled(enable);
        mRingButton.setEnabled(enable);
        mLockButton.setEnabled(enable);
        mClearDataButton.setEnabled(enable);
        mPhoneStateButton.setEnabled(enable);
    }

    /**
     * Sends one command with this device's IMEI through CloudHelper.sendCMD on a worker thread.
     * The boolean result is inverted into the error flag. On the main thread an error dialog is
     * shown, except for the diagnostic command, and successful ring commands get a "waiting for
     * reply" toast.
     */
    private class SendCMDTask extends AsyncTask<String, Void, CommonResult> {

        private String access_token;
        private String cmd;
        private String contact_phone;
        private String password;

        private SendCMDTask(String access_token, String cmd, String password, String contact_phone) {

            this.access_token = access_token;
            this.cmd = cmd;
            this.password = password;
            this.contact_phone = contact_phone;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CommonResult doInBackground(String... args) {
            Log.d(LOG_TAG + "SendCMDTask() doInBackground ... ");
            CommonResult result = new CommonResult();
            try {
                // Checked again here because the network may have dropped between the tap and the
                // worker thread starting; offline becomes an error result carrying the network
                // message.
                if (Utils.isNetworkConnected(getApplication())) {
                    result.setError(!CloudHelper.sendCMD(access_token, Utils.getIMEI(getApplication()), getApplication(), cmd, password, contact_phone));
                } else {
                    result.setError(true);
                    result.setErrorCode(getString(R.string.error_network));
                }

            } catch (Exception e) {
                result.setErrorCode(e.getMessage());
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(CommonResult result) {
            if (result.isError()) {
                // The diagnostic command is fired alongside opening StatusActivity, so its failure
                // is not reported here.
                if (TextUtils.equals(cmd, FindMeituActivity.CMD_GO_ON_DEBUG)) {
                    return;
                }
                showErrorDialog(getString(R.string.dialog_tips), result.getErrorCode());
            } else {
                // Only ring and stop-ringing get this toast here; lock, unlock and wipe are sent
                // and reported by their dialog tasks.
                if (TextUtils.equals(cmd, FindMeituActivity.CMD_UNDO_ALARMING) || TextUtils.equals(cmd, FindMeituActivity.CMD_ALARMING)) {
                    Toast.makeText(FindMeituActivity.this, getString(R.string.cmd_hold_reply), Toast.LENGTH_SHORT).show();
                }
                Log.d("cmd send successed ...");
            }
        }

    }

    /**
     * Asks for the account password and sends undo_lock with it. Confirm stays disabled until the
     * field holds 6 characters, and the field accepts at most 16. On success it starts a poll
     * burst and closes; on failure it shows an error that clears the field.
     */
    public class UnlockPhoneConfirmDialog extends MeituAlertDialog {

        private static final String LOG_TAG = "UnlockPhoneConfirmDialog--->";
        private Context mContext;
        private EditText mPasswordText;
        private static final int PASSWORD_MAX_LENGTH = 16;
        AccountInfo mAccountInfo;
        private View mSureView, mCancelView;
        /**
         * Dialog-local flags object built from the dialog context; it hides the outer static field
         * inside this class.
         */
        FindMeituFlagUtils mFindMeituFlagUtils;

        public UnlockPhoneConfirmDialog(Context context) {
            super(context);
            mContext = context;
            mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
            initView(context);
            // Forces the keyboard open with the dialog so the focused password field can be typed
            // into at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        private void initView(Context context) {
            setCancelable(false);
            // 标题
            setDialogTitle(mContext.getString(R.string.title_undo_lock));
            addTextView(mContext.getString(R.string.please_input_account_password), false);
            mPasswordText = addEditText(true);
            mPasswordText.setHint(R.string.hint_password);
            mPasswordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
            mPasswordText.requestFocus();
            mPasswordText.addTextChangedListener(mPasswordTextWatcher);
            // Keeps the base dialog's button views so setViewsEnabled and the watcher can toggle
            // them. Confirm starts disabled because the field starts empty.
            mSureView = mPositiveButton;
            mSureView.setEnabled(false);
            mCancelView = mNegativeButton;
            // 设置确认按钮
            setPositiveButton(mContext.getString(R.string.title_undo_lock), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the dialog while the request is in flight. A successful send
                    // dismisses it, and the error dialog's OK re-enables it.
                    setViewsEnabled(false);
                    if (!Utils.isNetworkConnected(getContext())) {
                        showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.error_network));
                    } else {
                        // 本机登录
                        if (Utils.isMeituPhone(getContext())) {
                            // Token source matches the outer sendCMD: the flags token when
                            // Utils.isMeituPhone is true, otherwise the login token from
                            // AccountUtils.
                            SendCMDTask task = new SendCMDTask(mFindMeituFlagUtils.getAuthtoken(),
                                    CMD_UNDO_LOCK, mPasswordText.getText().toString(), "");
                            task.execute();
                        } else {
                            // 其他手机
                            SendCMDTask task = new SendCMDTask(AccountUtils.getLoginTokenNotMeitu(getContext()),
                                    CMD_UNDO_LOCK, mPasswordText.getText().toString(), "");
                            task.execute();
                        }
                    }
                }
            });

            // 设置取消按钮
            setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing fires the listener set in onClick, which re-enables the
                    // activity's command buttons.
                    setViewsEnabled(false);
                    dismiss();
                }
            });

        }

        /**
         * Enabling re-applies the length rule rather than forcing confirm on. For example,
         * enable(true) with 3 typed characters still leaves confirm disabled, while 6 or more turn
         * it on.
         */
        private void setViewsEnabled(boolean enable) {
            if (enable) {
                if (mPasswordText.getText().length() < 6) {
                    mSureView.setEnabled(false);
                } else {
                    mSureView.setEnabled(true);
                }
            } else {
                mSureView.setEnabled(false);
            }
            mCancelView.setEnabled(enable);
            mPasswordText.setEnabled(enable);
        }

        /**
         * Enables confirm only from 6 characters. For example, typing the fifth character leaves
         * it off, the sixth turns it on, and deleting back to 5 turns it off again. The length
         * filter stops input at 16.
         */
        TextWatcher mPasswordTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPasswordText != null) {
                    if (mPasswordText.getText().length() < 6) {
                        mSureView.setEnabled(false);
                    } else {
                        mSureView.setEnabled(true);
                    }
                }
            }
        };

        /**
         * OK clears and refocuses the password field before re-enabling. The cleared text fires
         * the watcher, so confirm stays off until 6 characters are typed again.
         */
        private void showErrorDialog(String title, String message) {
            final MeituAlertDialog dialog = new MeituAlertDialog(getContext());
            dialog.setCancelable(false);
            dialog.setDialogTitle(title);
            dialog.addTextView(message, true);
            dialog.setPositiveButton(getContext().getString(R.string.meitu_common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPasswordText.setText("");
                    mPasswordText.requestFocus();
                    dialog.dismiss();
                    setViewsEnabled(true);
                }
            });
            if (!FindMeituActivity.this.isFinishing()) {
                dialog.show();
            }
        }

        /**
         * Dialog-local copy of the send task. It reads the network state and IMEI through the
         * dialog context and reports its result inside this dialog, not through the activity's
         * error dialog.
         */
        private class SendCMDTask extends AsyncTask<String, Void, CommonResult> {

            private String access_token;
            private String cmd;
            private String contact_phone;
            private String password;

            private SendCMDTask(String access_token, String cmd, String password, String contact_phone) {

                this.access_token = access_token;
                this.cmd = cmd;
                this.password = password;
                this.contact_phone = contact_phone;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected CommonResult doInBackground(String... args) {
                CommonResult result = new CommonResult();
                try {
                    if (Utils.isNetworkConnected(getContext())) {
                        result.setError(!CloudHelper.sendCMD(access_token, Utils.getIMEI(getContext()), getContext(), cmd, password, contact_phone));
                    } else {
                        result.setError(true);
                        result.setErrorCode(getContext().getString(R.string.error_network));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result.setErrorCode(e.getMessage());
                }

                return result;

            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // On success it replaces the activity's poll burst timer, the same field the ring
                // tap uses, so the unlock reply shows up within a few polls. Then it toasts and
                // dismisses.
                if (!result.isError()) {
                    if (mAutoGetStatusTimer != null) {
                        mAutoGetStatusTimer.cancel();
                    }
                    mAutoGetStatusTimer = new Timer();
                    mAutoGetStatusTimerTask = new AutoGetStatusTimerTask();
                    mAutoGetStatusTimer.schedule(mAutoGetStatusTimerTask, 1000, AUTO_GET_STATUS_TIME_INTERVER);
                    Toast.makeText(getContext(), R.string.cmd_hold_reply, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    showErrorDialog(getContext().getString(R.string.dialog_tips), result.getErrorCode());
                }
            }
        }
    }

    /**
     * Same pattern as the unlock dialog, with an extra warning line and the cleanup command. On
     * success it only toasts and dismisses; no poll burst is started.
     */
    public class ClearLocalDataConfirmDialog extends MeituAlertDialog {

        private static final String LOG_TAG = "ClearLocalDataConfirmDialog--->";
        private Context mContext;
        private EditText mPasswordText;
        private static final int PASSWORD_MAX_LENGTH = 16;
        AccountInfo mAccountInfo;
        private View mSureView, mCancelView;
        FindMeituFlagUtils mFindMeituFlagUtils;

        public ClearLocalDataConfirmDialog(Context context) {
            super(context);
            mContext = context;
            mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
            initView(context);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }

        private void initView(Context context) {
            setCancelable(false);
            // 标题
            setDialogTitle(mContext.getString(R.string.clear_data_title));
            addTextView(mContext.getString(R.string.clear_data_tips), false);
            addTextView(mContext.getString(R.string.please_input_account_password), false);
            mPasswordText = addEditText(true);
            mPasswordText.setHint(R.string.hint_password);
            mPasswordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
            mPasswordText.requestFocus();
            mPasswordText.addTextChangedListener(mPasswordTextWatcher);
            // Keeps the base dialog's button views for toggling; confirm starts disabled until the
            // password reaches 6 characters.
            mSureView = mPositiveButton;
            mSureView.setEnabled(false);
            mCancelView = mNegativeButton;
            // 设置确认按钮
            setPositiveButton(mContext.getString(R.string.clear_data_clear_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the dialog while the wipe request is in flight; the error dialog's
                    // OK re-enables it.
                    setViewsEnabled(false);
                    if (!Utils.isNetworkConnected(getContext())) {
                        showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.error_network));
                    } else {
                        // 本机登录
                        if (Utils.isMeituPhone(getContext())) {
                            SendCMDTask task = new SendCMDTask(mFindMeituFlagUtils.getAuthtoken(), CMD_CLEAN_UP_DATA,
                                    mPasswordText.getText().toString(), "");
                            task.execute();
                        } else {
                            // 其他手机
                            SendCMDTask task = new SendCMDTask(AccountUtils.getLoginTokenNotMeitu(getContext()), CMD_CLEAN_UP_DATA,
                                    mPasswordText.getText().toString(), "");
                            task.execute();
                        }
                    }
                }
            });

            // 设置取消按钮
            setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewsEnabled(false);
                    dismiss();
                }
            });

        }

        /**
         * Same length rule as the unlock dialog; the password and cancel views follow the flag
         * directly.
         */
        private void setViewsEnabled(boolean enable) {
            if (enable) {
                if (mPasswordText.getText().length() < 6) {
                    mSureView.setEnabled(false);
                } else {
                    mSureView.setEnabled(true);
                }
            } else {
                mSureView.setEnabled(false);
            }
            mPasswordText.setEnabled(enable);
            mCancelView.setEnabled(enable);
        }

        TextWatcher mPasswordTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPasswordText != null) {
                    if (mPasswordText.getText().length() < 6) {
                        mSureView.setEnabled(false);
                    } else {
                        mSureView.setEnabled(true);
                    }
                }
            }
        };

        /**
         * Built on the context passed to the constructor rather than getContext(); otherwise it
         * matches the unlock dialog's error handling.
         */
        private void showErrorDialog(String title, String message) {
            final MeituAlertDialog dialog = new MeituAlertDialog(mContext);
            dialog.setCancelable(false);
            dialog.setDialogTitle(title);
            dialog.addTextView(message, true);
            dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPasswordText.setText("");
                    mPasswordText.requestFocus();
                    dialog.dismiss();
                    setViewsEnabled(true);
                }
            });
            if (!FindMeituActivity.this.isFinishing()) {
                dialog.show();
            }
        }

        private class SendCMDTask extends AsyncTask<String, Void, CommonResult> {

            private String access_token;
            private String cmd;
            private String contact_phone;
            private String password;

            private SendCMDTask(String access_token, String cmd, String password, String contact_phone) {

                this.access_token = access_token;
                this.cmd = cmd;
                this.password = password;
                this.contact_phone = contact_phone;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected CommonResult doInBackground(String... args) {
                Log.d(LOG_TAG + "SendCMDTask() doInBackground :: cmd = " + cmd);
                CommonResult result = new CommonResult();
                try {
                    if (Utils.isNetworkConnected(getContext())) {
                        result.setError(!CloudHelper.sendCMD(access_token, Utils.getIMEI(getContext()), getContext(), cmd, password, contact_phone));
                    } else {
                        result.setError(true);
                        result.setErrorCode(getContext().getString(R.string.error_network));
                    }
                } catch (Exception e) {
                    result.setErrorCode(e.getMessage());
                    e.printStackTrace();
                }

                return result;

            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // Failure keeps this dialog open behind the error dialog so the password can be
                // retyped; success closes it, which re-enables the activity's buttons through the
                // dismiss listener.
                if (result.isError()) {
                    showErrorDialog(getContext().getString(R.string.dialog_tips), result.getErrorCode());
                } else {
                    Toast.makeText(getContext(), R.string.cmd_hold_reply, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }
    }

    /**
     * Lock dialog with a password field and an optional contact phone field. Only the password
     * length gates the lock button; the phone number goes as typed, empty included. On success it
     * starts a poll burst like the unlock dialog.
     */
    public class LockFindMeituConfirmDialog extends MeituAlertDialog {

        private static final String LOG_TAG = "LockFindMeituConfirmDialog--->";
        private Context mContext;
        private EditText mPassword, mConstactPhone;
        private static final int PASSWORD_MAX_LENGTH = 16;
        AccountInfo mAccountInfo;
        private View mLock, mCancel;
        FindMeituFlagUtils mFindMeituFlagUtils;

        public LockFindMeituConfirmDialog(Context context) {
            super(context);
            mContext = context;
            mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
            initView(context);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        private void initView(Context context) {
            setCancelable(false);
            // 标题
            setDialogTitle(mContext.getString(R.string.title_if_lock_phone));
            addTextView(mContext.getString(R.string.please_input_account_password), false);
            mPassword = addEditText(true);
            mPassword.setHint(R.string.hint_password);
            mPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
            mPassword.requestFocus();
            mPassword.addTextChangedListener(mPasswordTextWatcher);
            addTextView(mContext.getString(R.string.constact_phone), false);
            mConstactPhone = addEditText(false);
            // Number-only input type for the contact phone; no length or format rule is applied to
            // it.
            mConstactPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
            mLock = mPositiveButton;
            mLock.setEnabled(false);
            mCancel = mNegativeButton;
            // 设置确认按钮
            setPositiveButton(mContext.getString(R.string.lock_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewsEnabled(false);
                    if (!Utils.isNetworkConnected(getContext())) {
                        showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.error_network));
                    } else {
                        // 本机登录
                        if (Utils.isMeituPhone(getContext())) {
                            // The contact phone fills the fourth sendCMD argument; the unlock and
                            // wipe dialogs pass an empty string there.
                            SendCMDTask task = new SendCMDTask(mFindMeituFlagUtils.getAuthtoken(), CMD_LOCK, mPassword.getText()
                                    .toString(), mConstactPhone.getText().toString());
                            task.execute();
                        } else {
                            // 其他手机
                            SendCMDTask task = new SendCMDTask(AccountUtils.getLoginTokenNotMeitu(getContext()), CMD_LOCK, mPassword
                                    .getText().toString(), mConstactPhone.getText().toString());
                            task.execute();
                        }
                    }
                }
            });

            // 设置取消按钮
            setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewsEnabled(false);
                    dismiss();
                }
            });

        }

        /**
         * Like the other dialogs, but the contact phone field is enabled and disabled along with
         * the password.
         */
        private void setViewsEnabled(boolean enable) {
            if (enable) {
                if (mPassword.getText().length() < 6) {
                    mLock.setEnabled(false);
                } else {
                    mLock.setEnabled(true);
                }
            } else {
                mLock.setEnabled(false);
            }
            mCancel.setEnabled(enable);
            mConstactPhone.setEnabled(enable);
            mPassword.setEnabled(enable);
        }

        TextWatcher mPasswordTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPassword != null) {
                    if (mPassword.getText().length() < 6) {
                        mLock.setEnabled(false);
                    } else {
                        mLock.setEnabled(true);
                    }
                }
            }
        };

        private void showErrorDialog(String title, String message) {
            final MeituAlertDialog dialog = new MeituAlertDialog(getContext());
            dialog.setCancelable(false);
            dialog.setDialogTitle(title);
            dialog.addTextView(message, true);
            dialog.setPositiveButton(getContext().getString(R.string.meitu_common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPassword.setText("");
                    mPassword.requestFocus();
                    dialog.dismiss();
                    setViewsEnabled(true);
                }
            });
            if (!FindMeituActivity.this.isFinishing()) {
                dialog.show();
            }
        }

        private class SendCMDTask extends AsyncTask<String, Void, CommonResult> {

            private String access_token;
            private String cmd;
            private String contact_phone;
            private String password;

            private SendCMDTask(String access_token, String cmd, String password, String contact_phone) {

                this.access_token = access_token;
                this.cmd = cmd;
                this.password = password;
                this.contact_phone = contact_phone;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected CommonResult doInBackground(String... args) {
                Log.d(LOG_TAG + "SendCMDTask() doInBackground :: cmd = ");
                CommonResult result = new CommonResult();
                try {
                    if (Utils.isNetworkConnected(getContext())) {
                        result.setError(!CloudHelper.sendCMD(access_token, Utils.getIMEI(getContext()), getContext(), cmd, password, contact_phone));
                    } else {
                        result.setError(true);
                        result.setErrorCode(getContext().getString(R.string.error_network));
                    }
                } catch (Exception e) {
                    result.setErrorCode(e.getMessage());
                    e.printStackTrace();
                }

                return result;

            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // On success it restarts the activity's poll burst so the locked reply is picked
                // up, toasts and closes. On failure the dialog stays with the password cleared.
                if (!result.isError()) {
                    if (mAutoGetStatusTimer != null) {
                        mAutoGetStatusTimer.cancel();
                    }
                    mAutoGetStatusTimer = new Timer();
                    mAutoGetStatusTimerTask = new AutoGetStatusTimerTask();
                    mAutoGetStatusTimer.schedule(mAutoGetStatusTimerTask, 1000, AUTO_GET_STATUS_TIME_INTERVER);
                    Toast.makeText(getContext(), R.string.cmd_hold_reply, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    showErrorDialog(getContext().getString(R.string.dialog_tips), result.getErrorCode());
                }

            }

        }
    }

    /**
     * One burst of status polls on mAutoGetStatusTimer. The counter lives in the task instance,
     * and each burst creates a new task, so every burst gets its own five fetches.
     */
    class AutoGetStatusTimerTask extends TimerTask {
        private int mAutoGetStatusCount = 0;

        @Override
        public void run() {
            // While finishing, a run does nothing and the count does not advance; onDestroy
            // cancels the timer.
            if (!FindMeituActivity.this.isFinishing()) {
                mAutoGetStatusCount++;
                Log.d("TimerTask--->mAutoGetStatusCount = " + hashCode() + mAutoGetStatusCount);
                if (mAutoGetStatusCount <= AUTO_GET_STATUS_COUNTS) {
                    getGeoNotUpdateMap();
                } else {
                    Log.d("TimerTask--->stop ..." + hashCode());
                    // Cancels both the task and its timer and clears the field, so the next
                    // command starts from a null timer.
                    cancel();
                    if (mAutoGetStatusTimer != null) {
                        mAutoGetStatusTimer.cancel();
                        mAutoGetStatusTimer = null;
                    }
                }
            }
        }

    }

    /**
     * Steady background poll on mAutoGetTimer. Each run starts a status fetch that leaves an
     * already drawn map alone. Once the activity is finishing, the task cancels itself and its
     * timer.
     */
    class AutoGetStatusBackgroud extends TimerTask {

        @Override
        public void run() {
            if (!FindMeituActivity.this.isFinishing()) {
                getGeoNotUpdateMap();
            } else {
                Log.d("AutoGetStatusBackgroud--->stop ..." + hashCode());
                cancel();
                if (mAutoGetTimer != null) {
                    mAutoGetTimer.cancel();
                    mAutoGetTimer = null;
                }
            }
        }

    }

    /*
     * 用于自动刷新状态，地图尚未显示时才刷新地图
     */
    class GetStatusNotUpdateMapTask extends AsyncTask<String, Void, String> {

        /**
         * Token and context are captured when the task is made, so a later token change affects
         * only later tasks.
         */
        private String access_token;
        private Context context;

        private GetStatusNotUpdateMapTask(String access_token, Context context) {
            this.access_token = access_token;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns an empty string when offline or when the fetch throws. onPostExecute treats
         * empty as "no update" and leaves every view as it is.
         */
        @Override
        protected String doInBackground(String... args) {
            String result = "";
            try {
                if (Utils.isNetworkConnected(getApplication())) {
                    result = CloudHelper.getPhoneStatus(access_token, context);
                } else {
                    showErrorDialog(FindMeituActivity.this.getString(R.string.dialog_tips), getString(R.string.error_network));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                StatusResult statusResult = new StatusResult();
                statusResult.parserStatusResponce(result);
                Log.d(LOG_TAG + "GetStatusTask: statusResult is " + statusResult.toString());
                // 报警状态保存（停止响铃、响铃）
                if (TextUtils.equals(statusResult.getAlarmStateCode(), getResources().getStringArray(R.array.alarming_state)[2])) {
                    CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_stop));
                } else {
                    CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_begin));
                }
                // 锁机功能
                if (TextUtils.equals(statusResult.getLockStateCode(), getResources().getStringArray(R.array.lock_state)[2])) {
                    CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_unlock));
                } else {
                    CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_lock));
                }
                // 定位相关功能
                if (!isMapShowing) {
                    // The map is drawn only until the first successful plot. After that,
                    // background polls refresh the panels, the no-master dialog and the saved
                    // guard state, but not the marker.
                    handleStateInfo(statusResult, context, true);
                } else {
                    handleStateInfo(statusResult, context, false);
                }
                // Runs after handleStateInfo here, but before it in GetStatusTask; the two touch
                // different views, so the order does not change the result.
                updateCMDViewStatus();
            }
        }
    }

    /**
     * Foreground status fetch started by getGeo. Buttons are disabled in onPreExecute, which
     * execute calls synchronously on the caller's thread. They are re-enabled by handleStateInfo
     * on success, by the empty-result branch, or by the network error dialog. A successful result
     * always redraws the map.
     */
    class GetStatusTask extends AsyncTask<String, Void, String> {

        private String access_token;
        private Context context;

        private GetStatusTask(String access_token, Context context) {
            this.access_token = access_token;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            setViewsEnabled(false);

        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";

            try {
                if (Utils.isNetworkConnected(getApplication())) {
                    result = CloudHelper.getPhoneStatus(access_token, context);
                } else {
                    // The error dialog is a window, so it is posted to the UI thread from this
                    // worker thread; the empty result then re-enables the buttons in
                    // onPostExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(FindMeituActivity.this.getString(R.string.dialog_tips), getString(R.string.error_network));
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                StatusResult statusResult = new StatusResult();
                statusResult.parserStatusResponce(result);
                Log.d(LOG_TAG + "GetStatusTask: statusResult is " + statusResult.toString());
                // 报警状态保存（停止响铃、响铃）
                if (TextUtils.equals(statusResult.getAlarmStateCode(), getResources().getStringArray(R.array.alarming_state)[2])) {
                    CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_stop));
                } else {
                    CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_begin));
                }
                // 锁机功能
                if (TextUtils.equals(statusResult.getLockStateCode(), getResources().getStringArray(R.array.lock_state)[2])) {
                    CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_unlock));
                } else {
                    CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_lock));
                }
                updateCMDViewStatus();
                // A fetch that finishes after the user has left skips the view updates, but the
                // labels have already been saved.
                if (!FindMeituActivity.this.isFinishing()) {
                    handleStateInfo(statusResult, getApplication(), true);
                }
            } else {
                // An empty result means offline, an exception or an empty reply; the buttons come
                // back on without any other view change.
                setViewsEnabled(true);
            }

        }

    }

    /**
     * Re-enables the buttons, then branches. A master flag of "0" shows the no-master dialog;
     * otherwise that dialog is dismissed and the network code is matched against
     * R.array.device_state_code. Entries 2 and 3 show the offline panel, entry 0 shows "locating",
     * and entry 1 plots a usable position. An unmatched code leaves the views unchanged. Guard
     * state is saved in every case.
     */
    private void handleStateInfo(StatusResult statusResult, Context context, boolean mIfShowMap) {
        this.setViewsEnabled(true);

        // Only the exact string "0" counts as no master; null or any other value takes the
        // master-present path.
        if (TextUtils.equals(statusResult.getIsExistMasterDevice(), "0")) {
            this.showNoMasterDialog(true);
        } else {
            // 存在主设备
            this.showNoMasterDialog(false);
            // 设备离线
            if (TextUtils.equals(statusResult.getNetworkStateCode(), context.getResources().getStringArray(R.array.device_state_code)[2])) {
                // 离线遮罩层显示
                // 更新图标信息
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Offline case: offline icon, masked background, hidden map, and the server's
                    // network text in both labels. The spinner is hidden because no fix is
                    // expected while offline.
                    mIconStateView.setBackground(getResources().getDrawable(R.drawable.icon_state_offline));
                } else {
                    mIconStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_state_offline));
                }
                // 背景色设置
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLoadingFrameView.setBackground(getResources().getDrawable(R.drawable.background_loading_map));
                } else {
                    mLoadingFrameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loading_map));
                }
                // 地图隐藏
                if (mMapView != null) {
                    mMapView.setVisibility(View.GONE);
                }
                mStateInfoView.setVisibility(View.VISIBLE);

                mDeviceOnlineOrNot.setText(statusResult.getNetwork());
                mIsLocatingView.setText(statusResult.getNetwork());
                // 进度条隐藏
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                mCmdStateInfoView.setText(context.getResources().getString(R.string.tips_master_is_not_online));

            } else if (TextUtils.equals(statusResult.getNetworkStateCode(), context.getResources().getStringArray(R.array.device_state_code)[3])) {
                // 未上线状态，显示内容与离线一致
                // 离线遮罩层显示
                // 更新图标信息
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The "not yet online" code repeats the offline display step for step, so a
                    // change to one branch usually needs the same change in the other.
                    mIconStateView.setBackground(getResources().getDrawable(R.drawable.icon_state_offline));
                } else {
                    mIconStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_state_offline));
                }
                // 背景色设置
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLoadingFrameView.setBackground(getResources().getDrawable(R.drawable.background_loading_map));
                } else {
                    mLoadingFrameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loading_map));
                }
                // 地图隐藏
                if (mMapView != null) {
                    mMapView.setVisibility(View.GONE);
                }
                mStateInfoView.setVisibility(View.VISIBLE);
                mDeviceOnlineOrNot.setText(statusResult.getNetwork());
                mIsLocatingView.setText(statusResult.getNetwork());
                // 进度条隐藏
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                mCmdStateInfoView.setText(context.getResources().getString(R.string.tips_master_is_not_online));

            } else if (TextUtils.equals(statusResult.getNetworkStateCode(), context.getResources().getStringArray(R.array.device_state_code)[0])) {
                // 在线状态（无地址信息）
                // 遮罩层显示
                // 更新图标信息
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Online with no location: the labels use fixed online and locating strings
                    // rather than the server's network text, and the spinner stays visible while a
                    // fix is awaited.
                    mIconStateView.setBackground(getResources().getDrawable(R.drawable.icon_state_online));
                } else {
                    mIconStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_state_online));
                }
                // 背景色设置
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLoadingFrameView.setBackground(getResources().getDrawable(R.drawable.background_loading_map));
                } else {
                    mLoadingFrameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loading_map));
                }
                // 地图隐藏
                if (mMapView != null) {
                    mMapView.setVisibility(View.GONE);
                }
                mStateInfoView.setVisibility(View.VISIBLE);
                mDeviceOnlineOrNot.setText(context.getString(R.string.online));
                mIsLocatingView.setText(context.getString(R.string.locating));
                mCmdStateInfoView.setText(context.getResources().getString(R.string.tips_no_location_info));
                mLoadingProgressBar.setVisibility(View.VISIBLE);

            } else if (TextUtils.equals(statusResult.getNetworkStateCode(), context.getResources().getStringArray(R.array.device_state_code)[1])) {
                // 在线状态（有地址信息）
                // 无地址信息显示异常
                if ((TextUtils.isEmpty(statusResult.getPositionLastLat()) || TextUtils.isEmpty(statusResult.getPositionLastLng()))
                        && (TextUtils.isEmpty(statusResult.getPositionCurrentLat()) || TextUtils.isEmpty(statusResult.getPositionCurrentLng()))) {
                    // Reached only when neither coordinate pair is complete. For example, an empty
                    // last latitude with an empty current longitude lands here. If the last pair
                    // is incomplete but the current pair is complete, the next branch plots the
                    // current pair.
                    if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                        mIconStateView.setBackground(getResources().getDrawable(R.drawable.icon_state_online));
                    } else {
                        mIconStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_state_online));
                    }
                    // 背景色设置
                    if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                        mLoadingFrameView.setBackground(getResources().getDrawable(R.drawable.background_loading_map));
                    } else {
                        mLoadingFrameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loading_map));
                    }
                    // 地图隐藏
                    if (mMapView != null) {
                        mMapView.setVisibility(View.GONE);
                    }
                    // 状态信息显示
                    mStateInfoView.setVisibility(View.VISIBLE);
                    mCmdStateInfoView.setText(context.getResources().getString(R.string.tips_no_location_info));
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                    mDeviceOnlineOrNot.setText(statusResult.getNetwork());
                    mIsLocatingView.setText(context.getString(R.string.locating));
                } else {
                    // 百度地图定位不到手机地址信息时按无地址信息显示
                    if (TextUtils.equals(BAIDU_MAP_LOCATE_ERROR, statusResult.getPositionLastLat()) || TextUtils.equals(BAIDU_MAP_LOCATE_ERROR, statusResult.getPositionLastLng())) {
                        // 无地址信息显示异常
                        Log.e(LOG_TAG + "online BAIDU_MAP_LOCATE_ERROR ...");
                        // 更新图标信息
                        if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Reached when the last latitude or longitude equals
                            // BAIDU_MAP_LOCATE_ERROR exactly. The current pair is not checked, so
                            // a complete current pair is not plotted in this case.
                            mIconStateView.setBackground(getResources().getDrawable(R.drawable.icon_state_online));
                        } else {
                            mIconStateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_state_online));
                        }
                        // 背景色设置
                        if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                            mLoadingFrameView.setBackground(getResources().getDrawable(R.drawable.background_loading_map));
                        } else {
                            mLoadingFrameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loading_map));
                        }
                        // 地图隐藏
                        if (mMapView != null) {
                            mMapView.setVisibility(View.GONE);
                        }
                        // 状态信息显示
                        mStateInfoView.setVisibility(View.VISIBLE);
                        mDeviceOnlineOrNot.setText(context.getString(R.string.online));
                        mIsLocatingView.setText(context.getString(R.string.locating));
                        mCmdStateInfoView.setText(context.getResources().getString(R.string.tips_no_location_info));
                        mLoadingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        // 刷新地图
                        if (mIfShowMap) {

                            // A small layout is inflated and filled in, then rendered to a bitmap
                            // below and used as the marker icon, so it never enters the view
                            // hierarchy itself.
                            View popView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_point, null);
                            mPhoneType = (TextView) popView.findViewById(R.id.phoneType);
                            mLastLocTime = (TextView) popView.findViewById(R.id.last_time);

                            // Fallback label used when the response has no last-fix time.
                            String mTxtLastTimerView = getString(R.string.status_no_time);
                            // 计算最后定位时间与服务器时间的间隔
                            if (statusResult.getPositionLastTime() != null) {
                                // Both strings are Unix seconds, as the service sends them, and
                                // become milliseconds for Date(long). Only the last-fix time is
                                // null-checked, and nothing here catches the exception a null or
                                // non-numeric value throws. The gap between the two times is
                                // passed to Utils.getTimeInterval for the label.
                                mTxtLastTimerView = Utils.getTimeInterval(new Date(Long.parseLong(statusResult.getPositionLastTime()) * 1000), new Date(
                                        Long.parseLong(statusResult.getCurrentTime()) * 1000), context);
                                Log.d(LOG_TAG + "GetStatusTask():timeInterval = " + mTxtLastTimerView);
                            }

                            mLastLocTime.setText(mTxtLastTimerView);
                            // Device name from this response; the label drawn into the marker may
                            // differ from the panel title set in init.
                            mPhoneType.setText(statusResult.getDeviceName());
                            // 位置定位显示
                            if (mPositionDescriptor != null) {
                                // The old descriptor is recycled before it is replaced. The marker
                                // that still uses it is removed in showMapForLatLng right after,
                                // and onDestroy recycles the last one.
                                mPositionDescriptor.recycle();
                            }
                            mPositionDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.getViewBitmap(popView));
                            // The last-known pair is preferred over the current pair. The earlier
                            // checks guarantee at least one pair is complete here, so one of the
                            // two assignments always runs.
                            if (!(TextUtils.isEmpty(statusResult.getPositionLastLat()) || TextUtils.isEmpty(statusResult.getPositionLastLng()))) {
                                Log.d(LOG_TAG + "last is not null ...");
                                mCurrentLatLng = new LatLng(Double.parseDouble(statusResult.getPositionLastLat()), Double.parseDouble(statusResult.getPositionLastLng()));
                            } else {
                                if (!(TextUtils.isEmpty(statusResult.getPositionCurrentLat()) || TextUtils.isEmpty(statusResult.getPositionCurrentLng()))) {
                                    Log.d(LOG_TAG + "current is not null ...");
                                    mCurrentLatLng = new LatLng(Double.parseDouble(statusResult.getPositionCurrentLat()), Double.parseDouble(statusResult
                                            .getPositionCurrentLng()));
                                }
                            }
                            // When the map can be updated, the mask and status panel are removed
                            // so the plotted map shows through.
                            if (mCurrentLatLng != null && mBaiduMap != null) {
                                Log.d(LOG_TAG + "remove background ...");
                                // 刷新地图位置
                                showMapForLatLng(mCurrentLatLng);
                                // 背景遮罩层隐藏
                                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mLoadingFrameView.setBackground(null);
                                } else {
                                    mLoadingFrameView.setBackgroundDrawable(null);
                                }
                                mStateInfoView.setVisibility(View.GONE);
                            }
                            // 显示地图
                            if (mMapView != null) {
                                mMapView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // 记录手机相关的信息，如是否为主设备，手机名称等
        CheckGuardStateUtils.saveLosePhoneGuardState(context, statusResult.getIsExistMasterDevice(), statusResult.getCurrentDeviceIsMaster(), statusResult.getDeviceName());

    }

    // 没有主设备解绑提示框
    private void showNoMasterDialog(boolean show) {
        // Creates the dialog at most once while the field is non-null, so repeated polls reporting
        // "0" do not stack dialogs. If the activity is finishing when it is built, it is stored
        // but not shown, and later calls will not show it either. Passing false dismisses it and
        // clears the field, so a later "0" builds a fresh one.
        if (show) {
            if (mShowNoMasterDialog == null) {
                mShowNoMasterDialog = new MeituAlertDialog(this);
                mShowNoMasterDialog.setCancelable(false);
                mShowNoMasterDialog.setDialogTitle(getApplication().getString(R.string.dialog_tips));
                mShowNoMasterDialog.addTextView(getApplication().getString(R.string.tips_unbind_account), true);
                mShowNoMasterDialog.setNegativeButton(getApplication().getString(R.string.dialog_other_account), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Other account" closes this screen and opens LoginActivity with
                        // FLAG_USER_OTHER_ACCOUNT added to the intent flags.
                        mShowNoMasterDialog.dismiss();
                        FindMeituActivity.this.finish();
                        Intent intent = new Intent();
                        intent.setClass(FindMeituActivity.this, LoginActivity.class);
                        intent.addFlags(Constant.FLAG_USER_OTHER_ACCOUNT);
                        FindMeituActivity.this.startActivity(intent);
                    }
                });

                mShowNoMasterDialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes this screen and returns to MainActivity; neither button leaves
                        // the user on this activity.
                        mShowNoMasterDialog.dismiss();
                        FindMeituActivity.this.finish();
                        Intent intent = new Intent();
                        intent.setClass(FindMeituActivity.this, MainActivity.class);
                        FindMeituActivity.this.startActivity(intent);
                    }
                });

                if (!FindMeituActivity.this.isFinishing()) {
                    mShowNoMasterDialog.show();
                }

            }
        } else {
            if (mShowNoMasterDialog != null) {
                if (mShowNoMasterDialog.isShowing()) {
                    mShowNoMasterDialog.dismiss();
                }
                mShowNoMasterDialog = null;
            }
        }
    }

}
