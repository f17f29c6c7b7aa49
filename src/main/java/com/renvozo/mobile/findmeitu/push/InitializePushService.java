/*
 * Decides whether the Getui push service should run and starts or stops it through PushManager. On
 * Meitu phones, onCreate binds an account service in the flag package and keeps its proxy in a
 * static field. onStartCommand honours explicit start or stop extras first. With neither extra, it
 * decides from account state: the bound service's auth token on Meitu phones, or AccountUtils
 * elsewhere. If the proxy is not bound yet, it binds again and makes the same decision inside the
 * connection callback. onDestroy unbinds whichever connection is stored.
 */
package com.renvozo.mobile.findmeitu.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.renvozo.findmeitu.service.IFindMeituService;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

/**
 * 初始化个推推送服务。
 */
public class InitializePushService extends Service {
	/**
	 * Action used to bind the account service on Meitu phones, in the flag service's package.
	 */
	private static final String ACTION_FINDMEITUFLAG = "android.intent.action.FindMeituFlagService";
	private String mAppkey = "";
	private String mAppsecret = "";
	private String mAppid = "";
	private Context mContext;
	/**
	 * Static, so it is shared by every instance in the process; it stays null until a bind
	 * callback fires, and onStartCommand treats null as not bound yet.
	 */
	private static IFindMeituService mIFindMeituService;
	/**
	 * Holds the latest connection; onDestroy unbinds it only when non-null.
	 */
	private static ServiceConnection mConn;

	private static final String LOG_TAG = InitializePushService.class.getSimpleName() + "--->";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG + "onCreate() ... ");
		// Binding and unbinding both go through this application context, so onDestroy must use
		// the same one.
		mContext = this.getApplication();
		if (Utils.isMeituPhone(mContext)) {
			// This connection only stores the proxy; no push decision is taken when it connects.
			mConn = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					Log.d(LOG_TAG + "onServiceConnected() called");
					mIFindMeituService = IFindMeituService.Stub.asInterface(service);
				}
			};

			Intent intent = new Intent(ACTION_FINDMEITUFLAG);
			// Setting the package makes the intent explicit; newer Android versions refuse to bind
			// implicit service intents.
			intent.setPackage(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG);
			mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all push handling, and the return value falls back to the superclass
		// default.
		if (intent != null) {
			// The extra must hold its own key as value; a start request is checked before a stop
			// request, so start wins when both are present.
			if (TextUtils.equals(intent.getStringExtra(Constant.START_PUSH), Constant.START_PUSH)) {
				Log.d(LOG_TAG + "start push is getui turn on ? " + PushManager.getInstance().isPushTurnedOn(this.getApplicationContext()));
				// Initialization runs only when push is off, so a repeated start request changes
				// nothing.
				if (PushManager.getInstance().isPushTurnedOn(this.getApplicationContext())) {
				} else {
					Log.d(LOG_TAG + "open slave push ...");
					PushManager.getInstance().initialize(this.getApplicationContext());
				}
			} else if (TextUtils.equals(intent.getStringExtra(Constant.STOP_PUSH), Constant.STOP_PUSH)) {
				Log.d(LOG_TAG + "stop push is getui turn on ? " + PushManager.getInstance().isPushTurnedOn(this.getApplicationContext()));
				if (PushManager.getInstance().isPushTurnedOn(this.getApplicationContext())) {
					// Stopping needs both push turned on and a saved client id; with no saved id
					// the stop request is ignored.
					if (TextUtils.isEmpty(Utils.getCID(this.getApplication()))) {
					} else {
						Log.d(LOG_TAG + "close slave push ...");
						PushManager.getInstance().stopService(this.getApplicationContext());
					}
				}
			} else {// 其他层次，判断后开启或关闭push 服务
				Log.d(LOG_TAG + "other action");
				if (Utils.isMeituPhone(mContext)) {
					// With the proxy already bound, the decision is made right here; otherwise a
					// fresh binding is made and the same decision runs in its callback.
					if (mIFindMeituService != null) {
						try {
							// With no saved client id, push is initialized whatever the account
							// state; PushReceiver saves the id once it arrives.
							if (TextUtils.isEmpty(Utils.getCID(mContext))) {
								Log.d(LOG_TAG + "clientid is null . start getui service ");
								PushManager.getInstance().initialize(this.getApplicationContext());
							} else {
								// A non-empty auth token from the bound service keeps push on; an
								// empty token stops push if it is running and an id is saved.
								if (!TextUtils.isEmpty(mIFindMeituService.getAuthtoken())) {
									PushManager.getInstance().initialize(this.getApplicationContext());
								} else {
									if (PushManager.getInstance().isPushTurnedOn(this.getApplicationContext())) {
										if (TextUtils.isEmpty(Utils.getCID(this.getApplication()))) {
										} else {
											Log.d(LOG_TAG + "account close push ...");
											PushManager.getInstance().stopService(this.getApplicationContext());
										}
									}
								}
							}

						} catch (RemoteException e) {
							// A failed remote call only prints the stack trace and leaves push
							// unchanged.
							e.printStackTrace();
						}
					} else {
						// Unlike the connection in onCreate, this one also runs the push decision
						// once the binding completes.
						mConn = new ServiceConnection() {

							@Override
							public void onServiceDisconnected(ComponentName name) {

							}

							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {
								Log.d(LOG_TAG + "onServiceConnected() called");
								mIFindMeituService = IFindMeituService.Stub.asInterface(service);
								try {
									Log.d(LOG_TAG + "has account ? " + !TextUtils.isEmpty(mIFindMeituService.getAuthtoken()));
									if (TextUtils.isEmpty(Utils.getCID(mContext))) {
										Log.d(LOG_TAG + "clientid is null . start getui service ");
										PushManager.getInstance().initialize(getApplicationContext());
									} else {
										if (!TextUtils.isEmpty(mIFindMeituService.getAuthtoken())) {
											PushManager.getInstance().initialize(getApplication());
										} else {
											if (PushManager.getInstance().isPushTurnedOn(getApplication())) {
												if (TextUtils.isEmpty(Utils.getCID(getApplication()))) {
												} else {
													Log.d(LOG_TAG + "close slave push ...");
													PushManager.getInstance().stopService(getApplication());
												}
											}
										}
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}

							}
						};
						Intent bindIntent = new Intent(ACTION_FINDMEITUFLAG);
						bindIntent.setPackage(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG);
						mContext.bindService(bindIntent, mConn, Context.BIND_AUTO_CREATE);
					}
				} else {
					// Without the flag service, the locally stored account decides: having an
					// account, or having no saved client id, initializes push; otherwise push is
					// stopped if on.
					Log.d(LOG_TAG + "has not account ? " + AccountUtils.hasMeituAccount(mContext));
					if (AccountUtils.hasMeituAccount(mContext)) {
						PushManager.getInstance().initialize(this.getApplication());
					} else {
						if (TextUtils.isEmpty(Utils.getCID(mContext))) {
							PushManager.getInstance().initialize(this.getApplication());
						} else {
							if (PushManager.getInstance().isPushTurnedOn(this.getApplication())) {
								if (TextUtils.isEmpty(Utils.getCID(this.getApplication()))) {
								} else {
									Log.d(LOG_TAG + "close push ...");
									PushManager.getInstance().stopService(this.getApplication());
								}
							}
						}
					}
				}
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Clearing the field after unbinding keeps a second onDestroy from unbinding the same
		// connection again.
		if (mConn != null) {
			mContext.unbindService(mConn);
			mConn = null;
		}
		super.onDestroy();
	}
}
