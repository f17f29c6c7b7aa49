/*
 * Handles Getui broadcasts, switching on the integer "action" extra. For a message, it
 * acknowledges receipt and parses the payload into a PushToSlaveResult. If the payload's uid
 * matches the signed-in account, LocateService is started for the network or SIM-change commands;
 * other commands go to a static callback. For a client id, it saves the id and starts
 * UpdateClientIdService only when the id changed.
 */
package com.renvozo.mobile.findmeitu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.renvozo.mobile.findmeitu.data.PushToSlaveResult;
import com.renvozo.mobile.findmeitu.services.LocateService;
import com.renvozo.mobile.findmeitu.services.UpdateClientIdService;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Static listener shared process-wide; it is called only for commands other than the two
	 * handled in onReceive.
	 */
	public static IPushCallBack mPushCallBack;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("PushReceiver--->onReceive(): action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 向个推发送回执
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			Log.d("PushReceiver--->onReceive():the getui push callback is " + (result ? "success" : "fail"));

			if (payload != null) {
				// The payload is decoded with the platform default charset, which is UTF-8 on
				// Android.
				String data = new String(payload);

				PushToSlaveResult pushResult = new PushToSlaveResult();
				pushResult.parserStatusResponce(data);
				// 判断push 服务器返回的UID是否一致 一致则给slave 进行locate
				if (TextUtils.equals(pushResult.getUid(), AccountUtils.getLoginUID(context)) && AccountUtils.hasMeituAccount(context)) {
					if (TextUtils.equals(pushResult.getCmd(), PushToSlaveResult.CMD_HAS_NETWORK)) {
						// Location, device name and timestamp from the payload are passed as
						// LocateService extras.
						Intent startService = new Intent(context, LocateService.class);
						startService.putExtra(LocateService.LNG, pushResult.getLng());
						startService.putExtra(LocateService.LAT, pushResult.getLat());
						startService.putExtra(LocateService.LOSE_DEVICE_NAME, pushResult.getLoseDeviceName());
						startService.putExtra(LocateService.LOSE_DEVICE_TIME, pushResult.getTimeStamp());
						context.startService(startService);
					} else if (TextUtils.equals(pushResult.getCmd(), PushToSlaveResult.CMD_CHANGE_SIM)) {
						Intent changeSim = new Intent(context, LocateService.class);
						// The extra holds its own key as a marker value, alongside the new SIM
						// number.
						changeSim.putExtra(LocateService.CHANGE_SIM, LocateService.CHANGE_SIM);
						changeSim.putExtra(LocateService.CHANGE_SIM_NUM, pushResult.getSimPhone());
						context.startService(changeSim);
					} else {
						// Any other command is dropped unless a callback has been registered.
						if (mPushCallBack != null) {
							mPushCallBack.pushBack(pushResult);
						}
					}

				}
				Log.d("PushReceiver--->onReceive(): pushResult is :" + pushResult.toString());
				Log.d("PushReceiver--->onReceive():the push data is :" + data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			updateCID(context, cid);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces any previous listener; passing null disables forwarding.
	 */
	public static void setOnQuetyCallbackListener(IPushCallBack queryCallBack) {
		mPushCallBack = queryCallBack;
	}

	public interface IPushCallBack {
		void pushBack(PushToSlaveResult pushResult);
	}

	private void updateCID(Context context, String client_id) {
		// The comparison must run before saving, or the new id would always look unchanged. For
		// example, saved "a" and new "b" starts the service; saved "a" and new "a" only re-saves.
		boolean changed = !TextUtils.equals(client_id, Utils.getCID(context));
		Utils.saveCID(context, client_id);
		if (changed) {
			Intent startService = new Intent(context, UpdateClientIdService.class);
			startService.putExtra(UpdateClientIdService.CLINET_ID, client_id);
			context.startService(startService);
		}
	}

}
