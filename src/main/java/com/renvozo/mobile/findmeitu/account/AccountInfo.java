/*
 * Holds one account's name, uid and credential strings plus two find-device flags, all set only by
 * the constructors and read through getters, with no setters. The four constructors differ only in
 * what they take. Those without serviceToken and security leave both null. Those without the two
 * booleans leave both flags false. Callers pick the constructor that matches the data they have,
 * and the getters return null or false for anything left out.
 */
package com.renvozo.mobile.findmeitu.account;

public class AccountInfo {

    private String userName;
    private String uid;
    private String passToken;
    private String serviceToken;
    private String security;
    private String psecurity;
    /**
     * Read through getIfDeviceOpenFind; it stays false unless one of the two constructors with
     * boolean parameters sets it.
     */
    private boolean mCurrentDeviceIsOpenFindPhone; //当前设备Guard是否打开

    /**
     * Returns mIsFindMeituOpen, declared just below. It is false for an instance built by a
     * constructor without the boolean parameters.
     */
    public boolean getIfFindOpen() {
        return mIsFindMeituOpen;
    }

    private boolean mIsFindMeituOpen;//FindMeitu打开状态

    public boolean getIfDeviceOpenFind() {
        return mCurrentDeviceIsOpenFindPhone;
    }

    /**
     * Leaves serviceToken and security null, so getServiceToken and getSecurity return null for
     * such an instance.
     */
    public AccountInfo(String userName, String uid, String passToken, String psecurity, boolean pIsFindMeituOpen, boolean pCurrentDeviceIsOpenFindPhone) {
        this.userName = userName;
        this.uid = uid;
        this.passToken = passToken;
        this.psecurity = psecurity;
        mIsFindMeituOpen = pIsFindMeituOpen;
        mCurrentDeviceIsOpenFindPhone = pCurrentDeviceIsOpenFindPhone;
    }

    public AccountInfo(String userName, String uid, String passToken, String serviceToken, String security,
            String psecurity, boolean pIsFindMeituOpen, boolean pCurrentDeviceIsOpenFindPhone) {
        this.userName = userName;
        this.uid = uid;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.security = security;
        this.psecurity = psecurity;
        mIsFindMeituOpen = pIsFindMeituOpen;
        mCurrentDeviceIsOpenFindPhone = pCurrentDeviceIsOpenFindPhone;
    }

    /**
     * Takes neither the two extra tokens nor the flags: serviceToken and security stay null, and
     * both booleans stay false.
     */
    public AccountInfo(String userName, String uid, String passToken, String psecurity) {
        this.userName = userName;
        this.uid = uid;
        this.passToken = passToken;
        this.psecurity = psecurity;
    }

    /**
     * Sets every string field; both find flags stay false.
     */
    public AccountInfo(String userName, String uid, String passToken, String serviceToken, String security,
            String psecurity) {
        this.userName = userName;
        this.uid = uid;
        this.passToken = passToken;
        this.serviceToken = serviceToken;
        this.security = security;
        this.psecurity = psecurity;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getPsecurity() {
        return psecurity;
    }

    public String getSecurity() {
        return security;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getUID() {
        return uid;
    }

    /**
     * Leaves out uid, passToken, serviceToken and psecurity. A null userName or security prints as
     * the text null.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "userName='" + userName + '\'' +
                ", security='" + security + '\'' +
                '}';
    }
}
