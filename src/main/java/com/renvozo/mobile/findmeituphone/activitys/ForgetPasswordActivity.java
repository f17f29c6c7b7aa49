/*
 * Drives a password reset by phone number: the user requests an SMS verification code, types a new
 * password twice along with that code, and submits. Clicks go through onClick, which disables the
 * inputs, checks connectivity, and then either starts GetCaptchaTask or validates the form and
 * starts ResetPasswordTask. Each task creates the shared mLoadProress dialog before it runs and
 * dismisses it afterwards. A successful reset chains straight into LoginTask with the same phone
 * and password, and its account data is saved locally before a confirmation dialog opens
 * MyAccountActivity. Inputs stay disabled until a dialog's OK button or a task callback calls
 * setViewsEnabled(true).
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.account.MetaLoginData;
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
 * The screen is its own click listener, so the back, auth-code and finish buttons, and the OK
 * buttons of its dialogs, all dispatch through onClick by view id.
 */
public class ForgetPasswordActivity extends BaseActivity implements OnClickListener {

    private static final String LOG_TAG = "ForgetPasswordActivity--->";

    /**
     * Both bounds are inclusive: a submitted password must be 6 to 16 characters long. The lower
     * bound alone also gates the finish button and the strength meter.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;

    /**
     * Created in init around mAcquireAuthCode, and started only after a verification code has been
     * reported as sent.
     */
    private TimeCounterUtil<Button> mTimeCounter;
    private Button mAcquireAuthCode, mFinish;
    private EditText mAccount, mNewPassword, mAuthCode, mConfirmPassword;
    /**
     * Shared by all three tasks. Each onPreExecute replaces it with a new dialog and each
     * onPostExecute dismisses whichever one is current, so only one task at a time should be
     * showing it.
     */
    private ProgressDialog mLoadProress;
    /**
     * Passed to LoginTask as the service id once the password reset succeeds.
     */
    private String mServiceId = "passport";

    /**
     * Kept so that getCaptcha and subResetPassword can refuse to start a second copy while one is
     * running, and so that onDestroy can cancel them.
     */
    private AsyncTask<String, Void, CommonResult> mResetPasswordTask;
    private AsyncTask<String, Void, CommonResult> mCaptchaCodeTask;

    private FindMeituFlagUtils mFindMeituFlagUtils;

