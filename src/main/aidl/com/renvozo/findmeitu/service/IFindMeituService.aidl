package com.renvozo.findmeitu.service;

/** The phone's flag service: account and guard flags that a Meitu phone keeps for this app. */
interface IFindMeituService {
    void clearClientId();
    String getClientId();
    String getAppKey();
    String getAppSecret();
    String getAppId();
    String getMasterSecret();
    void setShutdownAuthState(boolean value);
    boolean getShutdownAuthState();
    void setUserName(String value);
    String getUserName();
    void setPassword(String value);
    String getPassword();
    void setLockPassword(String value);
    String getLockPassword();
    void setAuthtoken(String value);
    String getAuthtoken();
    void setUid(String value);
    String getUid();
    void setIsExistOpenFindPhoneDevice(boolean value);
    boolean getIsExistOpenFindPhoneDevice();
    void setCurrentDeviceIsOpenFindPhone(boolean value);
    boolean getCurrentDeviceIsOpenFindPhone();
    void setLoseDeviceName(String value);
    String getLoseDeviceName();
    void setIsForceOffline(boolean value);
    boolean getIsForceOffline();
}
