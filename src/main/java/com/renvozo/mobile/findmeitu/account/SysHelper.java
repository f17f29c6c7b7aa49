/*
 * Wraps system calls for the app's account. It adds the account to the Android AccountManager with
 * login-account change broadcasts around the add, and looks it up by Constants.ACCOUNT_TYPE. It
 * also encodes a password through CloudCoder and starts the activation query service.
 * addActiveMeituAccount relies on getMeituAccount to refuse a second account of that type. It
 * holds ACCOUNT_LOCK, so concurrent callers in this process cannot both pass that check before
 * either adds.
 */
package com.renvozo.mobile.findmeitu.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvozo.mobile.findmeitu.account.utils.CloudCoder;
import com.renvozo.mobile.findmeitu.account.utils.Constants;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Contains some helper functions to interact with system
 */
public class SysHelper {

    private static final String TAG = "SysHelper";

    /**
     * Guards the check-then-add in addActiveMeituAccount; getMeituAccount itself does not take it.
     */
    private static final Object ACCOUNT_LOCK = new Object();

    public static void addActiveMeituAccount(Context context, Account account, String pwd, Bundle extras) {
        synchronized (ACCOUNT_LOCK) {
            // Any existing account of ACCOUNT_TYPE, not only one equal to the given account, stops
            // the add. In that case the method only logs a warning and sends no broadcast.
            final Account currentMeitu = getMeituAccount(context);
            if (currentMeitu != null) {
                Log.w(TAG, "Meitu account already exists. current: " + currentMeitu);
            } else {
                // Login-accounts change broadcasts around the add; update type 2 means "added"
                Intent intent = new Intent("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
                // This key holds the same value as Constants.EXTRA_ACCOUNT but is written as a
                // literal.
                intent.putExtra("extra_account", account);
                intent.putExtra("extra_update_type", 2);
                // Sent before addAccountExplicitly, so receivers get it even when the add then
                // fails and no post-change broadcast follows.
                context.sendBroadcast(intent);

                // The post-change broadcast below is sent only when the account was added.
                if (AccountManager.get(context).addAccountExplicitly(account, pwd, extras)) {
                    intent = new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
                    intent.putExtra("extra_account", account);
                    intent.putExtra("extra_update_type", 2);
                    context.sendBroadcast(intent);
                    Log.i(TAG, "add Meitu account: " + account);
                }
            }
        }
    }

    public static Account getMeituAccount(Context context) {
        // Takes the first entry in the order AccountManager returns, or null when none exists.
        // Accounts of ACCOUNT_TYPE_UNACTIVATED are not matched.
        Account[] accounts = AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * @param password the password to be encoded.
     */
    public static String encodePwd(String stp, String password) {
        // Stays null if CloudCoder throws any of the three caught exceptions, so callers must
        // handle a null result. Unchecked exceptions still propagate.
        String encodedPassword = null;
        try {
            encodedPassword = CloudCoder.encodeToBase64(stp, password);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "error when encode password", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "error when encode password", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "error when encode password", e);
        }
        return encodedPassword;
    }

    public static void startRollRegStatus(Context context) {
        // setPackage restricts the intent to this app's own package. EXTRA_RESET_COUNT set to true
        // is the only extra.
        Intent intent = new Intent(Constants.ACTION_QUERY_ACTIVATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Constants.EXTRA_RESET_COUNT, true);
        context.startService(intent);
    }

}
