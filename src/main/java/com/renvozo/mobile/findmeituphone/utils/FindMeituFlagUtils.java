/*
 * Gives this app access to flag and account values held by a separate service package: the
 * constructor binds to that service, and every accessor calls through the binder it gets back.
 * Binding happens only when Utils.isMeituPhone is true and the static binder is still null. The
 * binder arrives later, in onServiceConnected, which then sends the
 * ACTION_FINDMEITU_UTILS_BOUND_OK broadcast. Until then each accessor's guard fails, so getters
 * return "" or false and setters do nothing. The binder field is static, so every instance shares
 * one connection, and an instance created after binding skips the bind.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renvozo.findmeitu.service.IFindMeituService;

public class FindMeituFlagUtils {
    /**
     * Prefix added to the messages that getters log when a remote call throws.
     */
    private static final String LOG_TAG = "FindMeituFlagUtils--->";
    /**
     * Intent action for the bind; PACKAGE_FINDMEITUFLAG is set on the same intent to pick the
     * target.
     */
    public static final String ACTION_FINDMEITUFLAG = "android.intent.action.FindMeituFlagService";
    /**
     * The package of the system app that provides the flag service: Android 5+ binds explicit intents only.
     */
    public static final String PACKAGE_FINDMEITUFLAG = "com.renvozo.findmeitu.service";
    /**
     * Proxy for the remote service, shared by all instances; null until onServiceConnected assigns
     * it, and every accessor checks it before calling.
     */
    private static IFindMeituService mIFindMeituService = null;
    /**
     * Static, so each call to bindFindMeituService replaces the connection held here.
     */
    private static ServiceConnection mConn;
    private Context mContext;
    /**
     * Action of the broadcast sent once the binder is set; a receiver can wait for it before
     * reading values, since reads made earlier return defaults.
     */
    public static final String ACTION_FINDMEITU_UTILS_BOUND_OK = "com.renvozo.mobile.findmeitu.action.findmeitu_utils_bound_ok";

    /**
     * Binding is asynchronous, so reads made right after construction still see the defaults. The
     * context is kept for the device checks and for sending the broadcast.
     */
    public FindMeituFlagUtils(Context context) {
        mContext = context;
        if (Utils.isMeituPhone(context) && mIFindMeituService == null) {
            bindFindMeituService();
        }
    }
     /**
     * bind to find meitu flag service
     */
    private void bindFindMeituService() {
        Log.d("bindFindMeituService() ... ");
        // The callbacks run after bindService returns. onServiceDisconnected does nothing, so the
        // binder field keeps its last value.
        mConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the IBinder so its methods can be called; from here on the
                // null guards in the accessors pass.
                mIFindMeituService = IFindMeituService.Stub.asInterface(service);
                //发送绑定aidl服务成功的广播
                sendBoundFindMeituUtilsOk(mContext);
            }
        };

        Intent intent = new Intent(ACTION_FINDMEITUFLAG);
        intent.setPackage(PACKAGE_FINDMEITUFLAG);
        // BIND_AUTO_CREATE starts the service if it is not running. The boolean result of
        // bindService is not checked, so a failed bind shows only as the binder staying null.
        mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Alias for setCurrentDeviceIsOpenFindPhone; getGuardState below reads the same flag.
     */
    public void setGuardState(boolean value) {
        setCurrentDeviceIsOpenFindPhone(value);
        
    }

    public boolean getGuardState() {
        return getCurrentDeviceIsOpenFindPhone();
    }

    /**
     * A RemoteException is printed and dropped, so the caller cannot tell whether the id was
     * cleared.
     */
    public void clearClientId() {
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.clearClientId();
            }} catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    /**
     * Unlike the guarded setters and getters further down, a RemoteException here goes to the
     * caller. An unbound or non-Meitu device gives "", the same as a stored empty value.
     */
    public String getClientId() throws RemoteException {
        if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
            return mIFindMeituService.getClientId();
        }
        return "";
    }
    /**
     * Same pattern as getClientId: "" when the guard fails, RemoteException passed to the caller.
     */
    public String getAppKey()throws RemoteException{
        if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
            return mIFindMeituService.getAppKey();
       }
        return "";
    }

   public String getAppSecret()throws RemoteException{
        if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
            return mIFindMeituService.getAppSecret();
        }
        return "";
   }

   public String getAppId()throws RemoteException{
		if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
			return mIFindMeituService.getAppId();
		}
		return "";
	}

   /**
    * Also passes RemoteException through; getAppKey, getAppSecret, getAppId and this method differ
    * only in the remote call made.
    */
   public String getMasterSecret()throws RemoteException{
		if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
			return mIFindMeituService.getMasterSecret();
		}
		return "";
	}




        /**
         * Silently a no-op before binding; a remote failure is printed, not thrown.
         */
        public void setShutdownAuthState(boolean value) {
            try {
                if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                    mIFindMeituService.setShutdownAuthState(value);
            }} catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    /**
     * false stands for off, not bound, and remote failure alike.
     */
    public boolean getShutdownAuthState() {
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                return mIFindMeituService.getShutdownAuthState();
            }} catch (RemoteException e) {
                Log.d(LOG_TAG + "getShutdownAuthState():" + e.toString());
                e.printStackTrace();
            }
        return false;
    }

    /**
     * May return null until onServiceConnected has run; callers that use it directly must make
     * that check themselves.
     */
    public IFindMeituService getIFindMeituService(){
        return mIFindMeituService;
    }

    /**
     * The setters from here on share one shape: they write only when the guard passes and print
     * any RemoteException instead of throwing it.
     */
    public void setUserName(String value){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setUserName(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters from here on log the exception with LOG_TAG and the method name, then fall back
     * to "" or false.
     */
    public String getUserName(){
            try {
                if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                    return mIFindMeituService.getUserName();
                }
            } catch (RemoteException e) {
                Log.d(LOG_TAG + "getUserName():" + e.toString());
                e.printStackTrace();
            }
            return "";
    }

    public void setPassword(String value){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setPassword(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getPassword(){
        try {
        if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
            return mIFindMeituService.getPassword();
        }} catch (RemoteException e) {
            Log.d(LOG_TAG + "getPassword():" + e.toString());
            e.printStackTrace();
        }
        return "";
    }
    
    public void setLockPassword(String value){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setLockPassword(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getLockPassword(){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                return mIFindMeituService.getLockPassword();
            }
        }catch (RemoteException e) {
            Log.d(LOG_TAG + "getLockPassword():" + e.toString());
            e.printStackTrace();
        }
        return "";
    }

    public void setAuthtoken(String value){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setAuthtoken(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getAuthtoken(){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                return mIFindMeituService.getAuthtoken();
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getAuthtoken():" + e.toString());
            e.printStackTrace();
        }
        return "";
    }
    
    public void setUid(String value) {
            try {
                if (Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                    mIFindMeituService.setUid(value);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public String getUid() {
        try {
            if (Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                return mIFindMeituService.getUid();
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getUid():" + e.toString());
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Flag for whether some device has find-phone turned on, as opposed to the current-device flag
     * below.
     */
    public void setIsExistOpenFindPhoneDevice(boolean value){
       try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setIsExistOpenFindPhoneDevice(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getIsExistOpenFindPhoneDevice(){
       try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                return mIFindMeituService.getIsExistOpenFindPhoneDevice();

            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getIsExistOpenFindPhoneDevice():" + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The same flag that setGuardState writes.
     */
    public void setCurrentDeviceIsOpenFindPhone(boolean value){
       try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setCurrentDeviceIsOpenFindPhone(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getCurrentDeviceIsOpenFindPhone(){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                return mIFindMeituService.getCurrentDeviceIsOpenFindPhone();
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getCurrentDeviceIsOpenFindPhone():" + e.toString());
            e.printStackTrace();
        }
        return false;
    }
    
    public void setLoseDeviceName(String value){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null){
                mIFindMeituService.setLoseDeviceName(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public String getLoseDeviceName(){
        try {
            if(Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                return mIFindMeituService.getLoseDeviceName();
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getLoseDeviceName():" + e.toString());
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Setter for the force-offline flag; same guard and exception handling as the others.
     */
    public void setIsForceOffline(boolean value) {
        try {
            if (Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                mIFindMeituService.setIsForceOffline(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean getIsForceOffline() {
        try {
            if (Utils.isMeituPhone(mContext) && mIFindMeituService != null) {
                return mIFindMeituService.getIsForceOffline();
            }
        } catch (RemoteException e) {
            Log.d(LOG_TAG + "getIsForceOffline():" + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送绑定aidl服务成功的广播
     * @param context
     */
    private void sendBoundFindMeituUtilsOk(Context context) {
        // Broadcast with only an action set; sent from onServiceConnected with the stored context.
        Intent intent = new Intent();
        intent.setAction(ACTION_FINDMEITU_UTILS_BOUND_OK);
        context.sendBroadcast(intent);
    }

}
