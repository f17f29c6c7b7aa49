/*
 * Answers whether a user is logged in and returns the login user name and UID, reading from one of
 * two sources chosen by Utils.isMeituPhone. When that check passes, it reads the flag utilities
 * obtained from a newly built FindMeituApplication. Otherwise it reads a private SharedPreferences
 * file named by Constant.PREFERENCE__ACCESS_TOKEN. The save methods write the token, user name and
 * UID into that file under separate keys, and cleanLoginInfoNotMeitu wipes the whole file, so only
 * the second source is written here. On the first path a value is returned only when the auth
 * token is non-empty.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.application.FindMeituApplication;

public class AccountUtils {
    private static final String LOG_TAG = "AccountUtils--->";
    /**
     * Instance state, unlike the static helpers; only its getter and setter touch it.
     */
    private AccountInfo mAccountInfo;

    /**
     * Starts from true and clears it on each missing-login case: on the isMeituPhone path when the
     * flag utilities are null or their auth token is empty, otherwise when the stored token is
     * empty. For example, off that path with nothing saved, getLoginTokenNotMeitu returns its
     * empty default and the result is false.
     */
    public static boolean hasMeituAccount(Context pContext) {
        boolean lFlag = true;

        if (Utils.isMeituPhone(pContext)) {
            FindMeituApplication lFindMeituApplication = new FindMeituApplication();
            if (lFindMeituApplication.getFindMeituFlagUtils() != null) {
                if (TextUtils.isEmpty(lFindMeituApplication.getFindMeituFlagUtils().getAuthtoken())) {
                    lFlag = false;
                }
            } else {
                lFlag = false;
            }

        } else {
            if (TextUtils.isEmpty(getLoginTokenNotMeitu(pContext))) {
                lFlag = false;
            }
        }
        return lFlag;
    }

    /**
     * Getter method for field mAccountInfo.
     *
     * @return returns the AccountInfo
     */
    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * Setter method for field mAccountInfo.
     *
     * @param pAccountInfo to set the AccountInfo
     */
    public void setAccountInfo(AccountInfo pAccountInfo) {
        this.mAccountInfo = pAccountInfo;
    }

    /**
     * 非操作系统用户，存储登录信息
     *
     * @param pContext
     * @param pAccessTokenKEY
     *            存储的键值
     */
    public static void saveLoginTokenNotMeitu(Context pContext, String pAccessTokenKEY) {
        // commit writes synchronously and its success result is ignored. All three save methods
        // share this file and each writes only its own key, so the other two values are kept.
        SharedPreferences preferences = pContext.getSharedPreferences(
                Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
        Editor lEdit = preferences.edit();
        lEdit.putString(Constant.PREFERENCE__ACCESS_TOKEN_KEY, pAccessTokenKEY);
        lEdit.commit();
    }

    /**
     * 非操作系统用户，存储登录信息
     *
     * @param pContext
     * @param pUserNameKEY
     *            存储的键值
     */
    public static void saveLoginUserNameNotMeitu(Context pContext, String pUserNameKEY) {
        SharedPreferences preferences = pContext.getSharedPreferences(
                Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
        Editor lEdit = preferences.edit();
        lEdit.putString(Constant.PREFERENCE__ACCESS_USER_NAME, pUserNameKEY);
        lEdit.commit();
    }

    /**
     * 非操作系统用户，存储登录信息
     *
     * @param pContext
     * @param pUID
     */
    public static void saveUIDNotMeitu(Context pContext, String pUID) {
        SharedPreferences preferences = pContext.getSharedPreferences(
                Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
        Editor lEdit = preferences.edit();
        lEdit.putString(Constant.PREFERENCE__ACCESS_UID, pUID);
        lEdit.commit();
    }

    /**
     * 非操作系统用户，获取登录TOKEN
     *
     * @param pContext
     * @return
     */
    public static String getLoginTokenNotMeitu(Context pContext) {
        SharedPreferences preferences = pContext.getSharedPreferences(
                Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
        // The empty-string default for a missing key is what hasMeituAccount treats as logged out.
        String lAccessToken = preferences.getString(Constant.PREFERENCE__ACCESS_TOKEN_KEY, "");
        return lAccessToken;

    }

    /**
     * 操作系统获取用户名
     *
     * @param pContext
     * @return String
     */
    public static String getLoginUserName(Context pContext) {
        // Stays empty unless a branch fills it. On the isMeituPhone path it needs non-null flag
        // utilities with a non-empty auth token; the other path reads the stored name without
        // checking for a saved token.
        String lUserName = "";
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();

        if (Utils.isMeituPhone(pContext)) {
            if (lFindMeituApplication.getFindMeituFlagUtils() != null) {
                if (!TextUtils.isEmpty(lFindMeituApplication.getFindMeituFlagUtils().getAuthtoken())) {
                    lUserName = lFindMeituApplication.getFindMeituFlagUtils().getUserName();
                }
            }
        } else {
            SharedPreferences preferences = pContext.getSharedPreferences(
                    Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
            lUserName = preferences.getString(Constant.PREFERENCE__ACCESS_USER_NAME, "");
        }
        return lUserName;
    }

    /**
     * 操作系统获取UID
     *
     * @param pContext
     * @return String
     */
    public static String getLoginUID(Context pContext) {
        // Same two-path rule as getLoginUserName, reading the UID key instead of the user-name
        // key.
        String lUID = "";
        FindMeituApplication lFindMeituApplication = new FindMeituApplication();

        if (Utils.isMeituPhone(pContext)) {
            if (lFindMeituApplication.getFindMeituFlagUtils() != null) {
                if (!TextUtils.isEmpty(lFindMeituApplication.getFindMeituFlagUtils().getAuthtoken())) {
                    lUID = lFindMeituApplication.getFindMeituFlagUtils().getUid();
                }
            }
        } else {
            SharedPreferences preferences = pContext.getSharedPreferences(
                    Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
            lUID = preferences.getString(Constant.PREFERENCE__ACCESS_UID, "");
        }
        return lUID;
    }

    /**
     * 清除登录信息
     *
     * @param pContext
     */
    public static void cleanLoginInfoNotMeitu(Context pContext) {
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                Constant.PREFERENCE__ACCESS_TOKEN, Context.MODE_PRIVATE);
        Editor lEdit = lPreferences.edit();
        // clear removes every key in the file, so the token, user name and UID are dropped
        // together.
        lEdit.clear().commit();
    }
}
