// Stand-in for the push SDK (com.igexin.sdk.PushManager): no push server can be had here. It keeps push on
// or off and, when first turned on, makes a client id and hands it to the app as the SDK does, as a
// broadcast to the app's package with the int extra "action" 10002 and the string "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    /** The action of the broadcasts that carry the push SDK's messages to the app. */
    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    private static final int ACTION_GET_CLIENTID = 10002;
    private static final PushManager INSTANCE = new PushManager();

    private boolean mTurnedOn;
    private String mClientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        mTurnedOn = true;
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
            Intent intent = new Intent(ACTION_PUSH);
            intent.setPackage(context.getPackageName());
            intent.putExtra("action", ACTION_GET_CLIENTID);
            intent.putExtra("clientid", mClientId);
            context.sendBroadcast(intent);
        }
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return mTurnedOn;
    }

    public synchronized void stopService(Context context) {
        mTurnedOn = false;
    }

    /**
     * The receipt of a push message: delivered while push is on.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Sends no receipt and ignores the task, message and action ids, while the SDK reports the
        // action to the push server.
        return mTurnedOn;
    }
}
