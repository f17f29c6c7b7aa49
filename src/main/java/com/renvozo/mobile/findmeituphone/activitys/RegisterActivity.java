/*
 * Runs the registration screen for a mobile-number account. The user types a phone number,
 * requests an SMS verification code, enters and confirms a password, then submits. Text watchers
 * enable the code and finish buttons only when the inputs allow it, and a second password watcher
 * drives a three-bar strength hint. Network work runs in AsyncTasks in a fixed chain:
 * GetCaptchaTask posts the code request and starts the resend countdown, RegisterTask creates the
 * account, and on success it starts LoginTask, which signs in with the same number and password
 * and stores the returned tokens before a success dialog opens MyAccountActivity.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.account.utils.SimpleRequest;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.TimeCounterUtil;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Ties the form fields, client-side validation and the three background tasks together. Inputs are
 * disabled while a click is handled or a request runs. The OK button of an error dialog turns them
 * back on, and so does onResume.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    // please input account
    private EditText mAccount;
    /**
     * Must equal mPassword character for character before onClick will submit; a mismatch clears
     * this field.
     */
    private EditText mConfirmPassword;
    private EditText mPassword;

    private Button mFinish;

    /**
     * mStrength shows the level name and mStrengthHint the advice text, both recoloured by
     * EditChangedListener.updatePassHint.
     */
    private TextView mStrength;
    private TextView mStrengthHint;
    /**
     * Container for the whole strength hint; hidden at level 0 and shown for levels 1 to 3.
     */
    private RelativeLayout mPassHint;
    private View mDivider;
    /**
     * Three segments filled from left to right: one for level 1, two for level 2, all three for
     * level 3.
     */
    private View mStrengthBar1;
    private View mStrengthBar2;
    private View mStrengthBar3;
    /**
     * Shared by GetCaptchaTask and RegisterTask. Each onPreExecute replaces it, so it always
     * points at the most recently shown dialog, which onPostExecute and onDestroy dismiss.
     */
    private ProgressDialog mLoadProress;

    /**
     * Runs the countdown on mAcquireAuthCode; it is started only after a code request succeeds.
     */
    private TimeCounterUtil<Button> mTimeCounter;
    private static final String LOG_TAG = "RegisterActivity--->";

    private FindMeituFlagUtils mFindMeituFlagUtils;

    /**
     * Inclusive lower bound: a 6-character password passes and a 5-character one is rejected. The
     * finish button also stays disabled below this length.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Inclusive upper bound, checked only in onClick: 16 characters pass and 17 show the length
     * error dialog.
     */
    private static final int MAX_PASSWORD_LENGTH = 16;

    /**
     * Kept so getCaptcha and submitRegister can refuse to start a second parallel request, and so
     * onDestroy can cancel a running one.
     */
    private AsyncTask<String, Void, CommonResult> mRegisterTask;

    private AsyncTask<String, Void, CommonResult> mCaptchaCodeTask;

    private Button mAcquireAuthCode;

    private EditText mAuthCode;

    private String mServiceId = "passport";

    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Created before init because LoginTask later reads the client id from it and writes the
        // login results into it.
        mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
        init();
    }

    /**
     * Binds views and listeners. The account watcher reads mAcquireAuthCode, mPassword and
     * mFinish, which are assigned further down; this works because the watcher fires only on later
     * edits, after init has returned.
     */
    private void init() {
        setActionBarLayout(R.layout.custom_actionbar_no_menu);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitle.setText(R.string.account_register);// 注册

        mAccount = (EditText)findViewById(R.id.meitu_login_account);
        // Recomputes both button states on every edit of the number, using the same rules as
        // setViewsEnabled(true).
        mAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is usable only while the text passes Utils.isMobileNO, so a
                // partly typed number keeps it disabled.
                if (Utils.isMobileNO(mAccount.getText().toString())) {
                    mAcquireAuthCode.setEnabled(true);
                } else {
                    mAcquireAuthCode.setEnabled(false);
                }

                // Finish needs a non-empty account and at least MIN_PASSWORD_LENGTH password
                // characters. For example, password "abcde" (5) keeps it off and "abcdef" (6)
                // turns it on. The confirm and code fields are left to onClick's checks.
                if (mPassword.getText().length() < MIN_PASSWORD_LENGTH
                        || TextUtils.isEmpty(mAccount.getText())) {
                    mFinish.setEnabled(false);
                } else {
                    mFinish.setEnabled(true);
                }
            }
        });

        mConfirmPassword = (EditText)findViewById(R.id.meitu_login_confirm_password);

        mPassword = (EditText)findViewById(R.id.meitu_login_password);

        // This watcher only updates the strength hint; the anonymous watcher added below handles
        // the finish button, so mPassword has two listeners.
        mPassword.addTextChangedListener(new EditChangedListener());

        mAuthCode = (EditText)findViewById(R.id.meitu_auth_code);

        mAcquireAuthCode = (Button)findViewById(R.id.acquire_auth_code);
        mAcquireAuthCode.setOnClickListener(this);
        // Uses the utility's default duration and tick interval and binds the countdown to the
        // code button, so its state during the countdown is managed by TimeCounterUtil.
        mTimeCounter = new TimeCounterUtil<Button>(TimeCounterUtil.DEFAULT_COUNTDOWN_TIME, TimeCounterUtil.DEFAULT_TIME_INTERVAL, mAcquireAuthCode,
                this);

        mFinish = (Button)findViewById(R.id.finish);
        mFinish.setOnClickListener(this);

        // Mirrors the finish rule from the account watcher so that edits to either field
        // re-evaluate it.
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPassword != null) {
                    if (mPassword.getText().length() < MIN_PASSWORD_LENGTH
                            || TextUtils.isEmpty(mAccount.getText())) {
                        mFinish.setEnabled(false);
                    } else {
                        mFinish.setEnabled(true);
                    }
                }
            }
        });

        mPassHint = (RelativeLayout)findViewById(R.id.strength);
        // Starts hidden, so nothing shows until a typed password reaches strength level 1.
        mPassHint.setVisibility(View.GONE);
        mStrength = (TextView)findViewById(R.id.level);
        mStrengthHint = (TextView)findViewById(R.id.tips);
        mDivider = findViewById(R.id.div_pass);
        mStrengthBar1 = findViewById(R.id.bar1);
        mStrengthBar2 = findViewById(R.id.bar2);
        mStrengthBar3 = findViewById(R.id.bar3);
    }

    /**
     * Cancels both tasks with interruption. AsyncTask then delivers onCancelled instead of
     * onPostExecute, so no dialog is built for a destroyed activity. The progress dialog is
     * dismissed so its window does not outlive the activity.
     */
    public void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }
        if (mCaptchaCodeTask != null) {
            mCaptchaCodeTask.cancel(true);
            mCaptchaCodeTask = null;
        }
        if (mLoadProress != null) {
            mLoadProress.dismiss();
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }

    /**
     * Handles the back, get-code and finish buttons.
     */
    @Override
    public void onClick(View v) {
        // Inputs are disabled before any check. Every early return below shows an error dialog
        // whose OK button calls setViewsEnabled(true), and that is how the form comes back.
        setViewsEnabled(false);
        // Back closes this screen and reopens LoginActivity with the app's flag; the code then
        // goes on to the network check below.
        if (v.getId() == R.id.back) {
            finish();
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Constant.FLAG_FINDMEITU);
            startActivity(intent);
        }
        // Applies to every click, so without a connection neither a code request nor a submit is
        // started.
        if (!Utils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
            return;
        }
        switch (v.getId()) {
            case R.id.acquire_auth_code:
                getCaptcha();
                break;
            // Checks run in a fixed order: empty account, password, confirmation and code; then
            // the number format; then both lengths; then equality. Only the first failure is
            // reported, and focus goes to the field at fault.
            case R.id.finish:

                if (mAccount.getText().length() == 0) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.please_input_account));
                    mAccount.requestFocus();
                    return;
                }
                if (mPassword.getText().toString().length() == 0) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.please_input_password));
                    mPassword.requestFocus();
                    return;
                }

                if (mConfirmPassword.getText().toString().length() == 0) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.please_input_confirm_password));
                    mConfirmPassword.requestFocus();
                    return;
                }

                if (mAuthCode.getText().length() == 0) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.input_auth));
                    mAuthCode.requestFocus();
                    return;
                }

                if (!Utils.isMobileNO(mAccount.getText().toString())) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.account_is_not_phone_num));
                    mAccount.requestFocus();
                    return;
                }

                // Length must lie in 6..16. For example "abc12" (5) and a 17-character string both
                // show error_length_of_password.
                if (mPassword.getText().toString().length() < MIN_PASSWORD_LENGTH
                        || mPassword.getText().toString().length() > MAX_PASSWORD_LENGTH) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.error_length_of_password));
                    mPassword.requestFocus();
                    return;
                }

                if (mConfirmPassword.getText().toString().length() < MIN_PASSWORD_LENGTH
                        || mConfirmPassword.getText().toString().length() > MAX_PASSWORD_LENGTH) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.error_length_of_password));
                    mConfirmPassword.requestFocus();
                    return;
                }

                // On mismatch only the confirmation is cleared, so the user retypes that field and
                // keeps the first password.
                if (!mPassword.getText().toString()
                        .equals(mConfirmPassword.getText().toString())) {
                    showErrorDialog(getString(R.string.dialog_tips),
                            getString(R.string.two_password_not_match));
                    mConfirmPassword.setText("");
                    mConfirmPassword.requestFocus();
                    return;
                }
                
                // Registration is submitted only when Utils.isMeituPhone reports true for this
                // application.
                if (Utils.isMeituPhone(getApplication())) {
                    submitRegister();   
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a verification-code request for the current number. An empty number does nothing.
     */
    private void getCaptcha() {
        final String phoneNum = mAccount.getText().toString();
        if (!TextUtils.isEmpty(phoneNum)) {
            // Allows one request at a time: a new task starts only when none exists or the
            // previous one has FINISHED. A tap while one is PENDING or RUNNING is ignored.
            if (null == mCaptchaCodeTask || AsyncTask.Status.FINISHED == mCaptchaCodeTask.getStatus()) {
                mCaptchaCodeTask = new GetCaptchaTask(phoneNum).execute();
            }
        }
    }

    /**
     * Posts the send-code request for one phone number and reports the outcome in a dialog.
     */
    private class GetCaptchaTask extends
            AsyncTask<String, Void, CommonResult> {

        private String phone;

        private GetCaptchaTask(String phone) {
            this.phone = phone;
        }

        /**
         * The params argument is unused; the phone number comes from the constructor. The form
         * carries the number, the register purpose, the device IMEI, a version and a client id.
         */
        @Override
        protected CommonResult doInBackground(String... params) {

            // synchronization request
            Map<String, String> keypare = new HashMap<String, String>();
            keypare.put("phone", phone);
            keypare.put("type", "register");
            keypare.put("device_id", Utils.getIMEI(getApplication()));
            keypare.put("version", "1.0");
            keypare.put("client_id", "YOUR_CLIENT_ID");
            CommonResult result = new CommonResult();
            SimpleRequest.StringContent loginContent = null;
            try {
                // Connectivity is checked again on the worker thread because it can change between
                // the click and the task running.
                if (Utils.isNetworkConnected(RegisterActivity.this)) {
                    loginContent = SimpleRequest.postAsString(
                            "https://api.example/users/send_verify_code_to_phone.json",
                            keypare, null, true);
                } else {
                    result.setError(true);
                    result.setErrorCode(getString(R.string.error_network));
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.setErrorCode(getString(R.string.socket_time_out));
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                result.setErrorCode(getString(R.string.unknow_host_error));
            } catch (Exception e2) {
                result.setErrorCode(e2.getMessage());
                Log.e(LOG_TAG + "loginContent e is " + e2);
            }

            // Any non-null response counts as success; the response body itself is not inspected.
            if (loginContent != null) {
                result.setError(false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            // Dismisses only while the activity is live, because dismissing a dialog of a
            // finishing activity can fail.
            if (!isFinishing() && mLoadProress != null) {
                mLoadProress.dismiss();
            }

            // On success the countdown starts, so the button cannot request another code until
            // TimeCounterUtil releases it.
            if (!result.isError()) {
                showErrorDialog(getString(R.string.dialog_tips),
                        getString(R.string.auth_code_sent));
                mTimeCounter.start();
            } else {
                showErrorDialog(getString(R.string.dialog_tips),
                        result.getErrorCode());
            }
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, which
         * blocks further input until the request ends.
         */
        @Override
        protected void onPreExecute() {
            mLoadProress = new ProgressDialog(RegisterActivity.this);
            mLoadProress.setCancelable(false);
            // 获取验证码
            mLoadProress.setMessage(getString(R.string.authcode_getting));
            mLoadProress.show();
        }
    }

    /**
     * Reads the form again and starts registration only if all four fields are non-empty and the
     * passwords match, repeating onClick's checks as a guard.
     */
    private void submitRegister() {
        final String phone = mAccount.getText().toString();
        final String password = mPassword.getText().toString();
        final String passwordConfirm = mConfirmPassword.getText().toString();

        final String verify_code = mAuthCode.getText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(verify_code)
                && !TextUtils.isEmpty(passwordConfirm)
                && password.equals(passwordConfirm)) {
            // Same single-task rule as getCaptcha: a submit while a registration is pending or
            // running is dropped.
            if (null == mRegisterTask
                    || AsyncTask.Status.FINISHED == mRegisterTask.getStatus()) {
                mRegisterTask = new RegisterTask(phone, password, verify_code)
                        .execute();
            }

        }
    }

    /**
     * Creates the account from number, password and code, then hands off to LoginTask on success.
     */
    private class RegisterTask extends
            AsyncTask<String, Void, CommonResult> {

        private String phone;
        private String passwd;
        private String captcha;

        private RegisterTask(String phone, String passwd, String captcha) {
            this.phone = phone;
            this.passwd = passwd;
            this.captcha = captcha;
        }

        @Override
        protected CommonResult doInBackground(String... params) {

            AccountInfo accountInfo = null;
            CommonResult result = new CommonResult();
            try {
                // CloudHelper.getServiceTokenByRegister performs the registration call with the
                // device IMEI; a non-null AccountInfo marks success.
                if (Utils.isNetworkConnected(RegisterActivity.this)) {
                    accountInfo = CloudHelper.getServiceTokenByRegister(
                            phone, passwd, captcha,
                            Utils.getIMEI(getApplication()), getApplication());
                } else {
                    result.setError(true);
                    result.setErrorCode(getString(R.string.error_network));
                }
            } catch (Exception e) {
                result.setErrorCode(e.getMessage());
                e.printStackTrace();
            }
            if (accountInfo != null) {
                result.setError(false);
            }
            return result;
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            if (!isFinishing() && mLoadProress != null) {
                mLoadProress.dismiss();
            }
            // On failure the code field is cleared and focused, because a rejected registration
            // usually needs a new code. The other fields keep their values.
            if (result.isError()) {
                showErrorDialog(getString(R.string.dialog_tips),
                        result.getErrorCode());
                mAuthCode.setText("");
                mAuthCode.requestFocus();
            } else {
                // Logs straight in with the same credentials under service id "passport", so the
                // user is not sent back to the login screen. No progress dialog is shown for this
                // step, since the one above was already dismissed.
                LoginTask task = new LoginTask(phone, passwd, "passport");
                task.execute();
            }
            
        }

        /**
         * Shows the non-cancelable progress dialog and disables all inputs until the result
         * arrives.
         */
        protected void onPreExecute() {
            mLoadProress = new ProgressDialog(RegisterActivity.this);
            mLoadProress.setCancelable(false);
            // 正在注册
            mLoadProress.setMessage(getString(R.string.register_submitting));
            mLoadProress.show();
            setViewsEnabled(false);
        }
    }

    /**
     * Signs in with the new credentials and stores the session, choosing where to store it by
     * device type.
     */
    private class LoginTask extends AsyncTask<String, Void, AccountInfo> {

        private String username;
        private String password;
        private String serviceId;

        private LoginTask(String username, String password, String serviceId) {
            this.username = username;
            this.password = password;
            this.serviceId = serviceId;
        }

        @Override
        protected AccountInfo doInBackground(String... params) {

            String username = this.username;
            String password = this.password;
            try {

                AccountInfo accountInfo = null;
                if (Utils.isNetworkConnected(RegisterActivity.this)) {
                    // Besides the credentials, the call sends the service id, the IMEI, the
                    // application and the client id kept by mFindMeituFlagUtils.
                    accountInfo = CloudHelper
                            .getServiceTokenByPasswordForFindPhone(
                                    username,
                                    password,
                                    serviceId,
                                    Utils.getIMEI(getApplication()),
                                    getApplication(), mFindMeituFlagUtils.getClientId());
                } else {
                    // doInBackground runs on a worker thread, so the dialog is posted to the UI
                    // thread with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
                        }
                    });
                }
                // A task cancelled while the call ran gives null, so onPostExecute stores nothing.
                if (accountInfo != null && !isCancelled()) {
                    return accountInfo;
                }
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(getString(R.string.dialog_tips), e.getMessage());
                    }
                });
            }
            return null;
        }

        /**
         * A non-null result stores the session and shows the success dialog; null only re-enables
         * the form, because any message was already posted from doInBackground.
         */
        protected void onPostExecute(AccountInfo accountInfo) {
            if (accountInfo != null) {
                // On a Meitu phone the user name, uid, passwords, token and find-phone flags go
                // into FindMeituFlagUtils.
                if (Utils.isMeituPhone(getApplication())) {
                    final String uid = accountInfo.getUID();
                    final String authToken = accountInfo.getPassToken();
                    final String password = this.password;
                    mFindMeituFlagUtils.setUserName(username);
                    mFindMeituFlagUtils.setUid(uid);
                    mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(accountInfo.getIfFindOpen());
                    mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(accountInfo.getIfDeviceOpenFind());
                    // The same entered password is saved both as the lock password and as the
                    // account password.
                    mFindMeituFlagUtils.setLockPassword(this.password);
                    mFindMeituFlagUtils.setPassword(this.password);
                    mFindMeituFlagUtils.setAuthtoken(authToken);
                    // Both the guard state and the shutdown-auth state copy the flag for whether
                    // find-phone is open on this device.
                    mFindMeituFlagUtils.setGuardState(accountInfo.getIfDeviceOpenFind());
                    mFindMeituFlagUtils.setShutdownAuthState(accountInfo.getIfDeviceOpenFind());
                } else {
                    Log.d(LOG_TAG + "accountInfo.getUserName() is " + accountInfo.getUserName());
                    AccountUtils.saveLoginTokenNotMeitu(getApplication(), accountInfo.getPassToken());
                    AccountUtils.saveLoginUserNameNotMeitu(getApplication(), accountInfo.getUserName());
                    AccountUtils.saveUIDNotMeitu(getApplication(), accountInfo.getUID());
                }
                showResetPasswordOKDialog();
            } else {
                setViewsEnabled(true);
            }
        }

        protected void onPreExecute() {
        }
    }

    /**
     * Restores the inputs and recomputes both button states from the current text, for example
     * after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setViewsEnabled(true);
    }

    /**
     * The hardware back key also returns to LoginActivity. The event is still passed to super,
     * which then handles a screen that is already finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Constant.FLAG_FINDMEITU);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enabling does not turn both buttons on blindly; their state comes from the current input.
     * Disabling turns every control off.
     */
    private void setViewsEnabled(boolean enabled) {
        if (enabled == true) {
            // Example: enabled is true and the number fails isMobileNO, so the else branch sets
            // !enabled, which is false, and the code button stays off.
            if (Utils.isMobileNO(mAccount.getText().toString())) {
                mAcquireAuthCode.setEnabled(enabled);
            } else {
                mAcquireAuthCode.setEnabled(!enabled);
            }
            // Same finish rule as the text watchers: password of at least 6 characters and a
            // non-empty account.
            if (mPassword.getText().length() < MIN_PASSWORD_LENGTH
                    || TextUtils.isEmpty(mAccount.getText())) {
                mFinish.setEnabled(false);
            } else {
                mFinish.setEnabled(true);
            }
        } else {
            mAcquireAuthCode.setEnabled(enabled);
            mFinish.setEnabled(enabled);
        }

        // The four text fields follow the flag directly, with no extra rule.
        mAccount.setEnabled(enabled);
        mPassword.setEnabled(enabled);
        mConfirmPassword.setEnabled(enabled);
        mAuthCode.setEnabled(enabled);
    }

    /**
     * Shows a non-cancelable message dialog. OK is the only way out and always calls
     * setViewsEnabled(true), so each error path leaves the form usable again.
     */
    private void showErrorDialog(String title, String message) {
        final MeituAlertDialog dialog = new MeituAlertDialog(
                RegisterActivity.this)  ;
        dialog.setCancelable(false);
        dialog.setDialogTitle(title);
        dialog.addTextView(message, true);
        dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setViewsEnabled(true);
            }
        });

        // Showing a dialog on a finishing activity can fail with a bad window token, so it is
        // skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the register_ok message after login data is stored. OK closes this screen and opens
     * MyAccountActivity, so back navigation does not return to the form.
     */
    private void showResetPasswordOKDialog() {
        final MeituAlertDialog dialog = new MeituAlertDialog(
                RegisterActivity.this)  ;
        dialog.setCancelable(false);
        dialog.setDialogTitle(getString(R.string.dialog_tips));
        dialog.addTextView(getString(R.string.register_ok), true);
        dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Turns the password text into a strength level from 0 to 3 and updates the hint views.
     */
    class EditChangedListener implements TextWatcher {

        public EditChangedListener() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * Runs on every change. Below the minimum length the level is 0. Otherwise it gains one
         * point each for punctuation, a digit and a letter.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Examples: "abc12" (5 chars) gives 0 and hides the hint; "abcdef" gives 1 (weak);
            // "abc123" gives 2 (normal); "abc12!" gives 3 (strong).
            int level = 0;
            if (s != null) {
                if (s.length() < MIN_PASSWORD_LENGTH) {
                    level = 0;
                } else {
                    if (isContainsPunct(s)) {
                        level++;
                    }
                    if (isContainsDigit(s)) {
                        level++;
                    }
                    if (isContainsChar(s)) {
                        level++;
                    }
                }
            }
            updatePassHint(level);
        }

        public void afterTextChanged(Editable arg0) {
        }

        /**
         * Each level sets the texts, their colours, the divider, the three bars and the container
         * background, then shows the container. Any other value hides it.
         */
        public void updatePassHint(int level) {
            if (level == 1) {
                mStrength.setText(R.string.password_strength_weak);
                mStrength.setTextColor(getResources().getColor(
                        R.color.login_strength_weak_font));
                mStrengthHint.setText(R.string.password_strength_weak_tips);
                mStrengthHint.setTextColor(getResources().getColor(
                        R.color.login_strength_weak_tips));
                // setBackground exists only from API 16 (JELLY_BEAN), so older versions use the
                // deprecated setBackgroundDrawable. This pattern repeats for every view below.
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_weak_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_weak_divider)));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_weak_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_weak_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_weak_empty));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_weak_empty));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_weak_empty));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_weak_empty));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_weak_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_weak_bg)));
                }
                mPassHint.setVisibility(View.VISIBLE);
            } else if (level == 2) {
                // Level 2 fills the first two bars and uses the normal colours.
                mStrength.setText(R.string.password_strength_normal);
                mStrength.setTextColor(getResources().getColor(
                        R.color.login_strength_normal_font));
                mStrengthHint.setText(R.string.password_strength_normal_tips);
                mStrengthHint.setTextColor(getResources().getColor(
                        R.color.login_strength_normal_tips));
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_normal_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_normal_divider)));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_empty));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_empty));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_normal_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_normal_bg)));
                }
                mPassHint.setVisibility(View.VISIBLE);
            } else if (level == 3) {
                // Level 3 fills all three bars and shows the strong text, but it reuses the normal
                // colour resources.
                mStrength.setText(R.string.password_strength_strong);
                mStrength.setTextColor(getResources().getColor(
                        R.color.login_strength_normal_font));
                mStrengthHint.setText(R.string.password_strength_strong_tips);
                mStrengthHint.setTextColor(getResources().getColor(
                        R.color.login_strength_normal_tips));
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_normal_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_normal_divider)));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(
                            R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.pass_bar_normal_full));
                }
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint.setBackground(new ColorDrawable(getResources()
                            .getColor(R.color.login_strength_normal_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(
                            getResources().getColor(
                                    R.color.login_strength_normal_bg)));
                }
                mPassHint.setVisibility(View.VISIBLE);
            } else {
                // Level 0, and any value outside 1..3, hides the whole hint.
                mPassHint.setVisibility(View.GONE);
            }
        }

        /**
         * Scans until the first punctuation character. If the loop stopped early, pivot is below
         * the length and a match was found. Null or empty input gives false.
         */
        public boolean isContainsPunct(CharSequence s) {
            if (s != null) {
                int pivot;
                for (pivot = 0; pivot < s.length(); pivot++) {
                    if (isPunct(s.charAt(pivot))) {
                        break;
                    }
                }
                if (pivot < s.length()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Matches only the ASCII punctuation characters in the literal; spaces, letters, digits
         * and non-ASCII symbols do not count.
         */
        public boolean isPunct(char c) {
            String punct = "!\"#$%&\'()*+,-./:;<=>?@[\\]^_`{|}~";
            return punct.indexOf(c) != -1;
        }

        /**
         * Character.isDigit also accepts non-ASCII Unicode digits. There is no null check;
         * onTextChanged calls it only with non-null text.
         */
        public boolean isContainsDigit(CharSequence s) {
            for (int i = 0; i < s.length(); i++) {
                if (Character.isDigit(s.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Character.isLetter accepts letters of any script, so a non-Latin letter also earns the
         * point.
         */
        public boolean isContainsChar(CharSequence s) {
            for (int i = 0; i < s.length(); i++) {
                if (Character.isLetter(s.charAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
