/*
 * Shows the status of the lost device: each onResume starts a GetStatusTask that fetches a status
 * string through CloudHelper off the main thread, parses it into a StatusResult and fills the text
 * views. The parsed lock and alarm codes decide which command is saved to offer next, and the
 * guard details are saved through CheckGuardStateUtils. When coordinates are present, a GeoCoder
 * reverse lookup runs and its callback writes the address. onDestroy cancels the pending task and
 * destroys the GeoCoder.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.data.StatusResult;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.CMDStatusUtils;
import com.renvozo.mobile.findmeituphone.utils.CheckGuardStateUtils;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class StatusActivity extends BaseActivity implements OnGetGeoCoderResultListener{
	private TextView mPhoneName;
	private TextView mStatusNet;
	private TextView mStatusNumber;
	private TextView mStatusLastLocTime;
	private TextView mStatusLastLocPlace;
	private TextView mStatusLock;
	private TextView mStatusClearData;
	private TextView mStatusAlarm;
	
	private GetStatusTask mGetStatusTask;
	
	/**
	 * Last coordinates from the status, set right before each reverse lookup.
	 */
	LatLng mLatLng;
	GeoCoder mSearch;
	FindMeituFlagUtils mFindMeituFlagUtils;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
		setContentView(R.layout.layout_phone_status);
		init();
		
		// The map SDK is initialized with the application context before the GeoCoder is created.
		SDKInitializer.initialize(getApplicationContext());
		// 创建GeoCoder实例对象
		mSearch = GeoCoder.newInstance();
		// 注册地图搜索事件监听
		mSearch.setOnGetGeoCodeResultListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Status is fetched on every resume, so coming back to this screen refreshes it.
		getStatus();
	}
	
	private void init(){
		setActionBarLayout(R.layout.custom_actionbar_no_menu);
		mTitle.setText(R.string.status_title);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatusActivity.this.finish();
			}
		});
		
		mPhoneName = (TextView) findViewById(R.id.status_lost_phone_name);
		mStatusNet = (TextView) findViewById(R.id.status_net);
		mStatusNumber = (TextView) findViewById(R.id.status_current_num);
		mStatusLastLocTime = (TextView) findViewById(R.id.status_lastest_location_time);
		mStatusLastLocPlace = (TextView) findViewById(R.id.status_lastest_location_place);
		mStatusLock = (TextView) findViewById(R.id.status_lock);
		mStatusClearData = (TextView) findViewById(R.id.status_clear_data);
		mStatusAlarm = (TextView) findViewById(R.id.status_alarm);
		
	}

	private void getStatus() {
		String mToken = "";
		// On isMeituPhone the stored auth token is used and nothing is fetched when it is empty;
		// otherwise the stored login token is sent without a check.
		if(Utils.isMeituPhone(getApplication())){
			if(mFindMeituFlagUtils != null && !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())){
				mToken = mFindMeituFlagUtils.getAuthtoken();
				mGetStatusTask = new GetStatusTask(mToken, getApplication());
				mGetStatusTask.execute();
			}
		}else{
			mGetStatusTask = new GetStatusTask(AccountUtils.getLoginTokenNotMeitu(getApplication()), getApplication());
			mGetStatusTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		// cancel(true) keeps onPostExecute from running, so a late result does not write to the
		// views of a destroyed activity.
		if (mGetStatusTask != null) {
			mGetStatusTask.cancel(true);
			mGetStatusTask = null;
		}
		mSearch.destroy();
		
		super.onDestroy();
	}

	/**
	 * 获取被查找端 状态 task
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
		}

		@Override
		protected String doInBackground(String... args) {
			// Any exception leaves the empty string, which onPostExecute treats as no result and
			// leaves the views unchanged.
			String result = "";
			try {
				result = CloudHelper.getPhoneStatus(access_token, context);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				StatusResult statusResult = new StatusResult();
				statusResult.parserStatusResponce(result);
				Log.d("StatusActivity--->GetStatusTask: statusResult is "
						+ statusResult.toString());
				// The device name is stored only when non-empty, but the label is set either way.
				if (!TextUtils.isEmpty(statusResult.getDeviceName())) {
					// 存储丢失手机类型
					Utils.saveLosePhoneType(context, statusResult.getDeviceName());
				}
				mPhoneName.setText(statusResult.getDeviceName());
				mStatusNet.setText(statusResult.getNetwork());
				// An empty SIM number shows the unable_get_phone_num text instead.
				if(TextUtils.isEmpty(statusResult.getSimPhone())){
					mStatusNumber.setText(getString(R.string.unable_get_phone_num));
				}else{
					mStatusNumber.setText(statusResult.getSimPhone());
				}
				mStatusLastLocTime.setText(Utils.changeTimestamp2Date(statusResult.getPositionLastTime()));
				// 锁定状态
				mStatusLock.setText(statusResult.getLock());
				
				// 清除数据
				mStatusClearData.setText(statusResult.getCleanup());
				// 报警状态
				mStatusAlarm.setText(statusResult.getAlarm());
				
				// When the alarm code equals item 2 of R.array.alarming_state the saved command is
				// cmd_ring_stop, and any other code saves cmd_ring_begin; the lock code below
				// follows the same pattern with cmd_unlock and cmd_lock.
				if (TextUtils.equals(statusResult.getAlarmStateCode(),
						getResources().getStringArray(R.array.alarming_state)[2])) {
					CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_stop));
				} else {
					CMDStatusUtils.saveAlarmingStatus(context, context.getString(R.string.cmd_ring_begin));
				}
				
				if(TextUtils.equals(statusResult.getLockStateCode(), 
						getResources().getStringArray(R.array.lock_state)[2])){
					CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_unlock));
				} else {
					CMDStatusUtils.saveLockStatus(context, context.getString(R.string.cmd_lock));
				}
				
				// A lookup runs only when both latitude and longitude are non-empty; the address
				// arrives later through onGetReverseGeoCodeResult.
				if (!TextUtils.isEmpty(statusResult.getPositionLastLat())
						&& !TextUtils.isEmpty(statusResult.getPositionLastLng())) {
					// 根据最新位置反查地址
					mLatLng = new LatLng(Double.parseDouble(statusResult
							.getPositionLastLat()), Double
							.parseDouble(statusResult.getPositionLastLng()));
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(mLatLng));
				} else {
					mStatusLastLocPlace.setText(getString(R.string.status_no_location));
				}
				
				// Saves the master-device flags and device name for the guard logic to read later.
				CheckGuardStateUtils.saveLosePhoneGuardState(context, statusResult.getIsExistMasterDevice(), statusResult.getCurrentDeviceIsMaster(), statusResult.getDeviceName());
			}
		}
	}

	/**
	 * Only reverse lookups are issued, so forward results are not handled.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
		// The address is applied on the UI thread; a null result shows status_no_location.
		this.runOnUiThread(new Runnable() { // 同步到主线程
					public void run() {
						if (result != null) {
							mStatusLastLocPlace.setText(result.getAddress());
						}else{
							mStatusLastLocPlace.setText(getString(R.string.status_no_location));
						}
					}
				});
	}
}
