/*
 * Shows the signed-in account's phone number and its used and total storage, and offers two
 * actions that each need the account password: clearing cloud data and leaving the account. On
 * every resume it picks a token and fetches the account info on a background task. If
 * Utils.isMeituPhone is true the token is FindMeituFlagUtils.getAuthtoken(); otherwise it is
 * AccountUtils.getLoginTokenNotMeitu. Tapping an item disables both items, and they are enabled
 * again when the resulting popup's OK is tapped or a confirm dialog closes. Each confirm dialog
 * runs its own chain of background tasks, and the exit dialog's dismiss listener moves to
 * LoginActivity once no account is left.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.data.CommonResult;
import com.renvozo.mobile.findmeitu.data.UserCentersResult;
import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.CMDStatusUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

/**
 * Also serves as the click listener for the back button and both account items; onClick dispatches
 * on the view id.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "MyAccountActivity--->";

    private TextView mPhone;
    private TextView mUsedVolume;
    private TextView mTotalVolume;
    private RelativeLayout mClearCloudData;
    private Button mExitAccount;

    /**
     * Both dialogs are built again on each tap, so these fields hold only the most recent
     * instance.
     */
    ClearCloudDataConfirmDialog mClearCloudDataConfirmDialog;
    ExitFindMeituConfirmDialog mExitFindMeituConfirmDialog;
    FindMeituFlagUtils mFindMeituFlagUtils;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_my_account);
        // Created before init because init reads the stored user name from it.
        mFindMeituFlagUtils = new FindMeituFlagUtils(getApplication( ));
        init( );
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume( ) {
        super.onResume( );
        // Re-enables the items before refetching, so the screen is usable after returning with a
        // tap still pending. The info is fetched again on each resume.
        setViewsEnabled(true);
        getUserCentersInfo();
    }

    private void getUserCentersInfo() {
        // The token source depends on the device type. With no token, all three fields show
        // my_account_null and no request is made.
        if (Utils.isMeituPhone(getApplication())) {
            if (mFindMeituFlagUtils != null&& !TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
                String mToken = mFindMeituFlagUtils.getAuthtoken();
                GetUserCentersInfoTask task = new GetUserCentersInfoTask(mToken, getApplication());

                // Any arguments to execute are ignored; the task reads the token and context
                // passed to its constructor.
                task.execute();
            } else {
                mPhone.setText(getString(R.string.my_account_null));
                mUsedVolume.setText(getString(R.string.my_account_null));
                mTotalVolume.setText(getString(R.string.my_account_null));
            }
        } else {
            if (TextUtils.isEmpty(AccountUtils.getLoginTokenNotMeitu(getApplication()))) {
                mPhone.setText(getString(R.string.my_account_null));
                mUsedVolume.setText(getString(R.string.my_account_null));
                mTotalVolume.setText(getString(R.string.my_account_null));
            } else {
                GetUserCentersInfoTask task = new GetUserCentersInfoTask(AccountUtils.getLoginTokenNotMeitu(getApplication()),
                        getApplication());

                task.execute();
            }
        }
    }

    private void init( ) {
        // mBack and mTitle are BaseActivity fields, and they are used only after the action bar
        // layout is set here.
        setActionBarLayout(R.layout.custom_actionbar_no_menu);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitle.setText(R.string.my_account);
        mPhone = ( TextView ) findViewById(R.id.my_account_phone);
        mUsedVolume = ( TextView ) findViewById(R.id.my_account_used_volume);
        mTotalVolume = ( TextView ) findViewById(R.id.my_account_total_volume);
        mClearCloudData = ( RelativeLayout ) findViewById(R.id.my_account_clear_cloud_data);
        mClearCloudData.setOnClickListener(this);
        mExitAccount = ( Button ) findViewById(R.id.my_account_exit);
        mExitAccount.setOnClickListener(this);
        
        // A stored non-empty user name replaces the my_account title. With none, the title keeps
        // the string resource.
        if(mFindMeituFlagUtils!=null&&!TextUtils.isEmpty(mFindMeituFlagUtils.getUserName())){
        		mTitle.setText(mFindMeituFlagUtils.getUserName( ));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Every tap disables both items, including back, which finishes the screen. The two action
        // paths below end in a popup or a dialog whose OK or dismissal enables the items again.
        setViewsEnabled(false);
        if (v.getId() == R.id.back) {
            this.finish();
        } else {
            // Offline taps stop here with the network error popup, before any token or account
            // check. The popup's OK re-enables the items.
            if (!Utils.isNetworkConnected(this)) {
                showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
                return;
            }
            switch (v.getId()) {
                case R.id.my_account_clear_cloud_data:
					// Clearing needs a token from the same source that getUserCentersInfo uses.
					// Without one, the no_meitu_account popup appears instead of the dialog.
					if (Utils.isMeituPhone(getApplication())) {
						if (mFindMeituFlagUtils != null
								&& !TextUtils.isEmpty(mFindMeituFlagUtils
										.getAuthtoken())) {
							showClearCloundDataDialog(MyAccountActivity.this);
						} else {
							showErrorDialog(getString(R.string.dialog_tips),
									getString(R.string.no_meitu_account));
						}
					} else {// no meitu login in
						if (!TextUtils.isEmpty(AccountUtils
								.getLoginTokenNotMeitu(getApplication()))) {
							showClearCloundDataDialog(MyAccountActivity.this);
						} else {
							showErrorDialog(getString(R.string.dialog_tips),
									getString(R.string.no_meitu_account));
						}
					}
                    break;
                case R.id.my_account_exit:
                	// Exit is gated on AccountUtils.hasMeituAccount rather than on the token
                	// checked for clearing.
                	if (AccountUtils.hasMeituAccount(getApplicationContext())) {
						showComfirmCloseDialog(MyAccountActivity.this);
					} else {// no meitu login in
						showErrorDialog(getString(R.string.dialog_tips),
								getString(R.string.no_meitu_account));
					}
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty value falls back to my_account_null. It is used for each field read from a
     * non-empty response.
     */
    public void setItemDefaultIfNull(String result, TextView textView) {
        if (TextUtils.isEmpty(result)) {
            textView.setText(getString(R.string.my_account_null));
        } else {
            textView.setText(result);
        }
    }

    /**
     * Same fallback as above but with no_net_load_data. Its only callers pass an empty string, so
     * it always shows that text.
     */
    public void setItemDefaultIfNoNet(String result, TextView textView) {
        if (TextUtils.isEmpty(result)) {
            textView.setText(getString(R.string.no_net_load_data));
        } else {
            textView.setText(result);
        }
    }

    /**
     * Fetches the account info string off the UI thread. Offline and any exception both become an
     * empty string, which onPostExecute treats as a failed fetch.
     */
    class GetUserCentersInfoTask extends AsyncTask<String, Void, String> {

        private String access_token;
        private Context context;

        /**
         * The context is the Application object passed by getUserCentersInfo.
         */
        private GetUserCentersInfoTask(String access_token, Context context) {
            this.access_token = access_token;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            try {
                // The network is checked again on the worker thread, because it can change between
                // the tap or resume and the moment the task runs.
                if (!Utils.isNetworkConnected(MyAccountActivity.this)) {
                    return "";
                }
                return CloudHelper.getUserCentersInfo(access_token, context);
            } catch (Exception e) {
                Log.d(LOG_TAG + "GetUserCentersInfoTask-->Exception : " + e.getMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(String input) {
            // Example: if getPhone() returns a number and getUsedStorage() returns empty, the
            // phone is shown and used storage shows my_account_null. An empty input shows the
            // network popup and no_net_load_data in all three fields.
            if (!TextUtils.isEmpty(input)) {
                UserCentersResult result = new UserCentersResult();
                result.parserStatusResponce(input);
                setItemDefaultIfNull(result.getPhone(), mPhone);
                setItemDefaultIfNull(result.getUsedStorage(), mUsedVolume);
                setItemDefaultIfNull(result.getTotalStorage(), mTotalVolume);
            } else {
                // The popup's OK calls setViewsEnabled(true), so the items end up enabled even
                // though nothing was fetched.
                showErrorDialog(getString(R.string.dialog_tips), getString(R.string.error_network));
                setItemDefaultIfNoNet("", mPhone);
                setItemDefaultIfNoNet("", mUsedVolume);
                setItemDefaultIfNoNet("", mTotalVolume);
            }
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing. The listener can be set after
     * show, because dismissal only comes from a later UI event on this same thread.
     */
    private void showClearCloundDataDialog(Context context) {
        mClearCloudDataConfirmDialog = new ClearCloudDataConfirmDialog(context);
        if (!isFinishing()) {
            mClearCloudDataConfirmDialog.show();
        }
        mClearCloudDataConfirmDialog.setOnDismissListener(mClearCloundDataDismissListener);
    }

    /**
     * The dismiss listener set here both re-enables the items and decides whether to leave for the
     * login screen.
     */
    private void showComfirmCloseDialog(Context context) {
        mExitFindMeituConfirmDialog = new ExitFindMeituConfirmDialog(context);
        mExitFindMeituConfirmDialog.show();
        mExitFindMeituConfirmDialog.setOnDismissListener(mExitDialogDismissListener);
    }

    /**
     * Both account items share one enabled state. It is turned off on each tap and back on after a
     * popup or dialog closes.
     */
    private void setViewsEnabled(boolean enabled) {
        mClearCloudData.setEnabled(enabled);
        mExitAccount.setEnabled(enabled);
    }

    /**
     * The popup is not cancelable, so its OK button is the only way out and the place where the
     * items are re-enabled. It is not shown while the activity is finishing.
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
                setViewsEnabled(true);
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs on every dismissal of the exit dialog, including cancel. Only when
     * AccountUtils.hasMeituAccount now reports false does it stop the push service, open
     * LoginActivity with FLAG_MY_ACCOUNT and finish this screen.
     */
    private DialogInterface.OnDismissListener mExitDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            setViewsEnabled(true);
            Log.d(LOG_TAG + "mExitDialogDismissListener---> mDismissListener...AccountUtils.hasAccount() = " + AccountUtils.hasMeituAccount(getApplicationContext()));
            if (!AccountUtils.hasMeituAccount(getApplicationContext())) {
                Intent stopPushIntent = new Intent();
                // The extra uses Constant.STOP_PUSH as both key and value.
                stopPushIntent.putExtra(Constant.STOP_PUSH, Constant.STOP_PUSH);
                stopPushIntent.setClass(MyAccountActivity.this, InitializePushService.class);
                MyAccountActivity.this.startService(stopPushIntent);
                Intent intent = new Intent();
                intent.setClass(MyAccountActivity.this, LoginActivity.class);
                intent.addFlags(Constant.FLAG_MY_ACCOUNT);
                MyAccountActivity.this.startActivity(intent);
                MyAccountActivity.this.finish();
            }
        }
    };

    private DialogInterface.OnDismissListener mClearCloundDataDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            setViewsEnabled(true);
        }
    };




    /**
     * Dialog that clears cloud data after the account password is entered. The confirm button
     * stays disabled until at least 6 characters are typed, and input is capped at 16. Confirm
     * starts ClearCloudDataTask, and the dialog stays locked until a result popup's OK.
     */
    public class ClearCloudDataConfirmDialog extends MeituAlertDialog {
        private static final String LOG_TAG = "ClearCloudDataConfirmDialog--->";
        private static final int PASSWORD_MAX_LENGTH = 16;
        private EditText mPasswordText;
        private View mSureView;
        private View mCancelView;
        private Context mContext;
        /**
         * A separate instance from the activity's, built from the dialog's context. It is read
         * when confirm picks the token.
         */
        FindMeituFlagUtils mFindMeituFlagUtils;

        public ClearCloudDataConfirmDialog(Context context) {
            super(context);
            mContext = context;
            mFindMeituFlagUtils = new FindMeituFlagUtils(mContext);
            initView(context);
            // Keeps the soft keyboard showing so the focused password field can be typed into at
            // once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
                    // Example: "abc12" (length 5) leaves confirm disabled and "abc123" (length 6)
                    // enables it. With the LengthFilter, valid lengths run from 6 to 16.
                    if (mPasswordText.getText( ).length( ) < 6) {
                        mSureView.setEnabled(false);
                    } else {
                        mSureView.setEnabled(true);
                    }
                }
            }
        };


        private void initView(Context context) {
            // Back presses do not close the dialog. Only cancel or a successful clear dismiss it.
            this.setCancelable(false);
            setDialogTitle(mContext.getString(R.string.clear_cloud_data_title));
            addTextView(mContext.getString(R.string.clear_cloud_data_tips), false);
            addTextView(mContext.getString(R.string.please_input_account_password), false);
            mPasswordText = addEditText(true);
            mPasswordText.setHint(R.string.hint_password);
            mPasswordText.setFilters(new InputFilter[]{
                    //设置最大长度
                    new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)
            });
            mPasswordText.requestFocus();
            mPasswordText.addTextChangedListener(mPasswordTextWatcher);
            // The button views are captured before their listeners are set, so the watcher and
            // setViewsEnabled can toggle them. Confirm starts disabled because the field starts
            // empty.
            mSureView = mPositiveButton;
            mSureView.setEnabled(false);
            mCancelView = mNegativeButton;
            setPositiveButton(mContext.getString(R.string.clear_cloud_data_now), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This call resolves to the dialog's own setViewsEnabled, not the activity's.
                    // It locks the field and both buttons before the task starts.
                    setViewsEnabled(false);
                    if (Utils.isMeituPhone(mContext)) {//meitu login in
                        // The token source mirrors the activity's device check, and the typed
                        // password is sent with it.
                        ClearCloudDataTask task = new ClearCloudDataTask(mFindMeituFlagUtils.getAuthtoken(), mPasswordText.getText().toString());
                        task.execute();
                    } else {// no meitu login in
                        ClearCloudDataTask task = new ClearCloudDataTask(AccountUtils.getLoginTokenNotMeitu(mContext), mPasswordText.getText().toString());
                        task.execute();
                    }

                }
            });
            setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Locks the dialog, then dismisses it. The activity's dismiss listener then
                    // re-enables its items.
                    setViewsEnabled(false);
                    ClearCloudDataConfirmDialog.this.dismiss();
                }
            });
        }

        /**
         * Enabling reapplies the 6-character minimum rather than turning confirm on. Example:
         * after the field is cleared to "", enabling leaves confirm off while the field and cancel
         * turn on. Disabling turns all three off.
         */
        private void setViewsEnabled(boolean enabled) {
            if (enabled) {
                if (mPasswordText.getText( ).length( ) < 6) {
                    mSureView.setEnabled(!enabled);
                } else {
                    mSureView.setEnabled(enabled);
                }
                mPasswordText.setEnabled(enabled);
                mCancelView.setEnabled(enabled);
            } else {
                mSureView.setEnabled(enabled);
                mPasswordText.setEnabled(enabled);
                mCancelView.setEnabled(enabled);
            }
        }

        /**
         * The OK handler clears and refocuses the password, so a retry starts empty and confirm is
         * off by the length rule. isFinishing here is the outer activity's method.
         */
        private void showErrorDialog(String title, String msg) {
            final MeituAlertDialog dialog = new MeituAlertDialog(mContext);
            dialog.setCancelable(false);
            dialog.setDialogTitle(title);
            dialog.addTextView(msg, true);
            dialog.setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPasswordText.setText("");
                    mPasswordText.requestFocus();
                    dialog.dismiss();
                    setViewsEnabled(true);
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }


        /**
         * Sends the token, the password and Utils.getIMEI to CloudHelper.clearCloudData. A false
         * return marks the result as an error without setting an error code.
         */
        private class ClearCloudDataTask extends AsyncTask<String, Void, CommonResult> {
            private String access_token;
            private String password;

            private ClearCloudDataTask(String access_token, String password) {
                this.access_token = access_token;
                this.password = password;
            }

            @Override
            protected CommonResult doInBackground( String... args ) {
                CommonResult result = new CommonResult( );
                try {
                    // Offline gives an error whose code is the network message, and no request is
                    // sent.
                    if (Utils.isNetworkConnected(mContext)) {
                    	 result.setError(!CloudHelper.clearCloudData(access_token, password, Utils.getIMEI(mContext), mContext));
                    } else {
                         result.setError(true);
                         result.setErrorCode( mContext.getString(R.string.error_network) );
                    }
                } catch ( Exception e ) {
                    result.setErrorCode(e.getMessage());
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(CommonResult result) {
                // On error, a popup with the code is shown and the dialog stays open for a retry.
                // On success, the cloud_data_cleared popup appears and this dialog is dismissed,
                // which fires the activity's re-enable listener.
                if (result.isError( )) {
                    showErrorDialog(mContext.getString(R.string.dialog_tips), result.getErrorCode());
                }else {
              	 	showErrorDialog(mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cloud_data_cleared));
              	 	ClearCloudDataConfirmDialog.this.dismiss();
                }
            }

            @Override
            protected void onPreExecute( ) {
                // Locks the dialog before the request. It is unlocked only by a popup's OK or left
                // locked when the dialog closes.
                setViewsEnabled(false);
            }
        }
    }


    /**
     * Dialog that leaves the account after the password is confirmed. Confirm runs LoginTask to
     * check the password under the "logout" action. On success, local account state is cleared
     * through one of several paths that end in dismiss(), and the activity's listener then routes
     * to LoginActivity once no account remains.
     */
    public class ExitFindMeituConfirmDialog extends MeituAlertDialog {
        private static final String LOG_TAG = "ExitFindMeituConfirmDialog--->";
        private static final int PASSWORD_MAX_LENGTH = 16;
        private EditText mPasswordText;
        private View mSureView;
        private View mCancelView;
        private Context mContext;
        FindMeituFlagUtils mFindMeituFlagUtils;

        public ExitFindMeituConfirmDialog(Context context) {
            super(context);
            mContext = context;
            // Built from getContext(), the dialog's own context, rather than the constructor
            // argument.
            mFindMeituFlagUtils = new FindMeituFlagUtils(getContext());
            initView(context);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
                    // Uses the same 6-to-16 rule as the clear dialog: confirm turns on from the
                    // sixth character.
                    if (mPasswordText.getText( ).length( ) < 6) {
                        mSureView.setEnabled(false);
                    } else {
                        mSureView.setEnabled(true);
                    }
                }
            }
        };


        private void initView(Context context) {
            this.setCancelable(false);
            setDialogTitle(mContext.getString(R.string.exit_account_title));
            addTextView(mContext.getString(R.string.exit_account_tips), false);
            addTextView(mContext.getString(R.string.please_input_account_password), false);
            mPasswordText = addEditText(true);
            mPasswordText.setHint(R.string.hint_password);
            mPasswordText.setFilters(new InputFilter[]{
                    //设置最大长度
                    new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)
            });
            mPasswordText.requestFocus();
            mPasswordText.addTextChangedListener(mPasswordTextWatcher);
            mSureView = mPositiveButton;
            mSureView.setEnabled(false);
            mCancelView = mNegativeButton;
            setPositiveButton(mContext.getString(R.string.meitu_common_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    setViewsEnabled(false);
                    // Without an account, the popup is shown and this dialog dismissed, so the
                    // activity's listener finds no account and leaves for LoginActivity.
                    if (AccountUtils.hasMeituAccount(getContext())) {
                    	String authToken;
                    	// The token comes from the same device-dependent source as elsewhere in
                    	// this screen.
                    	if (Utils.isMeituPhone(getContext())) {
                    		authToken = mFindMeituFlagUtils.getAuthtoken();
                    	}else {
                    		authToken = AccountUtils.getLoginTokenNotMeitu(getContext());
                    	}
                    	LoginTask loginTask = new LoginTask(authToken, mPasswordText.getText().toString());
                    	loginTask.execute();
                    } else {
                    	showErrorDialog( getContext().getString(R.string.dialog_tips), getContext().getString(R.string.no_meitu_account));
                    	dismiss ();
                    }
                }
            });
            setNegativeButton(mContext.getString(R.string.meitu_common_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Locks the dialog, then dismisses it. The activity's listener decides whether
                    // to leave the screen.
                    setViewsEnabled(false);
                    ExitFindMeituConfirmDialog.this.dismiss();
                }
            });
        }

        /**
         * Same rule as the clear dialog: enabling keeps confirm off below 6 characters, and
         * disabling turns all three views off.
         */
        private void setViewsEnabled(boolean enabled) {
            if (enabled) {
                if (mPasswordText.getText( ).length( ) < 6) {
                    mSureView.setEnabled(!enabled);
                } else {
                    mSureView.setEnabled(enabled);
                }
                mPasswordText.setEnabled(enabled);
                mCancelView.setEnabled(enabled);
            } else {
                mSureView.setEnabled(enabled);
                mPasswordText.setEnabled(enabled);
                mCancelView.setEnabled(enabled);
            }
        }

        /**
         * The OK handler empties and refocuses the password, then unlocks the dialog with confirm
         * off until 6 characters are typed again.
         */
        private void showErrorDialog(String title, String msg) {
            final MeituAlertDialog dialog = new MeituAlertDialog(getContext());
            dialog.setCancelable(false);
            dialog.setDialogTitle(title);
            dialog.addTextView(msg, true);
            dialog.setPositiveButton(getContext().getString(R.string.meitu_common_ok), new View.OnClickListener() {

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

        /**
         * Checks the typed password with CloudHelper.isPasswordCorrect under the "logout" action.
         * A false return or no network marks the result as an error.
         */
        private class LoginTask extends AsyncTask<String, Void, CommonResult> {
            private String password;
            private String authToken;
            private LoginTask(String authToken , String password) {
                this.password = password;
                this.authToken = authToken;
            }

            @Override
            protected CommonResult doInBackground(String... args) {
                boolean error = false;
                CommonResult result = new CommonResult();
                try {
                    if (Utils.isNetworkConnected(getContext())) {
                    	error = !CloudHelper.isPasswordCorrect( authToken , "logout" , password, getContext( ));
                        result.setError( error );
                    } else {
                        result.setError(true);
                        result.setErrorCode(getContext( ).getString(R.string.error_network));
                    }
                } catch ( Exception e ) {
                    result.setErrorCode(e.getMessage());
                    e.printStackTrace();
                    Log.d(LOG_TAG + "LoginTask():Exception is " + e.toString());
                }
                Log.d(LOG_TAG + "LoginTask():result.getErrorCode() is " + result.getErrorCode());
                return result;
            }

            /**
             * On success, the device is checked. Off Utils.isMeituPhone, cleanLoginInfoNotMeitu
             * runs and the dialog is dismissed. On it, with a stored token, a device flagged as
             * open for find-phone first unbinds its client id; otherwise closeFindMeitu runs
             * directly.
             */
            @Override
            protected void onPostExecute(CommonResult result) {
                if (!result.isError()) {
                    // Lock and alarming statuses are cleared before any branch, so they stay
                    // cleared even if a later unbind or close step fails.
                    CMDStatusUtils.clearLockStatus(getContext( ));
                    CMDStatusUtils.clearAlarmingStatus(getContext( ));
                    if (Utils.isMeituPhone(getContext( ))) {
                    	if (!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken()) ) {
                    		boolean ifOpenFindPhone = mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone();
                    		Log.d(LOG_TAG + "LoginTask():ifOpenFindPhone is " + ifOpenFindPhone);
                        	if (ifOpenFindPhone) {
                        		UnbindClientIdTask unbindClientIdTask = new UnbindClientIdTask();
                        		unbindClientIdTask.execute();
                        	}else {
                        		closeFindMeitu();
                        	}
                    	}
                    }else {
                    	AccountUtils.cleanLoginInfoNotMeitu(getContext());
                    	dismiss();
                    }
                } else {
                	// A wrong password or no network shows a popup with the code. Its OK clears
                	// the field and unlocks the dialog.
                	showErrorDialog(getContext( ).getString(R.string.dialog_tips), result.getErrorCode());
                }
            }

            @Override
            protected void onPreExecute( ) {
                setViewsEnabled(false);
            }
        }


        /**
         * Reached after UnbindClientIdTask succeeds, or directly when the device flag is off. If
         * getCurrentDeviceIsOpenFindPhone is true, it runs CloseFindMeituTask for the server-side
         * close. If the flag is false and a token exists, it blanks the stored token, uid, user
         * name and lock password, resets the flags, and dismisses.
         */
        private void closeFindMeitu() {
        	if (Utils.isMeituPhone(getContext( ))) {
        		boolean ifOpenFindPhone = false;
        		if(!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())){
        			ifOpenFindPhone = mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone();
        		}
        		Log.d(LOG_TAG + "UnbindClientIdTask():ifOpenFindPhone is " + ifOpenFindPhone);
                // Example: flag true → UnbindClientIdTask → closeFindMeitu → CloseFindMeituTask →
                // exitOperation. Flag false → local reset here.
                if (ifOpenFindPhone) {
                	CloseFindMeituTask task = new CloseFindMeituTask();
            		task.execute();
                }else{
                	if(!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())){
						mFindMeituFlagUtils.setAuthtoken("");
						mFindMeituFlagUtils.setUid("");
						mFindMeituFlagUtils.setUserName("");
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(false);
						mFindMeituFlagUtils.setLockPassword("");
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(false);
						mFindMeituFlagUtils.setGuardState(false);
						mFindMeituFlagUtils.setShutdownAuthState(false);
						dismiss();
                	}
                }
        	}else{
        		// Off Utils.isMeituPhone, only the login from AccountUtils is cleared before
        		// dismissing.
        		AccountUtils.cleanLoginInfoNotMeitu(getContext());
            	dismiss();
        	}
        }
        
        /**
         * A fuller reset than closeFindMeitu's local branch: it also removes the lose-phone type
         * and blanks the stored password, the lose-device name and the force-offline flag. It acts
         * only when a token is stored and runs after a successful server close.
         */
        private void exitOperation(){
        			if(!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())){
                		Utils.removeLosePhoneType(getContext());
						mFindMeituFlagUtils.setAuthtoken("");
						mFindMeituFlagUtils.setUid("");
						mFindMeituFlagUtils.setUserName("");
						mFindMeituFlagUtils.setCurrentDeviceIsOpenFindPhone(false);
						mFindMeituFlagUtils.setLockPassword("");
						mFindMeituFlagUtils.setIsExistOpenFindPhoneDevice(false);
						mFindMeituFlagUtils.setGuardState(false);
						mFindMeituFlagUtils.setPassword("");
						mFindMeituFlagUtils.setLoseDeviceName("");
						mFindMeituFlagUtils.setShutdownAuthState(false);
						mFindMeituFlagUtils.setIsForceOffline(false);
						dismiss();
            		}
        }

        /**
         * Asks CloudHelper.closeFindMeitu to close the feature for this IMEI, using the stored
         * token and the password typed in the dialog. Its onPreExecute locks the dialog.
         */
        class CloseFindMeituTask extends AsyncTask<Void, Void, CommonResult> {
    		public CloseFindMeituTask() {
    		}

    		@Override
    		protected void onPreExecute() {
    			setViewsEnabled(false);
    			super.onPreExecute();
    		}

    		@Override
    		protected CommonResult doInBackground(Void... param) {
    			CommonResult result = new CommonResult();
    			try {
    				// Offline gives an error with the network message and no request is sent.
    				if (Utils.isNetworkConnected(getContext())) {
							result.setError(!CloudHelper.closeFindMeitu(
									mFindMeituFlagUtils.getAuthtoken(),
									Utils.getIMEI(getContext()),
									mPasswordText.getText().toString(),
									getContext()));
    				} else {
    					result.setError(true);
    					result.setErrorCode(getContext().getString(
    							R.string.error_network));
    				}
    			} catch (Exception e) {
    				result.setErrorCode(e.getMessage());
    				e.printStackTrace();
    				Log.d(LOG_TAG
    						+ "CloseFindMeituTask():Exception is " + e.toString());
    			}
    			Log.d(LOG_TAG
    					+ "CloseFindMeituTask():doInBackground--->close result is "
    					+ result.getErrorCode());
    			return result;
    		}

    		@Override
    		protected void onPostExecute(CommonResult result) {
    			if (!result.isError()) {
    				// The ACTION_STOP_GETUI_SERVICE broadcast is sent before exitOperation clears
    				// the token.
    				Intent intentStopGetuiService = new Intent(Constant.ACTION_STOP_GETUI_SERVICE);
					Log.d(LOG_TAG + "stop master getui service send ACTION_STOP_GETUI_SERVICE");
					getContext().sendBroadcast(intentStopGetuiService);
    					exitOperation();
    			} else {
    				// On failure the dialog stays open. The popup's OK clears the password, which
    				// the close request reads, so a retry starts with a new entry.
    				showErrorDialog(
    						getContext().getString(R.string.dialog_tips),
    						result.getErrorCode());
    			}
    			super.onPostExecute(result);
    		}
    	}
                
                
        /**
         * Unbinds this device's client id, Utils.getCID, from the account. Success continues in
         * closeFindMeitu, and failure shows the popup.
         */
        class UnbindClientIdTask extends AsyncTask<Void, Void, CommonResult> {
    		public UnbindClientIdTask() {
    		}

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}

    		@Override
    		protected CommonResult doInBackground(Void... param) {
    			CommonResult result = new CommonResult();
    			try {
    				if (Utils.isNetworkConnected(getContext( ))) {
    					// An empty token becomes a no_meitu_account error instead of a request.
    					if (!TextUtils.isEmpty(mFindMeituFlagUtils.getAuthtoken())) {
    						boolean ifOpenFindPhone = mFindMeituFlagUtils.getCurrentDeviceIsOpenFindPhone();
    						boolean ifFindPhoneOpen = mFindMeituFlagUtils.getIsExistOpenFindPhoneDevice( );
    						Log.d(LOG_TAG + "UnbindClientIdTask():ifOpenFindPhone is " + ifOpenFindPhone + "--ifFindPhoneOpen is --"+ ifFindPhoneOpen);
    						String is_master;
    						// is_master is "1" only when both getCurrentDeviceIsOpenFindPhone and
    						// getIsExistOpenFindPhoneDevice are true. Example: true and false
    						// gives "0".
    						if (ifOpenFindPhone&&ifFindPhoneOpen) {
    							is_master = "1";
    						}else {
    							is_master = "0";
    						}
    						// A false return from CloudHelper.unBindGetuiCID marks the result as
    						// an error without setting an error code.
    						result.setError(!CloudHelper.unBindGetuiCID(mFindMeituFlagUtils.getAuthtoken(), Utils.getIMEI(getContext( )), Utils.getCID(getContext( )), is_master, getContext()));
    					}else {
    						result.setError(true);
    						result.setErrorCode( getContext().getString(R.string.no_meitu_account) );
    					}
    				} else {
    					result.setError(true);
    					result.setErrorCode(getContext().getString(R.string.error_network));
    				}
    			} catch (Exception e) {
    				result.setErrorCode(e.getMessage());
    				e.printStackTrace();
    				Log.d(LOG_TAG + "UnbindClientIdTask():Exception is " + e.toString());
    			}
    			return result;
    		}

    		@Override
    		protected void onPostExecute(CommonResult result) {
    			super.onPostExecute(result);
    			if (!result.isError()) {
    				closeFindMeitu();
    			} else {
    				showErrorDialog(
    						getContext().getString(R.string.dialog_tips),
    						result.getErrorCode());
    			}
    		}
    	}
    }

}
