/*
 * Drives a settings screen with two toggles, the phone guard and power-off authentication, and
 * keeps them in line with flags held by FindMeituFlagUtils. Each tap on a row or switch first
 * disables both toggles through setViewsClickabled and checks the network. It then routes either
 * to an open path or to a password-confirm dialog for the close path. Opening the guard runs
 * OpenFindMeituTask against CloudHelper, and falls back to ForceReOpenTask when the account is
 * bound to another device; closing runs a task inside the matching dialog. Flags are written only
 * when the user acknowledges a result dialog, and most paths then call resumeActivity, which
 * relaunches the screen so onResume redraws both switches from those flags and re-enables them.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.renvozo.findmeitu.service.IFindMeituService;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.account.utils.Constants;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.util.concurrent.CountDownLatch;

/**
 * Serves as the click listener for both rows and the back view; the two switches get their own
 * touch listeners instead.
 */
public class GuardSwitchActivity extends BaseActivity implements OnClickListener {
	private static final String LOG_TAG = "GuardSwitchActivity--->";
	private View mGuardMeitu;
	private TextView mSummaryGuardMeitu;
	private Switch mGuardMeituSwitch;
	private View mPowerOffAuth;
	private TextView mSummaryPowerOffAuth;
	private Switch mPowerOffAuthSwitch;
	/**
	 * Made visible together with the power-off row in setInitViewsIfNoAccount.
	 */
	private View mShutdownDividerLine;
	/**
	 * Created anew by each open task's onPreExecute and dismissed in its onPostExecute; only the
	 * most recent progress dialog is held here.
	 */
	private ProgressDialog mLoadProress;
	/**
	 * Built by checkUserAuthentication just before OpenFindMeituTask starts; ForceReOpenTask reads
	 * it too and has no other source for it, so it depends on an open attempt having set it first.
	 */
	AccountInfo mAccountInfo;
	/**
	 * The activity's handle on the stored guard, power-off, token and client-id values; each
	 * confirm dialog builds its own instance from its own context.
	 */
	FindMeituFlagUtils mFindMeituFlagUtils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gurad_switch);
		// Must exist before onResume, which reads the guard and power-off flags through it.
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
		setActionBarLayout(R.layout.custom_actionbar_no_menu);
		initControls();
	}

	private void initControls() {
		mShutdownDividerLine = findViewById(R.id.line1); 
		mGuardMeitu = findViewById(R.id.guard_meitu);
		mGuardMeitu.setOnClickListener(this);
		mSummaryGuardMeitu = (TextView) findViewById(R.id.summary_guard_meitu);
		mGuardMeituSwitch = (Switch) findViewById(R.id.guard_meitu_switch);
		// A touch listener rather than a change listener, so pressing the switch starts a server
		// flow instead of flipping the switch directly.
		mGuardMeituSwitch.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disabling first keeps a second flow from starting while this one runs; because
				// Android only calls a touch listener on an enabled view, later events of the same
				// gesture also stop reaching it.
				setViewsClickabled(false);	
				if(Utils.isNetworkConnected(GuardSwitchActivity.this)){
					// isChecked still holds the state from before the touch, so checked means the
					// user wants the guard off and is sent to the password dialog.
					if (mGuardMeituSwitch.isChecked()) {
						closeComfimActivity(GuardSwitchActivity.this);
					} else {
						openGuardMeitu();
					} 
				}else{
					// When offline, the OK button of the error dialog is what re-enables the
					// toggles.
					showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
				}
				// Returning true consumes the event, so the Switch never toggles itself; its
				// checked state only changes through setChecked calls in this class.
				return true;
			}
		});

		mPowerOffAuth = findViewById(R.id.poweroff_auth);
		mPowerOffAuth.setOnClickListener(this);
		mSummaryPowerOffAuth = (TextView) findViewById(R.id.summary_poweroff_auth);
		mPowerOffAuthSwitch = (Switch) findViewById(R.id.poweroff_auth_switch);
		mPowerOffAuthSwitch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setViewsClickabled(false);
				if (Utils.isNetworkConnected(GuardSwitchActivity.this)) {
					Log.d(LOG_TAG + "mPowerOffAuthSwitch--->onTouch():" + "mPowerOffAuthSwitch.isChecked() is "
							+ mPowerOffAuthSwitch.isChecked());
					// Checked means power-off authentication is on, so this touch asks to turn it
					// off, which needs the account password.
					if (mPowerOffAuthSwitch.isChecked()) {
						closeShutdownComfirm(GuardSwitchActivity.this);
					} else {
						openShutdownAuth();
					}
				} else {
					showErrorDialog(GuardSwitchActivity.this.getString(R.string.dialog_tips),
							GuardSwitchActivity.this.getString(R.string.error_network));
				}
				return true;
			}
		});
		// mTitle and mBack belong to the base activity and are each checked for null before use.
		if(mTitle != null){			
			mTitle.setText(R.string.guard_meitu_phone);
		}
		if(mBack != null){
			mBack.setVisibility(View.VISIBLE);
			mBack.setOnClickListener(this);
		}
	}

	/**
	 * Runs on first show, on return from LoginActivity and after every resumeActivity relaunch; it
	 * is where the toggles come back after a flow left them disabled.
	 */
	protected void onResume() {
		super.onResume();
		setViewsClickabled(true);
		setInitViewsIfNoAccount();
		initSwitchState();
	}

	/**
	 * Redraws both switches and summaries from the stored flags. Example: with no account but a
	 * stored guard flag of true, isGuradOpened stays false and the guard shows off. The power-off
	 * switch follows its own flag whatever the account state.
	 */
	private void initSwitchState() {
		boolean isGuradOpened = false;
		if(AccountUtils.hasMeituAccount(getApplicationContext())){
			isGuradOpened = mFindMeituFlagUtils.getGuardState(); 
		}
		boolean isShutDownAuthenticationOpened = mFindMeituFlagUtils.getShutdownAuthState();
		if (isShutDownAuthenticationOpened) {
			mSummaryPowerOffAuth.setText(getString(R.string.poweroff_auth_open_summary));
			mPowerOffAuthSwitch.setChecked(true);
		} else {
			mSummaryPowerOffAuth.setText(getString(R.string.poweroff_auth_close_summary));
			mPowerOffAuthSwitch.setChecked(false);
		}

		Log.d(LOG_TAG + "isGuradOpened is " + isGuradOpened);
		if (isGuradOpened) {
			mSummaryGuardMeitu.setText(getString(R.string.guard_open_summary));
			mGuardMeituSwitch.setChecked(true);
		} else {
			mSummaryGuardMeitu.setText(getString(R.string.guard_close_summary));
			mGuardMeituSwitch.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The back view finishes without a network check; every other id needs a connection.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			if (Utils.isNetworkConnected(this)) {
				// Same routing as the switch touch listeners, so a tap on a row and a touch on its
				// switch behave alike.
				setViewsClickabled(false);
				switch (v.getId()) {
				case R.id.guard_meitu:
					if (mGuardMeituSwitch.isChecked()) {
						closeComfimActivity(GuardSwitchActivity.this);
					} else {
						openGuardMeitu();
					}
					break;
				case R.id.poweroff_auth:
					if (mPowerOffAuthSwitch.isChecked()) {
						closeShutdownComfirm(GuardSwitchActivity.this);
					} else {
						openShutdownAuth();
					}
					break;
				}
			} else {
				showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
			}
			break;
		}
	}

	/**
	 * Starts the open flow only when a token is stored; with an empty token no task is started.
	 */
	public void checkUserAuthentication() {
		if (!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
			String mName = mFindMeituFlagUtils.getUserName();
			String mToken = mFindMeituFlagUtils.getAuthtoken();
			String mUID = mFindMeituFlagUtils.getUid();
			// Only name, uid and token are filled and the last three arguments are null;
			// OpenFindMeituTask and ForceReOpenTask later read the pass token from this object.
			mAccountInfo = new AccountInfo(mName, mUID, mToken, null, null, null);
			OpenFindMeituTask task = new OpenFindMeituTask();
			task.execute();
		}
	}

	// *****close guard phone start *****/
	public class CloseFindMeituConfirmDialog extends MeituAlertDialog {
		private static final String LOG_TAG = "CloseFindMeituConfirmDialog--->";
		private Context mContext;
		private EditText mPasswordText;
		private static final int PASSWORD_MAX_LENGTH = 16;
		private View mSureView;
		private View mCancelView;
		FindMeituFlagUtils mFindMeituFlagUtils ;

		/**
		 * Password dialog for turning the guard off. As an inner class, isFinishing() refers to
		 * the enclosing activity, while checkUserAuthentication, showErrorDialog and
		 * mFindMeituFlagUtils inside it resolve to the dialog's own members, not the activity's.
		 * Forcing the soft input visible puts the keyboard up as soon as the dialog appears.
		 */
		public CloseFindMeituConfirmDialog(Context context) {
			super(context);
			this.mContext = context;
			mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
			initView(context);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		private void initView(Context context) {
			// Not cancelable, so back or an outside tap cannot close it; it closes only through
			// the dismiss calls in its buttons and task callbacks.
			setCancelable(false);
			setDialogTitle(mContext.getString(R.string.close_guard_confirm_title));
			addTextView(mContext.getString(R.string.close_guard_confirm_message), false);
			addTextView(mContext.getString(R.string.please_input_account_password), false);
			mPasswordText = addEditText(true);
			mPasswordText.setHint(R.string.hint_password);
			// Input is capped at 16 characters, while the watcher below needs at least 6 before OK
			// is enabled, so accepted lengths run from 6 to 16.
			mPasswordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
			mPasswordText.requestFocus();
			mPasswordText.addTextChangedListener(mPasswordTextWatcher);

			mSureView = mPositiveButton;
			// OK starts disabled because the field starts empty.
			mSureView.setEnabled(false);
			mCancelView = mNegativeButton;
			setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locks the field and both buttons while the checks and the task run; the
					// error and result dialogs unlock them.
					setViewsEnabled(false);
					if (!Utils.isNetworkConnected(getContext())) {
						showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.error_network));
					} else {
						if(AccountUtils.hasMeituAccount(getContext())){
							checkUserAuthentication();
						}else{
							showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.no_meitu_account));
							// Dismissing fires the activity's dismiss listener, which relaunches
							// the screen.
							dismiss();
						}
					}
				}

			});

			setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setViewsEnabled(false);
					dismiss();
				}
			});
		}
		
		/**
		 * Shadows the activity's method of the same name; starts CloseFindMeituTask only when a
		 * token is stored.
		 */
		public void checkUserAuthentication() {
			if (!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
				CloseFindMeituTask task = new CloseFindMeituTask();
				task.execute();
			}
		}

		/**
		 * Re-enabling follows the watcher's length rule: with 5 characters typed OK stays
		 * disabled, with 6 it comes back. Disabling turns off all three controls.
		 */
		private void setViewsEnabled(boolean enable) {
			if (enable) {
				if (mPasswordText.getText().length() < 6) {
					mSureView.setEnabled(!enable);
				} else {
					mSureView.setEnabled(enable);
				}
				mPasswordText.setEnabled(enable);
				mCancelView.setEnabled(enable);
			} else {
				mSureView.setEnabled(enable);
				mPasswordText.setEnabled(enable);
				mCancelView.setEnabled(enable);
			}
		}

		/**
		 * Unlike the activity's version, OK here re-enables the dialog's own controls and leaves
		 * the confirm dialog open for another try.
		 */
		private void showErrorDialog(String title, String msg) {
			MeituAlertDialog dialog = new MeituAlertDialog(mContext);
			dialog.setCancelable(false);
			dialog.setDialogTitle(title);
			dialog.addTextView(msg, true);
			dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setViewsEnabled(true);
				}
			});
			// isFinishing belongs to the enclosing activity; no dialog is shown once it is
			// finishing.
			if (!isFinishing()) {
				dialog.show();
			}
		}

		TextWatcher mPasswordTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mPasswordText != null) {
					// Keeps OK in step with the length after every edit: 5 characters leaves it
					// off, 6 turns it on.
					if (mPasswordText.getText().length() < 6) {
						mSureView.setEnabled(false);
					} else {
						mSureView.setEnabled(true);
					}
				}
			}
		};

		/**
		 * Asks the server to turn the guard off, using the stored token, the device IMEI and the
		 * typed password, then reports the outcome in a dialog.
		 */
		class CloseFindMeituTask extends AsyncTask<Void, Void, CommonResult>{
			public CloseFindMeituTask() {  
		    }
			@Override
		    protected void onPreExecute() { 
				super.onPreExecute();
		    }
			@Override
			protected CommonResult doInBackground(Void... param) {
				CommonResult result = new CommonResult();
				try {
					if (Utils.isNetworkConnected(getContext())) {						
						boolean ret = CloudHelper.closeFindMeitu(mFindMeituFlagUtils.getAuthtoken(), Utils.getIMEI(getContext()), mPasswordText.getText().toString(), getContext());
						// A true return from closeFindMeitu counts as success.
						result.setError(!ret);
					} else {
						result.setError(true);
						result.setErrorCode(getContext().getString(R.string.error_network));
					}
				} catch (Exception e) {
					// The exception's message becomes the text the result dialog shows.
					result.setErrorCode(e.getMessage());
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(CommonResult result) {
				final MeituAlertDialog dialog = new MeituAlertDialog(mContext);
				dialog.setCancelable(false);
				dialog.setDialogTitle(mContext.getString(R.string.dialog_tips));
				if (!result.isError()) {
					// The stop broadcast goes out as soon as the server confirms, before the user
					// presses OK; the stored flags change only on OK.
					Intent intentMaster = new Intent(Constant.ACTION_STOP_GETUI_SERVICE);
					Log.d(LOG_TAG + "stop master getui service send ACTION_STOP_GETUI_SERVICE");
					getContext().sendBroadcast(intentMaster);
					dialog.addTextView(mContext.getString(R.string.self_guard_un_opened), true);
					dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// All four flags are cleared before dismiss(), because dismissing
							// fires resumeActivity through the listener from closeComfimActivity,
							// and the relaunched screen reads these flags in onResume.
							mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(false);
							mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(false);
							mFindMeituFlagUtils.setGuardState(false);
							mFindMeituFlagUtils.setShutdownAuthState(false);
							dismiss();
							dialog.dismiss();
							setViewsEnabled(true);
						}
					});
				}else {
					dialog.addTextView(result.getErrorCode(), true);
					dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On failure the confirm dialog closes too, so the screen relaunches
							// and the user starts over from the switch.
							dismiss();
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
	// *****close guard phone end *****/

	private void closeComfimActivity(final Context context) {
		// The dismiss listener is attached after show(). Each dismiss call in the dialog (cancel,
		// missing account, or either result) leads to resumeActivity, and the relaunched screen's
		// onResume re-enables the toggles.
		final CloseFindMeituConfirmDialog dialog = new CloseFindMeituConfirmDialog(context);
		if (!isFinishing()) {
			dialog.show();
		}
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				resumeActivity();
			}
		});
	}

	private void openGuardMeitu() {
		// Without an account, LoginActivity opens with FLAG_SELFGUARD instead; the toggles stay
		// disabled until this screen's onResume runs on return.
		if(AccountUtils.hasMeituAccount(getApplicationContext())){
			checkUserAuthentication();
		}else{
			Intent intent = new Intent();
			intent.addFlags(Constant.FLAG_SELFGUARD);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/************* close shutdown authentication start ****************/
	public class CloseShutdownAuthConfirmDialog extends MeituAlertDialog {
		private static final String LOG_TAG = "CloseShutdownAuthConfirmDialog--->";
		private Context mContext;
		private EditText mPasswordText;
		private static final int PASSWORD_MAX_LENGTH = 16;
		private View mSureView;
		private View mCancelView;
		AccountInfo mAccountInfo;
		FindMeituFlagUtils mFindMeituFlagUtils ;

		/**
		 * Password dialog for turning power-off authentication off. It has the server check the
		 * password, and on success changes only the local shutdown-auth flag. As in the guard
		 * dialog, inner names resolve to the dialog's own members and isFinishing() to the
		 * activity's.
		 */
		public CloseShutdownAuthConfirmDialog(Context context) {
			super(context);
			this.mContext = context;
			mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
			initView(context);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		private void initView(Context context) {
			setCancelable(false);
			setDialogTitle(mContext.getString(R.string.poweroff_auth_close_title));
			addTextView(mContext.getString(R.string.poweroff_auth_close_message), false);
			addTextView(mContext.getString(R.string.please_input_account_password), false);
			mPasswordText = addEditText(true);
			mPasswordText.setHint(R.string.hint_password);
			mPasswordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH) });
			mPasswordText.requestFocus();
			mPasswordText.addTextChangedListener(mPasswordTextWatcher);

			// Same 6 to 16 character rule and button handling as the guard dialog.
			mSureView = mPositiveButton;
			mSureView.setEnabled(false);
			mCancelView = mNegativeButton;
			setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setViewsEnabled(false);
					if (!Utils.isNetworkConnected(getContext())) {
						showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.error_network));
					} else {
						if(AccountUtils.hasMeituAccount(getContext())){
							checkUserAuthentication();
						}else{
							showErrorDialog(getContext().getString(R.string.dialog_tips), getContext().getString(R.string.no_meitu_account));
							dismiss();
						}
					}
				}
			});

			setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setViewsEnabled(false);
					dismiss();
				}
			});
		}

		/**
		 * Reads the typed password and the token on the calling thread and hands both to
		 * LoginTask.
		 */
		public void checkUserAuthentication() {
			if (!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
				String mToken = mFindMeituFlagUtils.getAuthtoken();
				LoginTask loginTask = new LoginTask(mPasswordText.getText().toString(), mToken);
				loginTask.execute();
			}
		}

		/**
		 * Same rule as the guard dialog: OK comes back only when at least 6 characters are typed.
		 */
		private void setViewsEnabled(boolean enable) {
			if (enable) {
				if (mPasswordText.getText().length() < 6) {
					mSureView.setEnabled(!enable);
				} else {
					mSureView.setEnabled(enable);
				}
				mPasswordText.setEnabled(enable);
				mCancelView.setEnabled(enable);
			} else {
				mSureView.setEnabled(enable);
				mPasswordText.setEnabled(enable);
				mCancelView.setEnabled(enable);
			}
		}

		private void showErrorDialog(String title, String msg) {
			MeituAlertDialog dialog = new MeituAlertDialog(mContext);
			dialog.setCancelable(false);
			dialog.setDialogTitle(title);
			dialog.addTextView(msg, true);
			dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setViewsEnabled(true);
				}
			});
			if (!isFinishing()) {
				dialog.show();
			}
		}

		TextWatcher mPasswordTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mPasswordText != null) {
					if (mPasswordText.getText().length() < 6) {
						mSureView.setEnabled(false);
					} else {
						mSureView.setEnabled(true);
					}
				}
			}
		};

		/**
		 * Checks the typed password for the "close_phone" action through
		 * CloudHelper.isPasswordCorrect.
		 */
		private class LoginTask extends AsyncTask<String, Void, CommonResult> {
			private String password;
			private String authToken;

			private LoginTask(String password, String token) {
				super();
				this.password = password;
				this.authToken = token;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected CommonResult doInBackground(String... paramStrings) {
				CommonResult result = new CommonResult();
				try {
					if (Utils.isNetworkConnected(getContext())) {
						// A true return means the password was accepted.
						boolean ret = CloudHelper.isPasswordCorrect(authToken, "close_phone", password, getContext());
						result.setError(!ret);
					} else {
						result.setError(true);
						result.setErrorCode(getContext().getString(R.string.error_network));
					}
				} catch (Exception e) {
					result.setErrorCode(e.getMessage());
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(CommonResult result) {
				if (!result.isError()) {
					// The flag is written before dismiss(), since dismissing runs the listener
					// from closeShutdownComfirm, which relaunches the screen and re-reads the
					// flag.
					mFindMeituFlagUtils.setShutdownAuthState(false);
					dismiss();
				} else {
					// On a rejected password or other error the confirm dialog stays open. The
					// error dialog's OK clears the field, refocuses it and re-enables the controls
					// for another try; the empty field is under 6 characters, so OK stays
					// disabled.
					final MeituAlertDialog dialog = new MeituAlertDialog(mContext);
					dialog.setCancelable(false);
					dialog.setDialogTitle(mContext.getString(R.string.dialog_tips));
					dialog.addTextView(result.getErrorCode(), true);
					dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mPasswordText.setText("");
							mPasswordText.requestFocus();
							setViewsEnabled(true);
						}
					});
					if (!isFinishing()) {
						dialog.show();
					}
				}
			}
		}
	}

	private void closeShutdownComfirm(final Context context) {
		// Besides relaunching through resumeActivity, this listener also re-enables the toggles on
		// the current instance.
		final CloseShutdownAuthConfirmDialog dialog = new CloseShutdownAuthConfirmDialog(context);
		if (!isFinishing()) {
			dialog.show();
		}
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				resumeActivity();
				setViewsClickabled(true);
			}
		});
	}

	private void openShutdownAuth() {
		// Turning power-off authentication on needs no password and no server call, only an
		// account and the user's OK; without an account the method shows nothing.
		if(AccountUtils.hasMeituAccount(getApplicationContext())){
			final MeituAlertDialog dialog = new MeituAlertDialog(this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			dialog.addTextView(getString(R.string.shutdown_auth_opened), true);
			dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flag written before resumeActivity so the relaunched screen shows the switch
					// on.
					mFindMeituFlagUtils.setShutdownAuthState(true);
					dialog.dismiss();
					setViewsClickabled(true);
					resumeActivity();
				}
			});
			if (!isFinishing()) {
				dialog.show();
			}
		}
	}

	/*********** end ************/

	private void setInitViewsIfNoAccount() {
		// Only ever makes the power-off row and its divider visible; nothing here hides them when
		// no account exists.
		if(AccountUtils.hasMeituAccount(getApplicationContext())){		
			mPowerOffAuth.setVisibility(View.VISIBLE);
			mShutdownDividerLine.setVisibility(View.VISIBLE);
		}
	}

	private void resumeActivity() {
		// Relaunches this screen with its own intent so onCreate and onResume run again and redraw
		// from the stored flags. Zero transitions around finish() and startActivity, plus
		// FLAG_ACTIVITY_NO_ANIMATION, keep the swap from showing any animation.
		Intent intentAct = this.getIntent();
		this.overridePendingTransition(0, 0);
		intentAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.finish();
		this.overridePendingTransition(0, 0);
		startActivity(intentAct);
	}

	/**
	 * Turns the guard on. The server gets the pass token, the IMEI and a client id, which comes
	 * from a freshly bound service when FindMeituFlagUtils holds no service reference, or from
	 * FindMeituFlagUtils otherwise.
	 */
	class OpenFindMeituTask extends AsyncTask<Void, Void, CommonResult> {
		public OpenFindMeituTask() {
		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable progress dialog covers the screen until onPostExecute dismisses it.
			mLoadProress = new ProgressDialog(GuardSwitchActivity.this);
			mLoadProress.setCancelable(false);
			mLoadProress.setMessage(getString(R.string.loading_open_guard_meitu));
			mLoadProress.show();
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Void... param) {
			CommonResult result = new CommonResult();

			try {
				Log.d(LOG_TAG + "bind service is null ? " + ( mFindMeituFlagUtils.getIFindMeituService() == null));
				if(mFindMeituFlagUtils.getIFindMeituService() == null){
					Log.d(LOG_TAG + "bindService() ... ");
					// The connection only hands the service over; this background thread waits for
					// it and opens, so the result is in before the task returns.
					final IFindMeituService[] bound = new IFindMeituService[1];
					final CountDownLatch connected = new CountDownLatch(1);
					ServiceConnection mConn = new ServiceConnection() {
						@Override
						public void onServiceDisconnected(ComponentName name) {
						}
						
						@Override
						public void onServiceConnected(ComponentName className, IBinder service) {
							bound[0] = IFindMeituService.Stub.asInterface(service);
							connected.countDown();
						}
					};
					
					Intent intentService = new Intent(FindMeituFlagUtils.ACTION_FINDMEITUFLAG);
					intentService.setPackage(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG);
					// If bindService returns false, no server call is made and nothing is set on
					// the result.
					if (bindService(intentService, mConn, BIND_AUTO_CREATE)) {
						try {
							// Waiting works only because this is a background thread;
							// ServiceConnection callbacks arrive on the main thread, so the same
							// wait there would never end.
							connected.await();
							IFindMeituService findMeituService = bound[0];
							Log.d(LOG_TAG + "cid = null ? " + findMeituService.getClientId());
							boolean ret = CloudHelper.openFindMeitu(mAccountInfo.getPassToken(),
									Utils.getIMEI(getApplication()), findMeituService.getClientId(),
									getApplication());
							result.setError(!ret);
						} finally {
							// Unbinding in finally releases the connection even when the client id
							// lookup or the server call throws.
							unbindService(mConn);
						}
					}

				}else{
					Log.d(LOG_TAG + "cid = null ? " + mFindMeituFlagUtils.getClientId());
					boolean ret = CloudHelper.openFindMeitu(mAccountInfo.getPassToken(),
										Utils.getIMEI(getApplication()), mFindMeituFlagUtils.getClientId(),
										getApplication());
					result.setError(!ret);
				}
			} catch (Exception e) {
				result.setErrorCode(e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			// The start broadcast goes out on success before the dialog is shown; the flags are
			// written only when the user presses OK.
			if(!result.isError()){
				Log.d(LOG_TAG + "start master getui service send ACTION_START_GETUI_SERVICE");
				Intent intentMaster = new Intent(Constant.ACTION_START_GETUI_SERVICE);
				sendBroadcast(intentMaster);
			}
			if (!isFinishing() && mLoadProress != null) {
				mLoadProress.dismiss();
			}
			final MeituAlertDialog dialog = new MeituAlertDialog(GuardSwitchActivity.this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			if (!result.isError()) {
				mSummaryGuardMeitu.setText(getString(R.string.guard_open_summary));
				// Switch and summary update at once, ahead of the stored flags; the relaunch after
				// OK redraws both from the flags.
				mGuardMeituSwitch.setChecked(true);
				dialog.addTextView(getString(R.string.self_guard_opened), true);
				dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
						mFindMeituFlagUtils.setGuardState(true);
						mFindMeituFlagUtils.setShutdownAuthState(true);
						setViewsClickabled(true);
						resumeActivity();
					}
				});
			} else {
				// Error code returned when the account is already bound to another device
				if (TextUtils.equals(Constants.ERROR_ACCOUNT_BOUND_OTHER_DEVICE, result.getErrorCode())) {
					dialog.addTextView(getString(R.string.account_has_bound_other_device), true);
					// "Other account" opens LoginActivity with FLAG_USER_OTHER_ACCOUNT, while OK
					// makes this device take over through ForceReOpenTask. Neither button
					// re-enables the toggles itself: ForceReOpenTask's dialogs do, and onResume
					// does on return from LoginActivity.
					dialog.setNegativeButton(getString(R.string.dialog_other_account), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(GuardSwitchActivity.this, LoginActivity.class);
							intent.addFlags(Constant.FLAG_USER_OTHER_ACCOUNT);
							startActivity(intent);
						}
					});
					dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ForceReOpenTask forceReOpenTask = new ForceReOpenTask();
							forceReOpenTask.execute();
						}
					});
				} else {
					dialog.addTextView(result.getErrorCode(), true);
					dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							setViewsClickabled(true);
							resumeActivity();
						}
					});
				}
			}
			if (!GuardSwitchActivity.this.isFinishing()) {
				dialog.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Repeats the open call as forceOpenFindMeitu, reusing mAccountInfo from the failed open and
	 * the client id held by FindMeituFlagUtils; it makes no network check and binds no service.
	 */
	class ForceReOpenTask extends AsyncTask<Void, Void, CommonResult>{
		public ForceReOpenTask() {  
	    }
		@Override
	    protected void onPreExecute() { 
			mLoadProress = new ProgressDialog(GuardSwitchActivity.this);
			mLoadProress.setCancelable(false);
			mLoadProress.setMessage(getString(R.string.loading_open_guard_meitu));
			mLoadProress.show();
			super.onPreExecute();
	    }
		@Override
		protected CommonResult doInBackground(Void... param) {
			CommonResult result = new CommonResult();
			try {
				boolean ret = CloudHelper.forceOpenFindMeitu(mAccountInfo.getPassToken(),
						Utils.getIMEI(getApplication()), mFindMeituFlagUtils.getClientId(),
						getApplication());
				result.setError(!ret);
			} catch (Exception e) {
				result.setErrorCode(e.getMessage());
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(CommonResult result) {
			if(!result.isError()){
				Intent intentMaster = new Intent(Constant.ACTION_START_GETUI_SERVICE);
				Log.d(LOG_TAG + "start master getui service send ACTION_START_GETUI_SERVICE");
				sendBroadcast(intentMaster);
			}
			if (!isFinishing() && mLoadProress != null) {
				mLoadProress.dismiss();
			}
			final MeituAlertDialog dialog = new MeituAlertDialog(GuardSwitchActivity.this);
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.dialog_tips));
			// Result handling matches OpenFindMeituTask without the bound-to-another-device
			// branch; both buttons here re-enable the toggles and relaunch the screen.
			if (!result.isError()) {
				mSummaryGuardMeitu.setText(getString(R.string.guard_open_summary));
				mGuardMeituSwitch.setChecked(true);
				dialog.addTextView(getString(R.string.self_guard_opened), true);
				dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(true);
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(true);
						mFindMeituFlagUtils.setGuardState(true);
						mFindMeituFlagUtils.setShutdownAuthState(true);
						setViewsClickabled(true);
						resumeActivity();
					}
				});
			} else {
				dialog.addTextView(result.getErrorCode(), true);
				dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setViewsClickabled(true);
						resumeActivity();
					}
				});
			}
			if (!GuardSwitchActivity.this.isFinishing()) {
				dialog.show();
			}
			super.onPostExecute(result);
		}		
    }	

	/**
	 * Covers both rows and both switches; the switches are also disabled, which greys them out and
	 * stops touch events from reaching their listeners. Called with false when a flow starts, and
	 * with true from onResume and from result and error dialogs.
	 */
	private void setViewsClickabled(boolean enable) {
		mGuardMeitu.setClickable(enable);
		mGuardMeituSwitch.setClickable(enable);
		mGuardMeituSwitch.setEnabled(enable);
		mPowerOffAuth.setClickable(enable);
		mPowerOffAuthSwitch.setClickable(enable);
		mPowerOffAuthSwitch.setEnabled(enable);
	}

	/**
	 * OK re-enables the toggles without relaunching; if the activity is finishing, no dialog is
	 * shown and the toggles stay disabled until the next onResume.
	 */
	private void showErrorDialog(String title, String msg) {
		final MeituAlertDialog dialog = new MeituAlertDialog(this);
		dialog.setCancelable(false);
		dialog.setDialogTitle(title);
		dialog.addTextView(msg, true);
		dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setViewsClickabled(true);
			}
		});
		if (!GuardSwitchActivity.this.isFinishing()) {
			dialog.show();
		}
	}
	
}
