// Stand-in for the Meitu phone's system flag service (IFindMeituService): keeps every value it is given and
// hands out a client id that it makes once. A run of the "Meitu phone" registers its binder for the bind.
package com.renvozo.findmeitu.service;

import java.util.UUID;

public class FindMeituFlagService extends IFindMeituService.Stub {
    private String mClientId;
    private boolean mShutdownAuthState;
    private String mUserName = "";
    private String mPassword = "";
    private String mLockPassword = "";
    private String mAuthtoken = "";
    private String mUid = "";
    private boolean mIsExistOpenFindPhoneDevice;
    private boolean mCurrentDeviceIsOpenFindPhone;
    private String mLoseDeviceName = "";
    private boolean mIsForceOffline;

    @Override
    public synchronized void clearClientId() {
        mClientId = "";
    }

    @Override
    public synchronized String getClientId() {
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        return mClientId;
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getAppSecret() {
        return "";
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getMasterSecret() {
        return "";
    }

    @Override
    public synchronized void setShutdownAuthState(boolean value) {
        mShutdownAuthState = value;
    }

    @Override
    public synchronized boolean getShutdownAuthState() {
        return mShutdownAuthState;
    }

    @Override
    public synchronized void setUserName(String value) {
        mUserName = value;
    }

    @Override
    public synchronized String getUserName() {
        return mUserName;
    }

    @Override
    public synchronized void setPassword(String value) {
        mPassword = value;
    }

    @Override
    public synchronized String getPassword() {
        return mPassword;
    }

    @Override
    public synchronized void setLockPassword(String value) {
        mLockPassword = value;
    }

    @Override
    public synchronized String getLockPassword() {
        return mLockPassword;
    }

    @Override
    public synchronized void setAuthtoken(String value) {
        mAuthtoken = value;
    }

    @Override
    public synchronized String getAuthtoken() {
        return mAuthtoken;
    }

    @Override
    public synchronized void setUid(String value) {
        mUid = value;
    }

    @Override
    public synchronized String getUid() {
        return mUid;
    }

    @Override
    public synchronized void setIsExistOpenFindPhoneDevice(boolean value) {
        mIsExistOpenFindPhoneDevice = value;
    }

    @Override
    public synchronized boolean getIsExistOpenFindPhoneDevice() {
        return mIsExistOpenFindPhoneDevice;
    }

    @Override
    public synchronized void setCurrentDeviceIsOpenFindPhone(boolean value) {
        mCurrentDeviceIsOpenFindPhone = value;
    }

    @Override
    public synchronized boolean getCurrentDeviceIsOpenFindPhone() {
        return mCurrentDeviceIsOpenFindPhone;
    }

    @Override
    public synchronized void setLoseDeviceName(String value) {
        mLoseDeviceName = value;
    }

    @Override
    public synchronized String getLoseDeviceName() {
        return mLoseDeviceName;
    }

    @Override
    public synchronized void setIsForceOffline(boolean value) {
        mIsForceOffline = value;
    }

    @Override
    public synchronized boolean getIsForceOffline() {
        return mIsForceOffline;
    }
}