    private TextView mStrength;
    private TextView mStrengthHint;
    private View mDivider;
    private View mStrengthBar1;
    private View mStrengthBar2;
    private View mStrengthBar3;
    private RelativeLayout mPassHint;

    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        // Built before init because LoginTask reads its client id and writes the logged-in account
        // into it.
        mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
        init();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the forget_password
     * layout. The watchers it installs reference mAcquireAuthCode and mFinish, which are assigned
     * later in this method. That works because the watchers only fire on later edits.
     */
    private void init() {
        setActionBarLayout(R.layout.custom_actionbar_no_menu);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitle.setText(R.string.set_new_password);

        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle. The "phone" value prefills the account field.
        final String phone = getIntent().getExtras().getString("phone");

        mAccount = (EditText)findViewById(R.id.meitu_login_account);
        mAccount.setText(phone);
        // Added after setText(phone), so prefilling the number does not trigger this watcher. The
        // initial button state is set separately below.
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit: the code button is usable only while the field holds
                // a number that Utils.isMobileNO accepts.
                if (Utils.isMobileNO(mAccount.getText().toString())) {
                    mAcquireAuthCode.setEnabled(true);
                } else {
                    mAcquireAuthCode.setEnabled(false);
                }
                // Finish becomes clickable once the new password has at least 6 characters and the
                // account is non-empty. The full validation still happens in onClick.
                if (mNewPassword.getText().length() >= MIN_PASSWORD_LENGTH
                        && !TextUtils.isEmpty(mAccount.getText())) {
                    mFinish.setEnabled(true);
                } else {
                    mFinish.setEnabled(false);
                }
            }
        });

        mConfirmPassword= (EditText)findViewById(R.id.meitu_confirm_password);

        mNewPassword = (EditText)findViewById(R.id.meitu_login_new_password);
        // The first of two watchers on this field. This one redraws the strength meter on each
        // keystroke, and the one added below toggles the finish button.
        mNewPassword.addTextChangedListener(new EditChangedListener());

        mAuthCode = (EditText)findViewById(R.id.meitu_auth_code);

        mAcquireAuthCode = (Button)findViewById(R.id.acquire_auth_code);
        mAcquireAuthCode.setOnClickListener(this);
        // Uses the default countdown length and interval; the button it drives is the auth-code
        // button.
        mTimeCounter = new TimeCounterUtil<Button>(TimeCounterUtil.DEFAULT_COUNTDOWN_TIME, TimeCounterUtil.DEFAULT_TIME_INTERVAL, this.mAcquireAuthCode, this);

        // 如果输入框已经是正确的手机号码，则允许获取验证码
        if (Utils.isMobileNO(phone)) {
            // Needed because the account watcher was registered after the field was prefilled, so
            // it never saw the initial value.
            mAcquireAuthCode.setEnabled(true);
        }

        mFinish = (Button)findViewById(R.id.finish);
        mFinish.setOnClickListener(this);

        // Mirrors the account watcher's finish-button rule so that editing either field keeps the
        // button in step. For example, "abc12" (5 characters) disables it and "abc123" enables it,
        // provided the account is not empty.
        mNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mNewPassword != null) {
                    if (mNewPassword.getText().length() >= MIN_PASSWORD_LENGTH
                            && !TextUtils.isEmpty(mAccount.getText())) {
                        mFinish.setEnabled(true);
                    } else {
                        mFinish.setEnabled(false);
                    }
                }
            }
        });

        // 密码强度视图
        mPassHint = (RelativeLayout)findViewById(R.id.strength);
        // The meter stays hidden until EditChangedListener reports a strength of 1 to 3.
        mPassHint.setVisibility(View.GONE);// 默认隐藏密码强度提醒视图
        mStrength = (TextView)findViewById(R.id.level);
        mStrengthHint = (TextView)findViewById(R.id.tips);
        mDivider = findViewById(R.id.div_pass);// 分割线
        mStrengthBar1 = findViewById(R.id.bar1);
        mStrengthBar2 = findViewById(R.id.bar2);
        mStrengthBar3 = findViewById(R.id.bar3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes both button states from the current field contents, undoing a disable left
        // over from a click made before the screen was paused.
        setViewsEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt lets a running request stop, and clearing the fields drops the
        // references to the tasks.
        if (mResetPasswordTask != null) {
            mResetPasswordTask.cancel(true);
            mResetPasswordTask = null;
        }

        if (mCaptchaCodeTask != null) {
            mCaptchaCodeTask.cancel(true);
            mCaptchaCodeTask = null;
        }

        // Dismissed here so that a dialog left open by a running task is not still attached when
        // the activity is destroyed.
        if (mLoadProress != null) {
            mLoadProress.dismiss();
        }

        // Unregistered only when non-null, because unregistering a receiver that was never
        // registered throws.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click first locks all inputs and buttons. Each path below ends with a dialog whose
        // OK button, or with a task callback that, calls setViewsEnabled(true) again.
        setViewsEnabled(false);

        // Back returns to LoginActivity carrying the Constant.FLAG_FINDMEITU flag. The
        // connectivity check below still runs for this click.
        if (v.getId() == R.id.back) {
            finish();

            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Constant.FLAG_FINDMEITU);
            startActivity(intent);
        }

        // Without a network neither action is attempted. The error dialog's OK button re-enables
        // the inputs.
        if (!Utils.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));

        } else {
            // The finish case checks in a fixed order: all four fields non-empty, then the phone
            // format, then both lengths within 6 to 16, then equality. The first failure shows its
            // dialog and focuses the offending field.
            switch (v.getId()) {
                case R.id.acquire_auth_code:
                    // 获取验证码
                    getCaptcha();
                    break;

                case R.id.finish:
                    if (mAccount.getText().length() == 0) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.please_input_account));
                        mAccount.requestFocus();
                        break;
                    }

                    if (mNewPassword.getText().toString().length() == 0) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.please_input_new_password));
                        mNewPassword.requestFocus();
                        break;
                    }

                    if (mConfirmPassword.getText().toString().length() == 0) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.please_input_confirm_password));
                        mConfirmPassword.requestFocus();
                        break;
                    }

                    if (mAuthCode.getText().length() == 0) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.input_auth));
                        mAuthCode.requestFocus();
                        break;
                    }

                    // Format is checked after the empty checks, so an empty account reports
                    // "please input" rather than "not a phone number".
                    if (!Utils.isMobileNO(mAccount.getText().toString())) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.account_is_not_phone_num));
                        mAccount.requestFocus();
                        break;
                    }

                    // Example: "abc12" (length 5) and a 17-character password both fail here,
                    // while "abc123" passes.
                    if (mNewPassword.getText().toString().length() < MIN_PASSWORD_LENGTH
                            || mNewPassword.getText().toString().length() > MAX_PASSWORD_LENGTH) {
                        showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_length_of_password));
                        mNewPassword.requestFocus();
                        break;
                    }

                    if (mConfirmPassword.getText().toString().length() < MIN_PASSWORD_LENGTH
                            || mConfirmPassword.getText().toString().length() > MAX_PASSWORD_LENGTH) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.error_length_of_password));
                        mConfirmPassword.requestFocus();
                        break;
                    }

                    // Runs only after both lengths are valid, so a mismatch such as "abc12345"
                    // against "abc1234" means retyping only the confirmation, which is cleared
                    // below.
                    if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                        showErrorDialog(getString(R.string.dialog_tips),
                                getString(R.string.two_password_not_match));
                        mConfirmPassword.setText("");
                        mConfirmPassword.requestFocus();
                        break;
                    }

                    // 提交重置请求
                    subResetPassword();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An empty account field starts nothing. A task that is still pending or running is never
     * duplicated, and a new one starts only when none exists or the previous one has FINISHED.
     */
    private void getCaptcha() {
        String phoneNum = mAccount.getText().toString();

        if (!TextUtils.isEmpty(phoneNum)) {
            if (mCaptchaCodeTask == null
                    || AsyncTask.Status.FINISHED == mCaptchaCodeTask.getStatus()) {
                mCaptchaCodeTask = new GetCaptchaTask(phoneNum).execute();
            }
        }
    }

    /**
     * Repeats the non-empty and equality checks from onClick as a guard, and also blocks a second
     * reset while one is pending or running.
     */
    private void subResetPassword() {
        String phoneNum = mAccount.getText().toString();
        String pwd = mNewPassword.getText().toString();
        String pwdComfirm = mConfirmPassword.getText().toString();
        String captchaCode = mAuthCode.getText().toString();

        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(captchaCode)
                && !TextUtils.isEmpty(pwdComfirm) && pwd.equals(pwdComfirm)
                && (mResetPasswordTask == null || AsyncTask.Status.FINISHED == mResetPasswordTask.getStatus())) {
            mResetPasswordTask = new ResetPasswordTask(phoneNum, pwd, captchaCode).execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key behaves like the back button in the action bar: it finishes this
        // screen and opens LoginActivity with Constant.FLAG_FINDMEITU.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Constant.FLAG_FINDMEITU);
            startActivity(intent);
        }

        // The key is still passed to the superclass, so the default back handling also runs after
        // LoginActivity has been started.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Locks or unlocks the four text fields together. Enabling never simply turns both buttons on:
     * each button's state is recomputed from the same rules as the text watchers.
     */
    private void setViewsEnabled(boolean enabled) {
        if (enabled) {
            // When enabled is true, !enabled is false, so the code button is disabled for a number
            // that is not valid.
            if (Utils.isMobileNO(mAccount.getText().toString())) {
                mAcquireAuthCode.setEnabled(enabled);
            } else {
                mAcquireAuthCode.setEnabled(!enabled);
            }

            if (mNewPassword.getText().length() >= MIN_PASSWORD_LENGTH
                    && !TextUtils.isEmpty(mAccount.getText())) {
                mFinish.setEnabled(true);
            } else {
                mFinish.setEnabled(false);
            }
        } else {
            // Disabling turns both buttons off regardless of what the fields contain.
            mAcquireAuthCode.setEnabled(false);
            mFinish.setEnabled(false);
        }

        mAccount.setEnabled(enabled);
        mNewPassword.setEnabled(enabled);
        mConfirmPassword.setEnabled(enabled);
        mAuthCode.setEnabled(enabled);
    }

    /**
     * Shows a non-cancelable dialog with a single OK button. Its OK button is the normal way the
     * inputs are unlocked after onClick has locked them.
     */
    private void showErrorDialog(String titleText, String contentText) {
        final MeituAlertDialog dialog = new MeituAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setDialogTitle(titleText);
        dialog.addTextView(contentText, true);

        dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setViewsEnabled(true);
            }
        });

        // A dialog is not shown once the activity is finishing, since it would have no live
        // window. In that case the inputs stay locked.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Non-cancelable, so the user can leave only through OK, which finishes this screen and opens
     * MyAccountActivity without passing any extras.
     */
    private void showResetPasswordOKDialog() {
        final MeituAlertDialog dialog = new MeituAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setDialogTitle(getString(R.string.dialog_tips));
        dialog.addTextView(getString(R.string.new_password_reset_ok), true);

        dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();

                Intent intent = new Intent();
                intent.setClass(ForgetPasswordActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Submits the phone, new password, verification code and device IMEI. A true result from
     * CloudHelper.resetPassword counts as success.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, CommonResult> {

        private String phone;
        private String captcha;
        private String passwd;

        /**
         * The argument order is (phone, passwd, captcha), while the field declarations list
         * captcha before passwd. Callers must pass the password second.
         */
        private ResetPasswordTask(String phone, String passwd, String captcha) {
            super();
            this.phone = phone;
            this.passwd = passwd;
            this.captcha = captcha;
        }

        @Override
        protected CommonResult doInBackground(String... params) {
            Log.d(LOG_TAG + "ResetPasswordTask() doInBackground :: phone = " + phone);

            CommonResult commonResult = new CommonResult();

            try {
                // Connectivity is checked again on the worker thread, because it may have dropped
                // since onClick checked it. When offline the request is skipped and error_network
                // becomes the message.
                if (Utils.isNetworkConnected(getApplication())) {
                    boolean success = CloudHelper.resetPassword(phone,
                            passwd,
                            captcha,
                            Utils.getIMEI(ForgetPasswordActivity.this.getApplication()),
                            ForgetPasswordActivity.this.getApplication());

                    // The success flag comes only from the boolean that resetPassword returns.
                    commonResult.setError(!success);
                } else {
                    commonResult.setError(true);
                    commonResult.setErrorCode(getString(R.string.error_network));
                }
            } catch (Exception e) {
                commonResult.setErrorCode(e.getMessage());
                e.printStackTrace();
            }

            Log.d(LOG_TAG + "ResetPasswordTask--->result is " + commonResult.getErrorCode());

            return commonResult;
        }

        /**
         * The dismiss is skipped while the activity is finishing, in which case onDestroy has
         * already dismissed the dialog.
         */
        @Override
        protected void onPostExecute(CommonResult result) {
            if (!isFinishing()) {
                if (mLoadProress != null) {
                    mLoadProress.dismiss();
                }
            }

            // On failure the inputs are unlocked, the error text is shown, and the verification
            // code is cleared so that a fresh code must be entered.
            if (result.isError()) {
                setViewsEnabled(true);
                showErrorDialog(getString(R.string.dialog_tips), result.getErrorCode());

                mAuthCode.setText("");
                mAuthCode.requestFocus();

            } else {
                // On success the user is logged in immediately with the same phone and new
                // password. This task's progress dialog has already been dismissed, and LoginTask
                // opens its own.
                LoginTask loginTask = new LoginTask(phone, passwd, mServiceId);
                loginTask.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            mLoadProress = new ProgressDialog(ForgetPasswordActivity.this);
            mLoadProress.setCancelable(false);
            mLoadProress.setMessage(getString(R.string.register_submitting));
            mLoadProress.show();
        }
    }

    /**
     * Asks the server to text a verification code for the "reset_password" purpose. Success means
     * only that a response body came back; its content is not inspected.
     */
    private class GetCaptchaTask extends AsyncTask<String, Void, CommonResult> {

        private String phone;

        private GetCaptchaTask(String phone) {
            super();
            this.phone = phone;
        }

        @Override
        protected CommonResult doInBackground(String... params) {
            Log.d(LOG_TAG + "GetCaptchaTask() doInBackground :: phone = " + phone);

            // The form fields sent with the request are the phone, the request type, the device
            // IMEI, a version and a client id.
            Map<String, String> keypare = new HashMap<String, String>();
            keypare.put("phone", phone);
            keypare.put("type", "reset_password");
            keypare.put("device_id", Utils.getIMEI(ForgetPasswordActivity.this.getApplication()));
            keypare.put("version", "1.0");
            keypare.put("client_id", "YOUR_CLIENT_ID");

            CommonResult result = new CommonResult();

            SimpleRequest.StringContent loginContent = null;

            try {
                // The last argument to postAsString is true. When offline, the method returns
                // early with the network error and never reaches the success check below.
                if (Utils.isNetworkConnected(getApplication())) {
                    loginContent = SimpleRequest.postAsString("http://api.cloud.example/users/send_verify_code_to_phone.json",
                            keypare, null, true);
                } else {
                    result.setError(true);
                    result.setErrorCode(getString(R.string.error_network));

                    return result;
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.setErrorCode(getString(R.string.socket_time_out));
            } catch (UnknownHostException e) {
                e.printStackTrace();
                result.setErrorCode(getString(R.string.unknow_host_error));
            } catch (Exception e) {
                result.setErrorCode(e.getMessage());
                Log.e(LOG_TAG + "loginContent e is " + e);
            }

            // A null body, whether from an exception or from a null response, leaves the error
            // flag untouched. Each catch stores its own message: socket timeout and unknown host
            // use fixed strings, and anything else uses the exception's message.
            if (loginContent != null) {
                result.setError(false);
            }

            return result;
        }

        /**
         * Both outcomes show a dialog whose OK button unlocks the inputs, so the screen never
         * stays locked after a captcha request.
         */
        @Override
        protected void onPostExecute(CommonResult result) {
            if (!isFinishing()) {
                if (mLoadProress != null) {
                    mLoadProress.dismiss();
                }
            }

            if (!result.isError()) {
                showErrorDialog(getString(R.string.dialog_tips),
                        getString(R.string.auth_code_sent));

                // The countdown starts only after a successful send, so failed attempts do not
                // start the countdown.
                mTimeCounter.start();

            } else {
                showErrorDialog(getString(R.string.dialog_tips), result.getErrorCode());
            }
        }

        @Override
        protected void onPreExecute() {
            mLoadProress = new ProgressDialog(ForgetPasswordActivity.this);
            mLoadProress.setCancelable(false);
            mLoadProress.setMessage(getString(R.string.authcode_getting));
            mLoadProress.show();
        }
    }

    /**
     * Exchanges the phone and password for account data through
     * CloudHelper.getServiceTokenByPasswordForFindPhone. A null LoginResult means "no attempt
     * made", and onPostExecute then simply unlocks the inputs.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginResult> {

        private String username;
        private String password;
        private String serviceId;

        private LoginTask(String username, String password, String serviceId) {
            super();
            this.username = username;
            this.password = password;
            this.serviceId = serviceId;
        }

        @Override
        protected LoginResult doInBackground(String... params) {
            // Stays null when offline or when mFindMeituFlagUtils is null, and both cases end in
            // onPostExecute's null branch.
            LoginResult result = null;
            String name = this.username;
            String pwd = this.password;

            try {
                Log.d(LOG_TAG + "doInBackground :: name = ");
                // When offline, the error dialog is posted to the UI thread, because dialogs
                // cannot be shown from this background thread.
                if (Utils.isNetworkConnected(getApplication())) {
                    if (mFindMeituFlagUtils != null) {
                        AccountInfo accountInfo = CloudHelper.getServiceTokenByPasswordForFindPhone(name, pwd, serviceId,
                                Utils.getIMEI(getApplication()),
                                getApplication(),
                                mFindMeituFlagUtils.getClientId());
                        result = new LoginResult(accountInfo, null);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
                        }
                    });
                }

                if (result != null && !isCancelled()) {

                }
            } catch (Exception e) {
                // Any exception becomes a LoginResult with no account and the exception message as
                // its error. That message may be null.
                Log.e(LOG_TAG + e.getMessage());
                result = new LoginResult(null, e.getMessage());
            }

            return result;
        }

        /**
         * There are three outcomes. Account data present: it is saved and the success dialog is
         * shown. Error text present: the error dialog is shown. Neither: the inputs are unlocked
         * directly.
         */
        @Override
        protected void onPostExecute(LoginResult loginResult) {
            if (!isFinishing()) {
                if (mLoadProress != null) {
                    mLoadProress.dismiss();
                }
            }

            if (null != loginResult) {
                if (null != loginResult.accountInfo) {
                    AccountInfo accountInfo = loginResult.accountInfo;

                    // On devices where Utils.isMeituPhone is true, the user name, UID, token, both
                    // find-phone flags and the password are stored through mFindMeituFlagUtils.
                    // The device's find flag also sets the guard and shutdown-auth states. Other
                    // devices store only the token, user name and UID through AccountUtils.
                    if (Utils.isMeituPhone(getApplication())) {
                        // 保存用户信息在本地
                        String uid = accountInfo.getUID();
                        String authToken = accountInfo.getPassToken();
                        Log.d(LOG_TAG + "getIfFindOpen is " + accountInfo.getIfFindOpen());
                        Log.d(LOG_TAG + "getIfDeviceOpenFind is " + accountInfo.getIfDeviceOpenFind());
                        mFindMeituFlagUtils.setUserName(username);
                        mFindMeituFlagUtils.setUid(uid);
                        mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(accountInfo.getIfFindOpen());
                        mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(accountInfo.getIfDeviceOpenFind());
                        mFindMeituFlagUtils.setLockPassword(password);
                        mFindMeituFlagUtils.setPassword(password);
                        mFindMeituFlagUtils.setAuthtoken(authToken);
                        mFindMeituFlagUtils.setGuardState(accountInfo.getIfDeviceOpenFind());
                        mFindMeituFlagUtils.setShutdownAuthState(accountInfo.getIfDeviceOpenFind());
                    } else {
                        AccountUtils.saveLoginTokenNotMeitu(getApplication(), accountInfo.getPassToken());
                        AccountUtils.saveLoginUserNameNotMeitu(getApplication(), accountInfo.getUserName());
                        AccountUtils.saveUIDNotMeitu(getApplication(), accountInfo.getUID());
                    }

                    // The success dialog follows either save path, and its OK button moves on to
                    // MyAccountActivity.
                    showResetPasswordOKDialog();
                } else {
                    String error = loginResult.error;

                    // An exception with a null or empty message shows nothing and only re-enables
                    // the inputs.
                    if (!TextUtils.isEmpty(error)) {
                        showErrorDialog(getString(R.string.dialog_tips), error);
                    } else {
                        setViewsEnabled(true);
                    }
                }
            } else {
                setViewsEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            mLoadProress = new ProgressDialog(ForgetPasswordActivity.this);
            mLoadProress.setCancelable(false);
            mLoadProress.setMessage(getString(R.string.logining));
            mLoadProress.show();
        }
    }

    /**
     * Holds the outcome of LoginTask. The shown callers set either accountInfo (success) or error
     * (exception), never both. The longer constructor stores only its first two arguments.
     */
    private class LoginResult {
        final AccountInfo accountInfo;

        final String error;

        private LoginResult(AccountInfo accountInfo, String error, boolean needAuth, String sid, String captUrl,
                String cid, String pwd, MetaLoginData loginData, String passToken) {
            this.accountInfo = accountInfo;
            this.error = error;
        }

        private LoginResult(AccountInfo accountInfo, String error) {
            this.accountInfo = accountInfo;
            this.error = error;
        }

    }

    /**
     * Scores the typed password from 0 to 3 and restyles the strength views to match. The score
     * counts how many of these classes appear: ASCII punctuation, digits and letters.
     */
    class EditChangedListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Scoring happens in onTextChanged, so s is the text after the edit. Passwords shorter
         * than 6 characters always score 0 and hide the meter. Examples: "abcdef" scores 1,
         * "abc123" scores 2, and "ab1!cd" scores 3.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int passStrength = 0;

            if (s != null) {
                if (s.length() >= MIN_PASSWORD_LENGTH) {
                    if (isContainsPunct(s)) {
                        passStrength++;
                    }

                    if (isContainsDigit(s)) {
                        passStrength++;
                    }

                    if (isContainsChar(s)) {
                        passStrength++;
                    }
                }
            }

            // The hint is recomputed on every change, so deleting back below 6 characters hides it
            // again.
            updatePassHint(passStrength);
        }

        public void afterTextChanged(Editable s) {
        }

        /**
         * Levels 1 and 2 use the weak and normal colours and fill one and two bars. Level 3 fills
         * all three bars but reuses the normal colours and differs only in its texts. Any other
         * value leaves the views unchanged.
         */
        public void updatePassHint(int strength) {
            if (strength == 1) {

                mStrength.setText(R.string.password_strength_weak);
                mStrength.setTextColor(getResources().getColor(R.color.login_strength_weak_font));

                mStrengthHint.setText(R.string.password_strength_weak_tips);
                mStrengthHint.setTextColor(getResources().getColor(R.color.login_strength_weak_tips));

                // setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back
                // to setBackgroundDrawable. The same split repeats for every view below.
                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(
                            getResources().getColor(R.color.login_strength_weak_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_weak_divider)));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(R.drawable.pass_bar_weak_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_weak_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(R.drawable.pass_bar_weak_empty));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_weak_empty));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(R.drawable.pass_bar_weak_empty));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_weak_empty));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint.setBackground(new ColorDrawable(getResources().getColor(R.color.login_strength_weak_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_weak_bg)));
                }

                mPassHint.setVisibility(View.VISIBLE);

            } else if (strength == 2) {

                mStrength.setText(R.string.password_strength_normal);
                mStrength.setTextColor(getResources().getColor(R.color.login_strength_normal_font));

                mStrengthHint.setText(R.string.password_strength_normal_tips);
                mStrengthHint.setTextColor(getResources().getColor(R.color.login_strength_normal_tips));

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_divider)));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_empty));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_empty));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint
                            .setBackground(new ColorDrawable(getResources().getColor(R.color.login_strength_normal_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_bg)));
                }

                mPassHint.setVisibility(View.VISIBLE);

            } else if (strength == 3) {

                mStrength.setText(R.string.password_strength_strong);
                mStrength.setTextColor(getResources().getColor(R.color.login_strength_normal_font));

                mStrengthHint.setText(R.string.password_strength_strong_tips);
                mStrengthHint.setTextColor(getResources().getColor(R.color.login_strength_normal_tips));

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDivider.setBackground(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_divider)));
                } else {
                    mDivider.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_divider)));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar1.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar2.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mStrengthBar3.setBackground(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                } else {
                    mStrengthBar3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pass_bar_normal_full));
                }

                if (Utils.getBuildSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    mPassHint
                            .setBackground(new ColorDrawable(getResources().getColor(R.color.login_strength_normal_bg)));
                } else {
                    mPassHint.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                            R.color.login_strength_normal_bg)));
                }

                mPassHint.setVisibility(View.VISIBLE);
            } else if (strength == 0) {
                mPassHint.setVisibility(View.GONE);
            }
        }

        /**
         * Scans the text until the first character that isPunct accepts. Null text or text with no
         * such character returns false.
         */
        public boolean isContainsPunct(CharSequence str) {
            boolean hasPunct = false;

            if (str != null) {
                int indexOfPunct = -1;
                for (int i = 0; i < str.length(); i++) {
                    if (isPunct(str.charAt(i))) {
                        indexOfPunct = i;
                        break;
                    }
                }

                if (indexOfPunct >= 0) {
                    hasPunct = true;
                }
            }
            return hasPunct;
        }

        /**
         * Covers only the printable ASCII punctuation characters. Spaces, and punctuation outside
         * ASCII such as full-width symbols, do not count.
         */
        public boolean isPunct(char c) {
            String punct = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

            return punct.indexOf(c) != -1;
        }

        /**
         * Character.isDigit also accepts non-ASCII decimal digits, such as full-width ones, so
         * these raise the score too.
         */
        public boolean isContainsDigit(CharSequence str) {
            boolean hasNumber = false;

            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i))) {
                    hasNumber = true;
                    break;
                }
            }

            return hasNumber;
        }

        /**
         * Character.isLetter accepts any Unicode letter, so Chinese characters, for example, count
         * as letters for the strength score.
         */
        public boolean isContainsChar(CharSequence str) {
            boolean hasChar = false;

            for (int i = 0; i < str.length(); i++) {
                if (Character.isLetter(str.charAt(i))) {
                    hasChar = true;
                    break;
                }
            }

            return hasChar;
        }
    }
}
