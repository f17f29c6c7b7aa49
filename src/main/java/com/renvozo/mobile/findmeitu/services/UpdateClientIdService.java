/*
 * Keeps the server's record of this device's client id current. onStartCommand stores the id from
 * the intent and sends it at once if the FindMeituFlagUtils service interface is already
 * available. Otherwise the BoundFindMeituUtilsOk receiver, registered in onCreate, sends it when
 * the bound-ok broadcast arrives. updateCID needs an auth token, sends the id off the main thread
 * via UpdateCIDTask when the network is up, and saves it locally either way.
 */
package com.renvozo.mobile.findmeitu.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.application.FindMeituApplication;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class UpdateClientIdService extends Service{

    private final static String LOG_TAG = UpdateClientIdService.class.getSimpleName() + "--->";
    /**
     * Latest id from an intent; the broadcast path reads it too, and an empty value makes
     * updateCID do nothing.
     */
    private String mClientId = "";
    private BoundFindMeituUtilsOk mBoundOkReceiver;
    FindMeituApplication mFindMeituApplication;
    FindMeituFlagUtils mFindMeituFlagUtils;
    /**
     * Intent extra key for the client id; the key string is used as written.
     */
    public static final String CLINET_ID = "cliend_id";

    @Override
    public void onCreate() {
        mFindMeituApplication = new FindMeituApplication();
        mFindMeituFlagUtils = mFindMeituApplication.getFindMeituFlagUtils();
        // Registered once per service instance and unregistered in onDestroy.
        registerFindMeituUtilsBoundOkBroadcast();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_REDELIVER_INTENT;
        }

        mClientId = intent.getExtras().getString(CLINET_ID);
        // When the flag helper has no service interface yet, the update waits for the bound-ok
        // broadcast instead.
        if (mFindMeituFlagUtils != null && mFindMeituFlagUtils.getIFindMeituService() != null) {
            updateCID();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class BoundFindMeituUtilsOk extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG + "BoundFindMeituUtilsOk--->onReceive() ...");
            updateCID();
        }
    }

    private void registerFindMeituUtilsBoundOkBroadcast() {
        mBoundOkReceiver = new BoundFindMeituUtilsOk();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FindMeituFlagUtils.ACTION_FINDMEITU_UTILS_BOUND_OK);
        registerReceiver(mBoundOkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBoundOkReceiver);
        super.onDestroy();
    }

    private void updateCID() {
        if (mFindMeituFlagUtils == null || TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
            return;
        }

        String mToken = mFindMeituFlagUtils.getAuthtoken();
        // Always sent as "0" from this service.
        String is_master = "0";
        if (!TextUtils.isEmpty(mClientId)) {
            // Offline, the id is only saved locally; no retry is scheduled here.
            if (Utils.isNetworkConnected(getApplication())) {
                UpdateCIDTask task = new UpdateCIDTask(mToken, getApplication(), mClientId,
                        is_master);
                task.execute();
            }
            Utils.saveCID(getApplication(), mClientId);
        }
    }

    /**
     * Calls CloudHelper.updateClientid on a background thread; any exception's message becomes the
     * result's error code, and the outcome is only logged.
     */
    private class UpdateCIDTask extends AsyncTask<String, Void, CommonResult>{

        private String access_token;
        private Context context;
        private String client_id;
        private String is_master;

        private UpdateCIDTask(String access_token, Context context, String client_id, String is_master) {
            this.access_token = access_token;
            this.context = context;
            this.client_id  =client_id;
            this.is_master = is_master;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CommonResult doInBackground(String... params) {
            Log.d("PushReceive--->UpdateCIDTask() ... ");
            CommonResult result = new CommonResult();
            try {
                result.setResult(CloudHelper.updateClientid(access_token, context, client_id, is_master));
            } catch (Exception ex) {
                result.setErrorCode(ex.getMessage());
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            Log.d("result is" + result.toString() + " ...");
        }
    }
}
