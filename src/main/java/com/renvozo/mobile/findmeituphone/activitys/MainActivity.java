/*
 * Home screen that picks a layout by Utils.isMeituPhone, sends taps on its entries to the find,
 * guard-switch and learn screens (or to LoginActivity when no account or token is stored), and
 * shows the guard flag kept by FindMeituFlagUtils. onCreate clears the guard flags when there is
 * no account, starts InitializePushService when there is one, and registers two receivers that
 * onDestroy unregisters. One receiver reruns updateGuardState after the guard check service
 * reports, and the other refreshes the state label. Each onResume re-enables the entries, asks for
 * a guard check once the permission prompt is no longer due, and may raise the location-permission
 * prompt.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeitu.services.CheckGuardStateService;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.CheckGuardStateUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.PermissionUtils;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = "MainActivity--->";
	/**
	 * Length in milliseconds of the double-press window: exit() posts a delayed message after this
	 * time, and the handler then clears mIsExit.
	 */
	private static final int TWO_CLICK_TIME = 2000;
	private View mFindMeituPhone;
	private View mGuardMeituPhone;
	private View mAboutFindMeituPhone;
	private TextView mGuardMeituState;

	/**
	 * Set by the first Back press and cleared by mBakcHandler; while it is true, another Back
	 * press finishes the activity and ends the process.
	 */
	boolean mIsExit; // end application the flag
	Handler mBakcHandler;
	FindMeituCheckOkBroadcast mFindMeituCheckOkBroadcast;
	BoundFindMeituUtilsOk mBoundFindMeituUtilsOk;
	FindMeituFlagUtils mFindMeituFlagUtils;
	/**
	 * Keeps the last location-permission dialog so showIsOpenLocationPermission does not stack a
	 * second one on top while it is showing.
	 */
	MeituAlertDialog mLocationPermissionDialog;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks up the guard entry only on the isMeituPhone path, and setGuardStateShow
		// checks the state label for null, so the two layouts can differ in these views.
		if(Utils.isMeituPhone(getApplication())){
			setContentView(R.layout.activity_main_meitu);
		}else{
			setContentView(R.layout.activity_main_not_meitu);
		}
		// Runs before init; the dialog's back button and cancelling both finish this activity,
		// while agreeing resets the flag so later onResume calls start guard checks.
		showPermissionAlertIfNeed(this);
		
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplicationContext());
		if(Utils.isMeituPhone(this)){
			Log.d(LOG_TAG + "hasAccount ? " + AccountUtils.hasMeituAccount(getApplicationContext()));
			// Without an account on this device type, the guard and shutdown-auth flags are
			// cleared so the stored state cannot show as opened.
			if(!AccountUtils.hasMeituAccount(getApplicationContext())){
				mFindMeituFlagUtils.setGuardState(false);
				mFindMeituFlagUtils.setShutdownAuthState(false);
			}
		}
		// The push service is started, with START_PUSH as both extra key and value, only when an
		// account exists.
		if(AccountUtils.hasMeituAccount(this)){
			Intent startService = new Intent();
			startService.putExtra(Constant.START_PUSH, Constant.START_PUSH);
			startService.setClass(this, InitializePushService.class);
			startService(startService);
		}
		init();
		// Created on the main thread; any message it receives just resets mIsExit, which closes
		// the double-press window that exit() opened.
		mBakcHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mIsExit = false;
				super.handleMessage(msg);
			};
		};
		
		// Both receivers are kept in fields so onDestroy can unregister them.
		registerCheckGuardStateBroadcast();
		registerFindMeituUtilsBoundOkBroadcast();
		Log.d(LOG_TAG + "is device ? " + Utils.isMeituPhone(getApplication()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_settings){
			showOptionsDialog();
		}
		return false;
	}

	/**
	 * Builds a list dialog from R.array.settings_option; only positions 0 and 1 act and dismiss
	 * it, and any other index leaves the dialog open.
	 */
	private void showOptionsDialog() {
		String[] mSettingsOptions = getResources().getStringArray(R.array.settings_option);
		final MeituAlertDialog dialog = new MeituAlertDialog(this);
		ListView optionsListView = dialog.setItems(mSettingsOptions);
		if(!isFinishing()){
			dialog.show();
		}
		optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0: // my meitu account
					// With an account the account page opens; otherwise LoginActivity opens with
					// FLAG_MY_ACCOUNT added to the intent flags.
					if(AccountUtils.hasMeituAccount(getApplicationContext())){
						intent = new Intent();
						intent.setClass(MainActivity.this, MyAccountActivity.class);
						startActivity(intent);
					}else{
						intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						intent.addFlags(Constant.FLAG_MY_ACCOUNT);
						startActivity(intent);
					}
					dialog.dismiss();
					break;
				case 1: // about findmeitu
					intent = new Intent(MainActivity.this, AboutActivity.class);
					startActivity(intent);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Must run after setContentView because it finds views in the chosen layout; mGuardMeituPhone
	 * stays null when Utils.isMeituPhone is false, which setViewsEnabled checks.
	 */
	public void init() {
		setActionBarLayout(R.layout.custom_actionbar_with_menu);
		mFindMeituPhone = findViewById(R.id.find_meitu);
		mFindMeituPhone.setOnClickListener(this);
		if(Utils.isMeituPhone(this)){
			mGuardMeituPhone = findViewById(R.id.guard_meitu);
			mGuardMeituPhone.setOnClickListener(this);
		}
		mAboutFindMeituPhone = findViewById(R.id.learn_meitu);
		mAboutFindMeituPhone.setOnClickListener(this);
		// mTitle is an inherited field and is written only when it is not null.
		if (mTitle !=null) {
			mTitle.setText(getString(R.string.find_meitu_phone));
		}
		mGuardMeituState = (TextView) findViewById(R.id.guard_meitu_phone_state);
		setGuardStateShow();
	}

	@Override
	protected void onResume() {
		// Re-enables the entries that onClick disabled before starting another screen, so coming
		// back here makes them tappable again.
		setViewsEnabled(true);
		setGuardStateShow();
		
		// Guard checks wait until the permission prompt is no longer due, which happens once its
		// agree button resets the flag.
		if(!PermissionUtils.ifShowPermissionDialog(getApplicationContext())){
			Log.d(LOG_TAG + "show permission ? --->" + (PermissionUtils.ifShowPermissionDialog(getApplicationContext()) ? false : true));
			checkGuardState(getApplication());
		}
		
		showIsOpenLocationPermission(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Entries are disabled at once so a quick second tap cannot start a screen twice; onResume
		// enables them again.
		setViewsEnabled(false);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.find_meitu:
			// Login is decided two ways: on isMeituPhone by the presence of an account, otherwise
			// by a non-empty stored login token. Missing credentials send the user to
			// LoginActivity with FLAG_FINDMEITU.
			if(Utils.isMeituPhone(getApplication())){
				if(AccountUtils.hasMeituAccount(getApplicationContext())){
					intent = new Intent();
					intent.setClass(this, FindMeituActivity.class);
					startActivity(intent);
				}else{
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.addFlags(Constant.FLAG_FINDMEITU);
					startActivity(intent);
				}
			}else{
				if(TextUtils.isEmpty(AccountUtils.getLoginTokenNotMeitu(getApplication()))){
					intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					intent.addFlags(Constant.FLAG_FINDMEITU);
					startActivity(intent);
				}else{
					intent = new Intent();
					intent.setClass(this, FindMeituActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.guard_meitu:
			intent = new Intent();
			intent.setClass(this, GuardSwitchActivity.class);
			// Passes the current guard flag so GuardSwitchActivity can start from it.
			intent.putExtra(Constant.IS_GUARD_OPENED, mFindMeituFlagUtils.getGuardState());
			startActivity(intent);
			break;
		case R.id.learn_meitu:
			intent = new Intent();
			intent.setClass(this, LearnFindMeituActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for Back, so only exit() decides whether the activity closes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered only if it was created, so a destroy before registration
		// does not unregister an unknown receiver.
		if(mFindMeituCheckOkBroadcast != null){
			unregisterReceiver(mFindMeituCheckOkBroadcast);
		}
		if(mBoundFindMeituUtilsOk != null){
			unregisterReceiver(mBoundFindMeituUtilsOk);
		}
		super.onDestroy();
	}

	/**
	 * 退出
	 */
	public void exit() {
		// First press sets the flag, shows a toast and schedules the reset after TWO_CLICK_TIME,
		// so a second press within 2000 ms finishes the activity and ends the process.
		if (!mIsExit) {

			mIsExit = true;
			Toast.makeText(this, R.string.reclick_to_finish, Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mBakcHandler.sendEmptyMessageDelayed(0, TWO_CLICK_TIME);

		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * mGuardMeituPhone is null when init skipped it, while init always sets the other two entries.
	 */
	private void setViewsEnabled(boolean state){
		if(mGuardMeituPhone != null){
			mGuardMeituPhone.setEnabled(state);
		}
		mFindMeituPhone.setEnabled(state);
		mAboutFindMeituPhone.setEnabled(state);
	}

	/**
	 * Reads the guard flag on every call, so the label follows writes made by updateGuardState or
	 * by other screens.
	 */
	private void setGuardStateShow() {
		if(mGuardMeituState != null){
			if (mFindMeituFlagUtils.getGuardState()) {
				mGuardMeituState.setText(R.string.has_opened);
			} else {
				mGuardMeituState.setText(R.string.has_closed);
			}
		}
	}
	
	/**
	 * The service check needs a network, isMeituPhone, a stored auth token and the find-phone
	 * flag; updateGuardState runs in every case so a pending force-offline flag is still handled.
	 */
	private void checkGuardState(Context context){
		if(Utils.isNetworkConnected(context) && Utils.isMeituPhone(context)){
			Log.d("has account > " + TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken()) + "; open findmeitu  ? " + mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone());
			if(!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
				if(mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone()){
					CheckGuardStateUtils.startCheckGuardStateService(context);
				}
			}
		}
		updateGuardState(context);
	}

	/**
	 * Acts only when the force-offline flag is set and clears it first, so the dialog appears once
	 * per set flag. The guard and shutdown-auth flags are cleared and the label refreshed before a
	 * non-cancelable dialog explains why, its text chosen by whether a master device exists.
	 */
	public void updateGuardState(Context context) {
		if(Utils.isMeituPhone(context)){
			Log.d(LOG_TAG + "checkGuardState(): mFindMeituFlagUtils.getIsForceOffline() ? " + mFindMeituFlagUtils.getIsForceOffline());
			if(mFindMeituFlagUtils.getIsForceOffline()){
				mFindMeituFlagUtils.setIsForceOffline(false);
				mFindMeituFlagUtils.setGuardState(false);
				mFindMeituFlagUtils.setShutdownAuthState(false);
				setGuardStateShow();
				
				final MeituAlertDialog dialog = new MeituAlertDialog(this);
				dialog.setCancelable(false);
				dialog.setDialogTitle(getString(R.string.dialog_tips));
				if(CheckGuardStateUtils.isHasMasterDevice(context)){
					dialog.addTextView(getString(R.string.tips_master_is_not_current_device), true);
				}else{
					dialog.addTextView(getString(R.string.tips_unbind_account), true);
				}
				dialog.setPositiveButton(getApplication().getString(R.string.meitu_common_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// This button opens LoginActivity with FLAG_USER_OTHER_ACCOUNT so the user can
				// sign in with another account.
				dialog.setNegativeButton(getString(R.string.dialog_other_account), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						intent.addFlags(Constant.FLAG_USER_OTHER_ACCOUNT);
						MainActivity.this.startActivity(intent);
					}
				});
				if(!isFinishing()){
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Listens for CheckGuardStateService.ACTION_CHECK_STATE_OK; each broadcast reruns
	 * updateGuardState so a force-offline result shows while this screen is alive.
	 */
	class FindMeituCheckOkBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG + "FindMeituCheckOkBroadcast:onReceive() ... ");
			updateGuardState(context);
		}
		
	}
	
	private void registerCheckGuardStateBroadcast(){
		mFindMeituCheckOkBroadcast = new FindMeituCheckOkBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CheckGuardStateService.ACTION_CHECK_STATE_OK);
		registerReceiver(mFindMeituCheckOkBroadcast, filter);
	}
	
	/**
	 * Refreshes the guard label when FindMeituFlagUtils sends ACTION_FINDMEITU_UTILS_BOUND_OK.
	 */
	class BoundFindMeituUtilsOk extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BoundFindMeituUtilsOk--->onReceive() ...");
			setGuardStateShow();
		}
		
		
	}
	private void registerFindMeituUtilsBoundOkBroadcast(){
		mBoundFindMeituUtilsOk = new BoundFindMeituUtilsOk();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FindMeituFlagUtils.ACTION_FINDMEITU_UTILS_BOUND_OK);
		registerReceiver(mBoundFindMeituUtilsOk, filter);
	}
    
	/**
	 * Shown only when PermissionUtils reports the prompt is due; declining or cancelling closes
	 * this activity.
	 */
	private void showPermissionAlertIfNeed(final Context context) {
		if (PermissionUtils.ifShowPermissionDialog(context)) {
			final MeituAlertDialog dialog = new MeituAlertDialog(context);
			dialog.setDialogTitle(context.getString(R.string.permission_title));
			dialog.addTextView(context.getString(R.string.permission_message),true);
			dialog.setNegativeButton(context.getString(R.string.meitu_common_back), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.this.finish();
				}
			});
			dialog.setPositiveButton(context.getString(R.string.meitu_common_agree), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PermissionUtils.resetShowPermissionFlag(context);
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					MainActivity.this.finish();					
				}
			});
			if(!isFinishing()){
				dialog.show();
			}
		}
	}
    
	/**
	 * Shown on every resume while Utils.isOpenLocationPermission is false, unless it is still up.
	 * OK stores true.
	 */
	private void showIsOpenLocationPermission(final Context context){
		if(!Utils.isOpenLocationPermission(context) && (mLocationPermissionDialog == null || !mLocationPermissionDialog.isShowing())){
			final MeituAlertDialog dialog = new MeituAlertDialog(context);
			// Stored before show so the isShowing check on the next resume sees this dialog.
			mLocationPermissionDialog = dialog;
			dialog.setCancelable(false);
			dialog.setDialogTitle(getString(R.string.location_permission_unopened_title));
			dialog.addTextView(getString(R.string.location_permission_unopened_message), true);
			dialog.setPositiveButton(getString(R.string.meitu_common_ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Utils.saveIsOpenLocationPermission(context, true);
				}
			});
			if(!isFinishing()){
				dialog.show();
			}
		}
		
	}
    	
}
