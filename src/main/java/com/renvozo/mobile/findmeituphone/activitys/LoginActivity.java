/*
 * Signs a user in with a phone number and password, plus a picture captcha when the server asks
 * for one, then routes them according to how the screen was launched. onClick checks the input on
 * the UI thread, and startLogin launches a LoginTask whose background CloudHelper call returns a
 * LoginResult. processLoginResult handles that result back on the UI thread: on success it stores
 * the account through FindMeituFlagUtils or AccountUtils and branches on mFlag, and on failure it
 * shows the server's reason and may refresh the captcha through CaptchaTask. The FLAG_SELFGUARD
 * branch continues into OpenFindMeituTask and, if the account is bound to another device, into
 * ForceReOpenTask. Every task shares mLoadProress, mFindMeituFlagUtils and the enabling rule in
 * setViewsEnabled.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.findmeitu.service.IFindMeituService;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.account.MetaLoginData;
import com.renvozo.mobile.findmeitu.account.utils.Constants;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeitu.exception.GetGraphAuthCodeException;
import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private static final String LOG_TAG = "LoginActivity--->";
	private View mRegister;

	private TextView mForgetPassword;

	private EditText mAccount;
	private EditText mPassword;
	private Button mLogin;

	private View mMeituForgetPassword;
	private View mNotMeituForgetPassword;

	private ImageView mGraphAuthCodeImageView;
	private EditText mGraphAuthCodeEditText;
	private View mGraphAuthCodeView;
	private View mGraphAuthCodeLine;

	/**
	 * Kept so updateCaptcha can skip starting a second fetch while one is pending or running, and
	 * so onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Bitmap> mCaptchaTask;

	/**
	 * onClick only starts a login when the password length is within 6..16 inclusive. The text
	 * watchers check only the lower bound, so a 17-character password enables the button but is
	 * then rejected with error_length_of_password.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;
	private static final int MAX_PASSWORD_LENGTH = 16;

	/**
	 * Shared by LoginTask, OpenFindMeituTask and ForceReOpenTask. Each onPreExecute replaces it
	 * with a new dialog, so only the most recent one is dismissed afterwards or in onDestroy.
	 */
	private ProgressDialog mLoadProress;
	/**
	 * Passed unchanged to both the token request and getUserDataFromServer, and carried back in
	 * LoginResult.
	 */
	private String mServiceId = "passport";
	AccountInfo mAccountInfo;
	FindMeituFlagUtils mFindMeituFlagUtils;
	private AsyncTask<String, Void, LoginResult> mLoginTask;

	/**
	 * Matched against the Constant.FLAG_* values in processLoginResult. The bound-other-device
	 * dialog can overwrite it with FLAG_USER_OTHER_ACCOUNT, so the next successful login takes
	 * that branch.
	 */
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Must exist before init and before any task runs, because LoginTask, OpenFindMeituTask
		// and ForceReOpenTask read the client id and the service through it.
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
		init();

		// When Utils.isMeituPhone is false, the alternative forget-password layout replaces the
		// default one and registration is hidden.
		if (!Utils.isMeituPhone(getApplication())) {
			mNotMeituForgetPassword.setVisibility(View.VISIBLE);
			mMeituForgetPassword.setVisibility(View.GONE);
			mRegister.setVisibility(View.GONE);
		}

		Intent it = getIntent();
		mFlag = it.getFlags();
	}

	private void init() {
		setActionBarLayout(R.layout.custom_actionbar_no_menu);
		mTitle.setText(R.string.account_load);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mAccount = (EditText) findViewById(R.id.meitu_login_account);
		
		// Both watchers apply the same rule as setViewsEnabled(true): login is enabled only when
		// the password has at least MIN_PASSWORD_LENGTH characters and the account is non-empty.
		// Example: account "138" with password "12345" stays disabled, and typing a sixth password
		// character enables it.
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
				// mPassword is assigned only after this watcher is registered, so the null check
				// covers account edits made before init reaches that point.
				if(mPassword != null) {
					if(mPassword.getText().length() >= MIN_PASSWORD_LENGTH && !TextUtils.isEmpty(mAccount.getText())) {
						mLogin.setEnabled(true);
					}
					else {
						mLogin.setEnabled(false);
					}
				}
			}
			
		});
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);

		mPassword = (EditText) findViewById(R.id.meitu_login_password);
		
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
				if(mPassword != null) {
					if(mPassword.getText().length() >= MIN_PASSWORD_LENGTH && !TextUtils.isEmpty(mAccount.getText())) {
						mLogin.setEnabled(true);
					}
					else {
						mLogin.setEnabled(false);
					}
				}
			}
		});

		mForgetPassword = (TextView) findViewById(R.id.forget_password);

		mNotMeituForgetPassword = findViewById(R.id.not_meitu_forget_password_layout);
		mNotMeituForgetPassword.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);

		mRegister = findViewById(R.id.register);
		mRegister.setOnClickListener(this);

		mMeituForgetPassword = findViewById(R.id.linearLayout1);

		mGraphAuthCodeImageView = (ImageView) findViewById(R.id.graph_auth_code);
		// Tapping the captcha picture asks for a fresh one. updateCaptcha ignores the tap while an
		// earlier fetch is still running.
		mGraphAuthCodeImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateCaptcha();
			}
		});
		mGraphAuthCodeEditText = (EditText) findViewById(R.id.meitu_auth_code);
		mGraphAuthCodeView = findViewById(R.id.auth);
		mGraphAuthCodeLine = findViewById(R.id.line3);
	}

	@Override
	public void onClick(View v) {
		// Every click first disables the inputs. Branches that stay on screen depend on a later
		// step to re-enable them: the error dialog's OK button through showErrorDialog, or the
		// handling of the login result.
		setViewsEnabled(false);
		switch (v.getId()) {
		case R.id.back: {
			finish();
		}
			break;
		case R.id.login: {
			// start login
			if (!Utils.isNetworkConnected(this)) {
				this.showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.error_network));
			} else if (mAccount.getText().length() == 0) {
				this.showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.please_input_account));
				mAccount.requestFocus();
			} else if (mPassword.getText().toString().length() == 0) {
				this.showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.please_input_password));
				mPassword.requestFocus();
			} else if (!Utils.isMobileNO(mAccount.getText().toString())) {
				this.showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.account_is_not_phone_num));
				mAccount.requestFocus();
			} else if (mPassword.getText().toString().length() < MIN_PASSWORD_LENGTH
					|| mPassword.getText().toString().length() > MAX_PASSWORD_LENGTH) {
				this.showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.error_length_of_password));
				mPassword.requestFocus();
			} else {
				startLogin();
			}
		}
			break;
		case R.id.not_meitu_forget_password_layout:
		case R.id.forget_password: {
			// start forget_password activity
			finish();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
			intent.putExtra("phone", mAccount.getText().toString());
			startActivity(intent);
		}
			break;
		case R.id.register: {
			// start register activity
			finish();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return, focus goes to the account field if it is empty and otherwise to the password.
		// The inputs are re-enabled here only when the account already has text.
		if (TextUtils.isEmpty(mAccount.getText())) {
			mAccount.requestFocus();
		} else {
			mPassword.requestFocus();
			setViewsEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no result
		// handling or captcha update runs against a destroyed activity.
		if(mLoginTask != null) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
		if (mCaptchaTask != null) {
			mCaptchaTask.cancel(true);
			mCaptchaTask = null;
		}
		if(mLoadProress != null) {
			mLoadProress.dismiss();
		}
		super.onDestroy();
	}

	private void startLogin() {
		String username = mAccount.getText().toString();
		String password = mPassword.getText().toString();
		String captach = "";

		// The captcha text is sent only while its input is visible, which happens once CaptchaTask
		// has displayed an image. Otherwise an empty string is sent.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			if (mGraphAuthCodeEditText != null
					&& mGraphAuthCodeEditText.getVisibility() == View.VISIBLE) {
				captach = mGraphAuthCodeEditText.getEditableText().toString();
			}
			// A new LoginTask starts only when there is none yet or the previous one is FINISHED,
			// so repeated taps during a running login start nothing.
			if (mLoginTask == null
					|| AsyncTask.Status.FINISHED == mLoginTask.getStatus()) {
				mLoginTask = new LoginTask(username, password, captach,
						mServiceId).execute();
			}
		}
	}

	private void processLoginResult(LoginResult result) {
		// Runs on the UI thread from LoginTask.onPostExecute. A null accountInfo is the only
		// failure signal, and error and errorCode then describe the failure.
		if (!isFinishing() && mLoadProress != null)
			mLoadProress.dismiss();
		mAccountInfo = result.accountInfo;
		Log.d(LOG_TAG + "accountInfo = " + mAccountInfo);
		final Context context = this.getApplication();
		Intent it;
		if (mAccountInfo != null) {
			// start push service
			it = new Intent();
			// The push service is started on every successful login, before the device-specific
			// storage below.
			it.putExtra(Constant.START_PUSH, Constant.START_PUSH);
			it.setClass(LoginActivity.this, InitializePushService.class);
			startService(it);
			
			// The account, its find-phone flags and the typed password are stored through
			// FindMeituFlagUtils. The password is saved both as lock password and as password, and
			// the device's open-find state also seeds the guard and shutdown-auth states.
			if (Utils.isMeituPhone(context)) {
				String uid = mAccountInfo.getUID();

				mFindMeituFlagUtils.setUserName(mAccountInfo.getUserName());
				mFindMeituFlagUtils.setUid(uid);
				mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(mAccountInfo
						.getIfFindOpen());
				mFindMeituFlagUtils
						.setCurrentDeviceIsOpenFindPhone(mAccountInfo
								.getIfDeviceOpenFind());
				mFindMeituFlagUtils.setLockPassword(result.password);
				mFindMeituFlagUtils.setPassword(result.password);
				mFindMeituFlagUtils.setAuthtoken(mAccountInfo.getPassToken());
				mFindMeituFlagUtils.setGuardState(mAccountInfo
						.getIfDeviceOpenFind());
				mFindMeituFlagUtils.setShutdownAuthState(mAccountInfo
						.getIfDeviceOpenFind());
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only the token, UID and user name are kept here, through AccountUtils. The log
				// records whether the token is set, not its value.
				Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT)
						.show();
				Log.d(LOG_TAG + "accountInfo.getPassToken() is "
						+ (TextUtils.isEmpty(mAccountInfo.getPassToken()) ? "empty" : "set"));
				Log.d(LOG_TAG + "accountInfo.getUserName() is "
						+ mAccountInfo.getUserName());

				AccountUtils.saveLoginTokenNotMeitu(context,
						mAccountInfo.getPassToken());
				AccountUtils.saveUIDNotMeitu(context, mAccountInfo.getUID());
				AccountUtils.saveLoginUserNameNotMeitu(context,
						mAccountInfo.getUserName());
			}
			Log.d(LOG_TAG + "mFlag is " + mFlag);
			switch (mFlag) {
			case Constant.FLAG_FINDMEITU:
			case Constant.FLAG_USER_OTHER_ACCOUNT: {
				// If find is already open for the account, the user goes straight to
				// FindMeituActivity. Otherwise a non-cancelable notice sends them to MainActivity
				// when they press OK.
				boolean isFindMeituOpen = mAccountInfo.getIfFindOpen();
				// 保存当前是否已开启找美图
				mFindMeituFlagUtils.setGuardState(isFindMeituOpen);

				if (isFindMeituOpen) {
					it = new Intent();
					it.setClass(this, FindMeituActivity.class);
					this.startActivity(it);
					this.finish();
					this.setViewsEnabled(true);
				} else {
					final MeituAlertDialog dialog = new MeituAlertDialog(this);
					dialog.setCancelable(false);
					dialog.setDialogTitle(getString(R.string.dialog_tips));
					dialog.addTextView(getString(R.string.tips_unbind_account),
							true);
					dialog.setPositiveButton(getApplication().getString(
							R.string.meitu_common_ok),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finish();
									Intent it = new Intent();
									it.setClass(LoginActivity.this,
											MainActivity.class);
									startActivity(it);
								}
							});
					// Dialogs are shown only while the activity is not finishing; every show in
					// this class uses the same guard.
					if(!isFinishing()) {
						dialog.show();
					}
				}
			}
				break;
			case Constant.FLAG_SELFGUARD: {
				// 开启
				OpenFindMeituTask task = new OpenFindMeituTask(mAccountInfo);
				task.execute();
			}
				break;
			case Constant.FLAG_MY_ACCOUNT:
				// 我的账户
				this.finish();
				it = new Intent();
				it.setClass(this, MyAccountActivity.class);
				startActivity(it);
				this.setViewsEnabled(true);
	 			break;
			}
		} else {
			Log.d(LOG_TAG + "login failure");
			// The reason shown comes straight from LoginResult.error: the server's text, an
			// exception message, or the generic unknown-error string.
			final String reason = result.error;
			final String errorCode = result.errorCode;
			final MeituAlertDialog dialog = new MeituAlertDialog(this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			dialog.addTextView(reason, true);
			dialog.setPositiveButton(
					getApplication().getString(R.string.meitu_common_ok),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// For ERROR_NEED_GRAPH_AUTH_CODE only the captcha input is cleared and
							// focused, and the password is kept. Any other error clears both the
							// password and the captcha and focuses the password.
							if (TextUtils.equals(errorCode, Constants.ERROR_NEED_GRAPH_AUTH_CODE)) {
								mGraphAuthCodeEditText.setText(null);
								dialog.dismiss();
								mGraphAuthCodeEditText.requestFocus();
								setViewsEnabled(true);
							} else {
								mPassword.setText(null);
								mGraphAuthCodeEditText.setText(null);
								dialog.dismiss();
								mPassword.requestFocus();
								setViewsEnabled(true);
							}
						}
					});
			if(!isFinishing()) {
				dialog.show();
			}
			// Each retry is thus made against a freshly fetched picture. If
			// LoginTask.onPostExecute then calls updateCaptcha as well, this fetch is already
			// RUNNING, so that second call starts nothing.
			if(mGraphAuthCodeView != null && mGraphAuthCodeView.getVisibility() == View.VISIBLE) {
                updateCaptcha();
            }
		}
	}
	
	/**
	 * Carries the outcome from LoginTask's background thread to processLoginResult. Only the
	 * constructor that takes errorCode sets it; results built by the other constructors leave it
	 * null.
	 */
	private class LoginResult {
		private LoginResult(final AccountInfo accountInfo, final String error,
				boolean isNeedCaptcha, final String serviceId,
				final String username, final String password) {
			this(accountInfo, error, isNeedCaptcha, serviceId, username,
					password, null);
		}

		private LoginResult(final AccountInfo accountInfo, final String error,
				boolean isNeedCaptcha, final String serviceId,
				final String username, final String password,
				final Map<String, String> extras) {
			this.accountInfo = accountInfo;
			this.error = error;
			this.serviceId = serviceId;
			this.username = username;
			this.password = password;
			this.extras = extras;
		}

		private LoginResult(final AccountInfo accountInfo, final String error,
				boolean isNeedCaptcha, final String serviceId,
				final String username, final String password,
				final String checkKey, final MetaLoginData metaLoginData,
				final String token) {
			this.accountInfo = accountInfo;
			this.error = error;
			this.serviceId = serviceId;
			this.username = username;
			this.password = password;
			this.extras = null;
		}

		private LoginResult(final AccountInfo accountInfo, final String error,
				final String errorCode, boolean isNeedCaptcha,
				final String serviceId, final String username,
				final String password, final Map<String, String> extras) {
			this.accountInfo = accountInfo;
			this.error = error;
			this.errorCode = errorCode;
			this.serviceId = serviceId;
			this.username = username;
			this.password = password;
			this.extras = extras;
		}

		final AccountInfo accountInfo;
		final String error;
		final String serviceId;
		final String username;
		final String password;
		private String errorCode;
		final Map<String, String> extras;
	}

	/**
	 * Runs one login attempt off the UI thread. It keeps its own copies of the form values taken
	 * in startLogin, so edits made while it runs do not change what is sent.
	 */
	private class LoginTask extends AsyncTask<String, Void, LoginResult> {

		private LoginTask(String _username, String _password, String _captcha,
				String _serviceId) {
			username = _username;
			password = _password;
			serviceId = _serviceId;
			captcha = _captcha;
		}

		private String username;
		private String password;
		private String serviceId;
		private String captcha;
		private boolean mIsNeedCaptcha = false;

		@Override
		protected LoginResult doInBackground(String... params) {
			String username = this.username;
			String pwd = this.password;
			String error = null;
			String errorCode = "";
			final String serviceId = this.serviceId;

			try {
				if (Utils.isMeituPhone(LoginActivity.this)) {
					mFindMeituFlagUtils.getClientId();
				} else {
					Utils.getCID(LoginActivity.this);
				}
				// A blocking network call. The user name, password, service id, IMEI, client id
				// and captcha text all go to the server in this one request.
				AccountInfo accountInfo = CloudHelper
						.getServiceTokenByPasswordForFindPhone(username, pwd,
								serviceId,
								Utils.getIMEI(LoginActivity.this.getApplication()),
								getApplication(),
								mFindMeituFlagUtils.getClientId(), captcha);

				// If the task was cancelled meanwhile, user data is not fetched and the method
				// falls through to the failure result.
				if (accountInfo != null && !isCancelled()) {
					Map<String, String> extras = CloudHelper.getUserDataFromServer(accountInfo,
							serviceId);
					return new LoginResult(accountInfo, "", true, serviceId,
							username, pwd, extras);
				}
			} catch (final DeadObjectException e) {
				error = getString(R.string.login_unknow_error);
				e.printStackTrace();
			} catch(GetGraphAuthCodeException e) {
				error = e.getError();
				errorCode = e.getErrorCode();
				mIsNeedCaptcha = true;
			} catch (Exception e) {
				error = e.getMessage();
				Log.d(LOG_TAG + "e.printStackTrace() is " + e.toString()
						+ "; e.getMessage() = " + e.getMessage());
				e.printStackTrace();
			}
			// Reached after any exception, or when the account is null or the task was cancelled.
			// accountInfo is null here, so processLoginResult takes the failure branch.
			return new LoginResult(null, error, errorCode,
					false, serviceId, username, pwd, null);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			processLoginResult(result);
			// After a captcha-related failure a picture is fetched here even when the captcha row
			// is still hidden. CaptchaTask then makes the row visible.
			if(mIsNeedCaptcha) {
				updateCaptcha();
			}
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is non-cancelable and the inputs are disabled for the whole
			// request. processLoginResult dismisses the dialog and leaves re-enabling to the next
			// step.
			mLoadProress = new ProgressDialog(LoginActivity.this);
			mLoadProress.setCancelable(false);
			mLoadProress.setMessage(getString(R.string.logining));
			mLoadProress.show();
			setViewsEnabled(false);
		}
	}

	/**
	 * Same guard as startLogin: a fetch starts only when none exists or the last one is FINISHED.
	 */
	private void updateCaptcha() {
		if (mCaptchaTask == null
				|| AsyncTask.Status.FINISHED == mCaptchaTask.getStatus()) {
			mCaptchaTask = new CaptchaTask().execute();
		}
	}

	private class CaptchaTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only a non-null image reveals the captcha row and its divider. A failed fetch leaves
			// the row as it was, so a hidden row keeps the login sending no captcha.
			if (mGraphAuthCodeView != null && result != null) {
				mGraphAuthCodeView.setVisibility(View.VISIBLE);
				mGraphAuthCodeLine.setVisibility(View.VISIBLE);
				mGraphAuthCodeImageView.setImageBitmap(result);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap bitmap = null;
			try {
				// Any exception is swallowed and turns into a null result.
				bitmap = CloudHelper.getGraphAuthCode("", LoginActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	}

	/**
	 * Disabling always turns login off. Enabling reapplies the watcher rule rather than forcing
	 * login on, so it comes back only with a non-empty account and a password of at least six
	 * characters.
	 */
	private void setViewsEnabled(boolean enable) {
		mAccount.setEnabled(enable);
		mPassword.setEnabled(enable);
		mForgetPassword.setEnabled(enable);
		mRegister.setEnabled(enable);
		if(enable) {
			if(mPassword.getText().length() >= MIN_PASSWORD_LENGTH && !TextUtils.isEmpty(mAccount.getText())) {
				mLogin.setEnabled(true);
			}
			else {
				mLogin.setEnabled(false);
			}
		}
		else {
			mLogin.setEnabled(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void showErrorDialog(String title, String message) {
		final MeituAlertDialog dialog = new MeituAlertDialog(this);
		dialog.setCancelable(false);
		dialog.setDialogTitle(title);
		dialog.addTextView(message, true);
		dialog.setPositiveButton(
				getApplication().getString(R.string.meitu_common_ok),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setViewsEnabled(true);
					}
				});
		if(!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Opens find for the device that just logged in, and shows the outcome in a dialog whose
	 * buttons choose the next step.
	 */
	class OpenFindMeituTask extends AsyncTask<Void, Void, CommonResult> {

		AccountInfo mAccountInfo;

		public OpenFindMeituTask(AccountInfo accountInfo) {
			mAccountInfo = accountInfo;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			mLoadProress = new ProgressDialog(LoginActivity.this);
			mLoadProress.setCancelable(false);
			mLoadProress.setMessage(getString(R.string.loading_open_guard_meitu));
			mLoadProress.show();
			setViewsEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Void... params) {

			CommonResult result = new CommonResult();

			try {
				// With no network no call is made. The localized network message is stored as the
				// error code, and onPostExecute shows it directly.
				if (!Utils.isNetworkConnected(LoginActivity.this)) {
					result.setError(true);
					result.setErrorCode(getString(R.string.error_network));
				} else {
					Log.d("LoginActivity--->bind service is null ? "
							+ (mFindMeituFlagUtils.getIFindMeituService() == null));
					// With no service held by FindMeituFlagUtils, the task binds by action and
					// package for this single request and reads the client id from the bound
					// service instead of from FindMeituFlagUtils.
					if (mFindMeituFlagUtils.getIFindMeituService() == null) {
						Log.d("LoginActivity--->bindService() ... ");
						// The connection only hands the service over; this background thread waits
						// for it and opens, so the result is in before the task returns.
						final IFindMeituService[] mBound = new IFindMeituService[1];
						final CountDownLatch mConnected = new CountDownLatch(1);
						ServiceConnection mConn = new ServiceConnection() {
							@Override
							public void onServiceConnected(ComponentName name,
									IBinder service) {

								mBound[0] = IFindMeituService.Stub
										.asInterface(service);
								mConnected.countDown();
							}
							

							@Override
							public void onServiceDisconnected(ComponentName name) {
							}
						};

						Intent intent = new Intent(
								FindMeituFlagUtils.ACTION_FINDMEITUFLAG);
						intent.setPackage(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG);
						if (LoginActivity.this.bindService(intent, mConn,
								Context.BIND_AUTO_CREATE)) {
							// unbindService sits in finally, so the binding is released even when
							// the remote calls or openFindMeitu throw.
							try {
								mConnected.await();
								IFindMeituService mService = mBound[0];
								Log.d("LoginActivity--->cid = null ? "
										+ mService.getClientId());
								boolean isSuccess = (CloudHelper
										.openFindMeitu(
												mAccountInfo
														.getPassToken(),
												Utils.getIMEI(getApplication()),
												mService.getClientId(),
												getApplication()));
								result.setError(!isSuccess);
							} finally {
								LoginActivity.this.unbindService(mConn);
							}
						}

					} else {

						Log.d("LoginActivity--->cid = null ? "
								+ mFindMeituFlagUtils.getClientId());
						boolean isSuccess = (CloudHelper.openFindMeitu(
								mAccountInfo.getPassToken(),
								Utils.getIMEI(getApplication()),
								mFindMeituFlagUtils.getClientId(),
								getApplication()));
						result.setError(!isSuccess);
					}
				}

			} catch (Exception e) {
				result.setErrorCode(e.getMessage());
				e.printStackTrace();
			}
			return result;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(CommonResult result) {
			
			// The broadcast is sent only after a successful open, and before the result dialog
			// appears.
			if(!result.isError()) {
				Intent it = new Intent(Constant.ACTION_START_GETUI_SERVICE);
				Log.d("LoginActivity--->start master getui service send ACTION_START_GETUI_SERVICE");
				LoginActivity.this.sendBroadcast(it);
			}
			
			if (!isFinishing() && mLoadProress != null) {
				mLoadProress.dismiss();
			}
			final MeituAlertDialog dialog = new MeituAlertDialog(
					LoginActivity.this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			// OK marks find as open for both the account and this device, turns on the guard and
			// shutdown-auth states, and closes the activity.
			if (!result.isError()) {
				dialog.addTextView(getString(R.string.self_guard_opened),
						true);
				dialog.setPositiveButton(getApplication().getString(
						R.string.meitu_common_ok), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);
						mFindMeituFlagUtils.setGuardState(true);
						mFindMeituFlagUtils.setShutdownAuthState(true);
						finish();
						
					}
				});

			} else {
				 // Offers two ways on. OK runs ForceReOpenTask with the same account. The negative
				 // button clears the form and sets mFlag to FLAG_USER_OTHER_ACCOUNT, so the next
				 // successful login goes through that branch instead of opening again.
				 if(TextUtils.equals(Constants.ERROR_ACCOUNT_BOUND_OTHER_DEVICE, result.getErrorCode())) {
					 
					 dialog.addTextView(getString(R.string.account_has_bound_other_device), true);
					 dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ForceReOpenTask forceReOpenTask = new ForceReOpenTask();
							forceReOpenTask.execute();
						}
					});
					 dialog.setNegativeButton(getString(R.string.dialog_other_account), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mFlag = Constant.FLAG_USER_OTHER_ACCOUNT;
							setViewsEnabled(true);
							mAccount.setText("");
							mPassword.setText("");
							mAccount.requestFocus();
						}
					});
				 }
				 else {
 					// Any other error shows the error code text itself, which doInBackground
 					// filled with a localized message or an exception message.
 					dialog.addTextView(result.getErrorCode(), true);
					dialog.setPositiveButton(
							getApplication()
									.getString(R.string.meitu_common_ok),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									setViewsEnabled(true);
								}
							});
				}
				
			}
			if (!isFinishing()) {
				dialog.show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Follows OpenFindMeituTask's flow but calls forceOpenFindMeitu, with no network check and no
	 * service binding. It does not disable views itself because they are still disabled from the
	 * previous steps.
	 */
	class ForceReOpenTask extends AsyncTask<Void, Void, CommonResult> {

		public ForceReOpenTask() {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			mLoadProress = new ProgressDialog(LoginActivity.this);
			mLoadProress.setCancelable(false);
			mLoadProress.setMessage(getString(R.string.loading_open_guard_meitu));
			mLoadProress.show();
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Void... params) {

			CommonResult result = new CommonResult();

			try {
				// Uses the activity's mAccountInfo, set by processLoginResult, together with the
				// client id held in FindMeituFlagUtils.
				boolean isSuccess = (CloudHelper
						.forceOpenFindMeitu(
								mAccountInfo
										.getPassToken(),
								Utils.getIMEI(getApplication()),
								mFindMeituFlagUtils.getClientId(),
								getApplication()));
				result.setError(!isSuccess);
			} catch (Exception e) {
				result.setErrorCode(e.getMessage());
				e.printStackTrace();
			}
			return result;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(CommonResult result) {
			
			if(!result.isError()) {
				Intent it = new Intent(Constant.ACTION_START_GETUI_SERVICE);
				Log.d("LoginActivity--->start master getui service send ACTION_START_GETUI_SERVICE");
				LoginActivity.this.sendBroadcast(it);
			}
			
			if (!isFinishing() && mLoadProress != null) {
				mLoadProress.dismiss();
			}
			final MeituAlertDialog dialog = new MeituAlertDialog(
					LoginActivity.this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			// Success is handled exactly as in OpenFindMeituTask: OK records find as open and
			// closes the activity.
			if (!result.isError()) {
				dialog.addTextView(getString(R.string.self_guard_opened),
						true);
				dialog.setPositiveButton(getApplication().getString(
						R.string.meitu_common_ok), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);
						mFindMeituFlagUtils.setGuardState(true);
						mFindMeituFlagUtils.setShutdownAuthState(true);
						finish();
						
					}
				});

			} else {
				// On failure, OK only re-enables the views, leaving the form as it was so the user
				// can try again.
				dialog.addTextView(result.getErrorCode(), true);
				dialog.setPositiveButton(
						getApplication()
								.getString(R.string.meitu_common_ok),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								setViewsEnabled(true);
							}
						});
				
			}
			if (!isFinishing()) {
				dialog.show();
			}
			super.onPostExecute(result);
		}
	}
}
