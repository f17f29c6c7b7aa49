/*
 * Checks the guard status of the device with the cloud each time it is started with an intent. The
 * work runs only on a Meitu phone whose flag utilities hold a non-empty auth token; otherwise the
 * service stops at once. An AsyncTask fetches the status off the main thread and parses it in
 * onPostExecute. It then sets the force-offline flag, saves the guard state and broadcasts
 * ACTION_CHECK_STATE_OK. The service stops itself after every task, whether or not a response
 * arrived.
 */
package com.renvozo.mobile.findmeitu.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.data.CheckGuardStateResult;
import com.renvozo.mobile.findmeituphone.utils.CheckGuardStateUtils;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class CheckGuardStateService extends Service {
	/**
	 * Created in onCreate, which runs before onStartCommand; it is read on the main thread and
	 * again in onPostExecute.
	 */
	private FindMeituFlagUtils mFindMeituFlagUtils;

	/**
	 * Broadcast only after a non-empty response has been parsed and saved.
	 */
	public static final String ACTION_CHECK_STATE_OK = "com.renvozo.mobile.findmeitu.action.checkStateOk";

	private GetGuardStatusTask mGetGuardStatusTask;
	
	private static final String LOG_TAG = CheckGuardStateService.class.getSimpleName()+"--->";

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG+"onBind() ...");
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(LOG_TAG+"onCreate() ...");
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(LOG_TAG+"onStartCommand() ... intent == null ? "+(intent==null));
		// START_REDELIVER_INTENT asks the system to restart the service with the last delivered
		// intent if it is killed before stopSelf.
		if (intent == null) {// 被系统重启时 intent 为 null
			return START_REDELIVER_INTENT;
		}

		getGuardStatus();
		return START_REDELIVER_INTENT;
	}

	private void getGuardStatus() {
		// Without a token there is nothing to query, so no network call is made.
		if (Utils.isMeituPhone(getApplication()) && !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
			Log.d(LOG_TAG+"getGuardStatus(): has account ...");
			final String mToken = mFindMeituFlagUtils.getAuthtoken();
			mGetGuardStatusTask = new GetGuardStatusTask(mToken, getApplication());
			mGetGuardStatusTask.execute();
		} else {
			stopSelf();
		}
	}

	class GetGuardStatusTask extends AsyncTask<String, Void, String> {
		private String access_token;
		private Context context;

		private GetGuardStatusTask(String access_token, Context context) {
			this.access_token = access_token;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception leaves the result empty, which onPostExecute treats as no response:
			// nothing is saved and nothing is broadcast.
			String result = "";
			try {
				result = CloudHelper.getGuardStatus(access_token, context);
				Log.d("result is : " + result);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				// parser data
				CheckGuardStateResult checkGuardStateResult = new CheckGuardStateResult();
				checkGuardStateResult.parserStatusResponce(result);

				Log.d(LOG_TAG+"is master ? " + mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone() + 
						"; getCurrentDeviceIsMaster is " + TextUtils.equals(checkGuardStateResult.getCurrentDeviceIsMaster(), "0"));
				// 当前手机开启了找回，且服务器返回 getCurrentDeviceIsMaster 为 "0" 时强制下线
				if (mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone() && TextUtils.equals(checkGuardStateResult.getCurrentDeviceIsMaster(), "0")) {
					Log.d(LOG_TAG+"setIsForceOffline(true) ..");
					mFindMeituFlagUtils.setIsForceOffline(true);
				} else {
					mFindMeituFlagUtils.setIsForceOffline(false);
				}
				// 保存手机状态
				CheckGuardStateUtils.saveLosePhoneGuardState(context, checkGuardStateResult.getIsExistMasterDevice(), 
						checkGuardStateResult.getCurrentDeviceIsMaster(), checkGuardStateResult.getLosePhoneType());

				sendBroadcastCheckGuardStateOk(context);
			}
			// Runs for both empty and non-empty results, so the service never outlives its task.
			stopSelf();
		}

	}

	/**
	 * Implicit broadcast with only an action and no extras; receivers must re-read the saved
	 * state.
	 */
	private void sendBroadcastCheckGuardStateOk(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHECK_STATE_OK);
		context.sendBroadcast(intent);
	}
}
