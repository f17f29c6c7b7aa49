/*
 * About screen that shows the app version and, on phones other than Meitu phones, reveals a
 * check-update button. A click disables the button, checks the network and then runs
 * CheckVersionStateTask with a token chosen by phone type. The task's result leads either to a
 * tips dialog or to an update dialog whose Update button starts UpdateVersionService with the
 * download URL. Every dialog button turns the check-update button back on, so a click path that
 * shows no dialog leaves it disabled.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.data.CheckVersionResult;
import com.renvozo.mobile.findmeitu.data.UpdateVersionConstant;
import com.renvozo.mobile.findmeitu.services.UpdateVersionService;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.FileUtils;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = AboutActivity.class.getSimpleName()
			+ "--->";

	private View btnCheckUpdate;
	private View mDivider1;
	private View mDivider2;

	private TextView mAppVersionView;
	private FindMeituFlagUtils mFindMeituFlagUtils;

	// 版本检查结果
	CheckVersionResult mCheckVersionResult;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication());
		setContentView(R.layout.layout_about);
		// This fills mTitle and mBack, which are used right below, so it must run after
		// setContentView and before them.
		setActionBarLayout(R.layout.custom_actionbar_no_menu);

		// init app title
		mTitle.setText(R.string.about);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		btnCheckUpdate = findViewById(R.id.btn_check_update);
		btnCheckUpdate.setOnClickListener(this);
		mDivider1 = findViewById(R.id.divider1);
		mDivider2 = findViewById(R.id.divider2);

		mAppVersionView = (TextView) findViewById(R.id.app_version);
		// 格式化显示版本号
		mAppVersionView.setText(String.format(
				getString(R.string.about_app_version), Utils.getVersion(this)));
		// show check update views for non-Meitu phones
		setViewsInvisiableForMeitu();
	}

	// CheckVersionState Async Task Temp Object
	CheckVersionStateTask mCheckVersionStateTask;

	@Override
	public void onClick(View v) {
		// Disabled for any click. Only the dialog buttons turn it back on, which stops a second
		// request from starting while one is running.
		setViewsEnabled(false);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_check_update:
			if (!Utils.isNetworkConnected(getApplicationContext())) {// no network
				showErrorDialog(getString(R.string.dialog_tips),
						getString(R.string.error_network));
			} else {

				if (Utils.isMeituPhone(getApplication())) {

					// With no auth token on a Meitu phone nothing is requested and no dialog is
					// shown, so the button stays disabled.
					if (mFindMeituFlagUtils == null
							|| TextUtils.isEmpty(mFindMeituFlagUtils
									.getAuthtoken()))
						break;
					String mToken = mFindMeituFlagUtils.getAuthtoken();

					// 启动进行网络请求AsyncTask
					mCheckVersionStateTask = new CheckVersionStateTask(mToken,
							getApplication());
					mCheckVersionStateTask.execute();
				} else {
					// Phones other than Meitu phones take their token from AccountUtils instead of
					// the flag store.
					mCheckVersionStateTask = new CheckVersionStateTask(
							AccountUtils
									.getLoginTokenNotMeitu(getApplication()),
							getApplication());
					mCheckVersionStateTask.execute();
				}

			}
			break;
		}
	}

	/**
	 * 美图手机隐藏检查更新功能
	 */
	private void setViewsInvisiableForMeitu() {
		// hide for meitu phone
		if (!Utils.isMeituPhone(getApplication())) {
			// Shown only on phones other than Meitu phones; otherwise the layout's own visibility
			// stays in force.
			btnCheckUpdate.setVisibility(View.VISIBLE);
			mDivider1.setVisibility(View.VISIBLE);
			mDivider2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * show error dialog
	 *
	 * @param title
	 * @param message
	 */
	private void showErrorDialog(String title, String message) {
		final MeituAlertDialog dialog = new MeituAlertDialog(
				AboutActivity.this);
		dialog.setCancelable(false);
		dialog.setDialogTitle(title);
		dialog.addTextView(message, true);
		dialog.setPositiveButton(
				getApplication().getString(R.string.meitu_common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setViewsEnabled(true);
					}
				});
		// Showing a dialog on an activity that is finishing would fail because its window is going
		// away.
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * show Enabled / Disabled
	 *
	 * @param isEnable
	 */
	private void setViewsEnabled(boolean isEnable) {
		btnCheckUpdate.setEnabled(isEnable);
	}

	/**
	 * 更新app提醒
	 *
	 * @param updateTitle
	 * @param updateTip
	 */
	private void showUpdateAPPDialog(String updateTitle, String updateTip) {
		final MeituAlertDialog dialog = new MeituAlertDialog(
				AboutActivity.this);
		dialog.setCancelable(false);
		dialog.setDialogTitle(updateTitle);
		dialog.addTextView(updateTip, true);
		dialog.setNegativeButton(
				getApplication().getString(R.string.meitu_common_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setViewsEnabled(true);
					}
				});
		dialog.setPositiveButton(getString(R.string.update),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						setViewsEnabled(true);
						// The download starts only when FileUtils reports the SD card as mounted;
						// otherwise a tips dialog explains why.
						if (FileUtils.isSDCardMount()) {
							// 启动服务进行下载
							if (mCheckVersionResult != null) {
								Intent intent = new Intent();
								intent.setClass(AboutActivity.this,
										UpdateVersionService.class);
								intent.putExtra(UpdateVersionConstant.APP_DOWNLOAD_URL,
										mCheckVersionResult.getUrl());
								// The service passes this name to FileUtils.createFileIfNotExist
								// before it downloads.
								intent.putExtra(UpdateVersionConstant.APP_NAME, UpdateVersionConstant.MY_APP_NAME);
								startService(intent);
							}
						} else {
							showErrorDialog(
									getString(R.string.dialog_tips),
									getString(R.string.sdcard_is_not_mount));
						}
					}
				});
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * check app version
	 */
	class CheckVersionStateTask extends AsyncTask<String, Void, String> {

		private Context context;
		private String access_token;

		/**
		 * check version
		 *
		 * @param access_token
		 * @param context
		 */
		private CheckVersionStateTask(String access_token, Context context) {
			this.access_token = access_token;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Any failure is swallowed and the empty string is returned, which onPostExecute turns
			// into the server-error dialog.
			String result = "";
			try {
				Log.d(LOG_TAG + "CheckVersionStateTask:doInBackground() ... ");
				result = CloudHelper.checkVersionState(access_token, context);
			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				mCheckVersionResult = new CheckVersionResult();
				mCheckVersionResult.parserStatusResponce(result);
				// Only the exact string "true" counts as up to date; any other value, null
				// included, offers the update.
				if (TextUtils.equals(mCheckVersionResult.getIsUpToDate(),
						"true")) {// 已经是最近版本号
					showErrorDialog(getResources().getString(R.string.dialog_tips), getResources()
							.getString(R.string.version_is_latest));
				} else {
					// The message is the version label followed by the version, then a newline and
					// the description.
					showUpdateAPPDialog(mCheckVersionResult.getCaption(), getString(R.string.version_code)+mCheckVersionResult.getVersion()+"\n"+mCheckVersionResult.getDescription());
				}
			} else {
				showErrorDialog(getString(R.string.dialog_tips), getString(R.string.server_error));
			}
		}
	}

}
