/*
 * Starts InitializePushService with no extras for any broadcast it receives, so the service takes
 * its account-based decision branch.
 */
package com.renvozo.mobile.findmeitu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InitializePushServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动InitializePushService
		Intent pushServiceIntent = new Intent();
		pushServiceIntent.setClass(context, InitializePushService.class);
		context.startService(pushServiceIntent);
	}

}
