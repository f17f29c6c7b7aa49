/*
 * Robolectric tests that drive the account screens end to end: login, register, password reset,
 * the account page, clearing cloud data and logging out. Each test gets a fresh server and reset
 * static state from AppRun and creates accounts through CloudHelper. It then types into real
 * views, taps buttons and waits for the MeituAlertDialog that each step answers with. Tests on a
 * Meitu phone call meituPhone before any screen is built, so the app works with the
 * FindMeituFlagService in flags; the others leave flags null, and the login is kept through
 * AccountUtils. Error dialogs are matched by the numeric error code the server returns, which the
 * screens show as text.
 */
package com.renvozo.mobile.findmeituphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeituphone.activitys.FindMeituActivity;
import com.renvozo.mobile.findmeituphone.activitys.ForgetPasswordActivity;
import com.renvozo.mobile.findmeituphone.activitys.LoginActivity;
import com.renvozo.mobile.findmeituphone.activitys.MainActivity;
import com.renvozo.mobile.findmeituphone.activitys.MyAccountActivity;
import com.renvozo.mobile.findmeituphone.activitys.RegisterActivity;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppRun {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LoginActivity loginScreen(int flag) {
        // The flag is added to the launch Intent, and the tests show its effect after a login:
        // flag 1 ends on MainActivity, 3 on FindMeituActivity and 4 on MyAccountActivity.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).addFlags(flag)).setup().get();
    }

    /** Types the account and password and taps login; returns the dialog that answers. */
    private MeituAlertDialog logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.meitu_login_account, phone);
        type(login, R.id.meitu_login_password, password);
        // tapForDialog waits for a new dialog, so a tap that shows none fails with a timeout after
        // 15 seconds.
        return tapForDialog(login.findViewById(R.id.login));
    }

    @Test
    public void loginChecksTheFieldsBeforeSending() {
        LoginActivity login = loginScreen(1);
        // Each row holds the account, the password and the expected message. "23800138000" has 11
        // digits but must be refused as not a phone number. Passwords of 5 and 17 characters both
        // fail the length check, while the 8-character PASSWORD passes.
        String[][] cases = {{"", PASSWORD, string(R.string.please_input_account)},
                {PHONE, "", string(R.string.please_input_password)},
                {"23800138000", PASSWORD, string(R.string.account_is_not_phone_num)},
                {PHONE, "12345", string(R.string.error_length_of_password)},
                {PHONE, "12345678901234567", string(R.string.error_length_of_password)}};
        for (String[] c : cases) {
            MeituAlertDialog dialog = logIn(login, c[0], c[1]);
            assertTrue(c[2], texts(dialog).contains(c[2]));
            dialog.mPositiveButton.performClick();
        }
    }

    @Test
    public void otherPhoneLoginStoresTheAccountAndGoesOnByTheCaller() throws Exception {
        // Registers the account and logs it in once with this device's IMEI before the screen is
        // opened.
        account(PHONE, PASSWORD);
        LoginActivity login = loginScreen(1);
        MeituAlertDialog dialog = logIn(login, PHONE, PASSWORD);
        // On a non-Meitu phone the login is already stored in AccountUtils while the dialog is
        // still showing.
        assertTrue(texts(dialog).contains(string(R.string.tips_unbind_account)));
        assertFalse(AccountUtils.getLoginTokenNotMeitu(app).isEmpty());
        assertEquals(PHONE, AccountUtils.getLoginUserName(app));
        assertFalse(AccountUtils.getLoginUID(app).isEmpty());
        dialog.mPositiveButton.performClick();
        // MainActivity is started only after the dialog's button is tapped.
        assertEquals(MainActivity.class.getName(), startedClass(login));

        // Opens find-phone on the account for a different device id, then checks that logins from
        // flags 3 and 4 still leave the screen without any dialog tap.
        AccountInfo info = CloudHelper.getServiceTokenByPasswordForFindPhone(PHONE, PASSWORD, null, "lost-phone", app, "", "");
        CloudHelper.openFindMeitu(info.getPassToken(), "lost-phone", "cid", app);
        assertEquals(FindMeituActivity.class.getName(), logInAndLeave(3));
        assertEquals(MyAccountActivity.class.getName(), logInAndLeave(4));
    }

    /** Logs in from the screen opened with the caller's flag and returns the screen it goes on to. */
    private String logInAndLeave(int flag) {
        LoginActivity login = loginScreen(flag);
        type(login, R.id.meitu_login_account, PHONE);
        type(login, R.id.meitu_login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The screen finishes on a successful login; startedClass then consumes the one Intent it
        // started.
        waitFor(login::isFinishing);
        return startedClass(login);
    }

    @Test
    public void meituPhoneLoginFromTheGuardSwitchOpensFindPhoneHere() throws Exception {
        // meituPhone comes first, so the app starts against the flag service that later holds the
        // login.
        meituPhone();
        account(PHONE, PASSWORD);
        LoginActivity login = loginScreen(2);
        MeituAlertDialog opened = logIn(login, PHONE, PASSWORD);
        assertTrue(texts(opened).contains(string(R.string.self_guard_opened)));
        // On a Meitu phone the login lands in the flag service, password included, and the
        // server's device entry for the account now carries this phone's IMEI.
        assertEquals(PHONE, flags.getUserName());
        assertEquals(PASSWORD, flags.getPassword());
        assertFalse(flags.getAuthtoken().isEmpty());
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);
        opened.mPositiveButton.performClick();
        // The three find-phone flags are checked only after the confirmation dialog is closed.
        assertTrue(flags.getCurrentDeviceIsOpenFindPhone());
        assertTrue(flags.getIsExistOpenFindPhoneDevice());
        assertTrue(flags.getShutdownAuthState());
    }

    @Test
    public void meituPhoneLoginOpensFindPhoneThroughAFlagServiceThatAnswersLateAndLetsItGo() throws Exception {
        // Only the build is set and app.onCreate is not called, unlike in meituDevice; flagService
        // is registered after the login screen exists, so only the binds made by the login itself
        // reach it.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Meitu");
        org.robolectric.shadows.ShadowBuild.setModel("Meitu M4");
        account(PHONE, PASSWORD);
        LoginActivity login = loginScreen(2);
        flagService();
        MeituAlertDialog opened = logIn(login, PHONE, PASSWORD);
        assertTrue(texts(opened).contains(string(R.string.self_guard_opened)));
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);
        // Exactly one connection has been unbound, which shows the login released the flag service
        // once it was done.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void meituPhoneLoginWhenAnotherPhoneHasFindPhoneOpenForcesItHere() throws Exception {
        meituPhone();
        AccountInfo info = account(PHONE, PASSWORD);
        // Ties the account's find-phone to another device id before this phone logs in.
        CloudHelper.openFindMeitu(info.getPassToken(), "other-phone", "cid", app);
        LoginActivity login = loginScreen(2);
        MeituAlertDialog bound = logIn(login, PHONE, PASSWORD);
        assertTrue(texts(bound).contains(string(R.string.account_has_bound_other_device)));
        // Confirming the warning takes find-phone over: the next dialog reports it opened, and the
        // server's device id becomes this phone's IMEI.
        bound.mPositiveButton.performClick();
        MeituAlertDialog opened = nextDialog(bound);
        assertTrue(texts(opened).contains(string(R.string.self_guard_opened)));
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAfterThreeTheCaptchaIsAsked() throws Exception {
        account(PHONE, PASSWORD);
        // Flag 4 makes a successful login end on MyAccountActivity, which is checked at the end.
        LoginActivity login = loginScreen(4);
        for (int i = 0; i < 3; i++) {
            MeituAlertDialog error = logIn(login, PHONE, "wrong-password");
            // The dialog shows the server's numeric error code, and closing it clears the password
            // field, so every attempt types the password again.
            assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
            error.mPositiveButton.performClick();
            assertEquals("", text(login, R.id.meitu_login_password));
        }
        // The fourth attempt is answered by a dialog even with the right password, while the
        // captcha row R.id.auth becomes visible.
        MeituAlertDialog captcha = logIn(login, PHONE, PASSWORD);
        waitFor(() -> login.findViewById(R.id.auth).getVisibility() == View.VISIBLE);
        captcha.mPositiveButton.performClick();
        type(login, R.id.meitu_auth_code, cloud.getCaptchaCode());
        // The password is typed again because the earlier error cleared it.
        type(login, R.id.meitu_login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MyAccountActivity.class.getName(), startedClass(login));
    }

    @Test
    public void forgotPasswordAndRegisterLinks() {
        LoginActivity login = loginScreen(1);
        // On a non-Meitu phone the register link is hidden; a login screen built after meituPhone
        // shows it.
        assertEquals(View.GONE, login.findViewById(R.id.register).getVisibility());
        type(login, R.id.meitu_login_account, PHONE);
        login.findViewById(R.id.not_meitu_forget_password_layout).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The typed account reaches the reset screen as the "phone" extra, which resetThePassword
        // relies on to prefill the field.
        assertEquals(PHONE, forgot.getStringExtra("phone"));

        meituPhone();
        login = loginScreen(1);
        login.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), startedClass(login));
    }

    private MeituAlertDialog getCode(Activity screen) {
        // Requires the get-code button to be enabled and expects the "sent" dialog; once that
        // dialog is closed, the button's countdown text must end with the hold-seconds suffix.
        Button get = screen.findViewById(R.id.acquire_auth_code);
        assertTrue(get.isEnabled());
        MeituAlertDialog sent = tapForDialog(get);
        assertTrue(texts(sent).contains(string(R.string.auth_code_sent)));
        sent.mPositiveButton.performClick();
        assertTrue(get.getText().toString().endsWith(string(R.string.findmeitu_auth_hold_second)));
        return sent;
    }

    @Test
    public void registerOnAMeituPhone() {
        meituPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A 4-digit account keeps the get-code button disabled, and the 11-digit PHONE enables it.
        type(register, R.id.meitu_login_account, "1234");
        assertFalse(register.findViewById(R.id.acquire_auth_code).isEnabled());
        type(register, R.id.meitu_login_account, PHONE);
        getCode(register);
        type(register, R.id.meitu_login_password, "abcdef");
        String weak = text(register, R.id.level);
        type(register, R.id.meitu_login_password, PASSWORD + "!");
        // The strength label R.id.level must differ between "abcdef" and "secret12!".
        assertNotEquals(weak, text(register, R.id.level));
        type(register, R.id.meitu_login_password, PASSWORD);
        // "other12" differs from PASSWORD, so the first finish must stop at the mismatch check.
        type(register, R.id.meitu_login_confirm_password, "other12");
        // Picks a code sure to differ from the real one: "111111" when the real code is "000000",
        // and "000000" otherwise.
        type(register, R.id.meitu_auth_code, "000000".equals(cloud.getVerifyCode(PHONE, "register")) ? "111111" : "000000");
        MeituAlertDialog mismatch = tapForDialog(register.findViewById(R.id.finish));
        assertTrue(texts(mismatch).contains(string(R.string.two_password_not_match)));
        mismatch.mPositiveButton.performClick();

        type(register, R.id.meitu_login_confirm_password, PASSWORD);
        MeituAlertDialog wrongCode = tapForDialog(register.findViewById(R.id.finish));
        assertTrue(texts(wrongCode).contains(String.valueOf(cloud.ERROR_WRONG_VERIFY_CODE)));
        // A wrong code clears the code field as well as showing the error.
        assertEquals("", text(register, R.id.meitu_auth_code));
        wrongCode.mPositiveButton.performClick();

        // A second code is requested and getVerifyCode is read after it, so the newest code is
        // typed.
        getCode(register);
        type(register, R.id.meitu_auth_code, cloud.getVerifyCode(PHONE, "register"));
        MeituAlertDialog registered = tapForDialog(register.findViewById(R.id.finish));
        assertTrue(texts(registered).contains(string(R.string.register_ok)));
        // On a Meitu phone, registering also logs in through the flag service.
        assertEquals(PHONE, flags.getUserName());
        assertFalse(flags.getAuthtoken().isEmpty());
        registered.mPositiveButton.performClick();
        assertEquals(MyAccountActivity.class.getName(), startedClass(register));
    }

    @Test
    public void resetThePassword() throws Exception {
        account(PHONE, "old-password");
        Intent fromLogin = new Intent(app, ForgetPasswordActivity.class).putExtra("phone", PHONE);
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, fromLogin).setup().get();
        assertEquals(PHONE, text(reset, R.id.meitu_login_account));
        getCode(reset);
        type(reset, R.id.meitu_login_new_password, PASSWORD);
        type(reset, R.id.meitu_confirm_password, PASSWORD);
        type(reset, R.id.meitu_auth_code, "000000".equals(cloud.getVerifyCode(PHONE, "reset_password")) ? "111111" : "000000");
        MeituAlertDialog wrongCode = tapForDialog(reset.findViewById(R.id.finish));
        assertTrue(texts(wrongCode).contains(String.valueOf(cloud.ERROR_WRONG_VERIFY_CODE)));
        wrongCode.mPositiveButton.performClick();

        type(reset, R.id.meitu_auth_code, cloud.getVerifyCode(PHONE, "reset_password"));
        MeituAlertDialog done = tapForDialog(reset.findViewById(R.id.finish));
        assertTrue(texts(done).contains(string(R.string.new_password_reset_ok)));
        assertFalse(AccountUtils.getLoginTokenNotMeitu(app).isEmpty());
        done.mPositiveButton.performClick();
        assertEquals(MyAccountActivity.class.getName(), startedClass(reset));
        try {
            // The old password must now be refused; its message is the error code, because
            // GetGraphAuthCodeException passes the code as its message.
            CloudHelper.getServiceTokenByPasswordForFindPhone(PHONE, "old-password", null, "x", app, "", "");
            fail("the old password still logs in");
        } catch (Exception e) {
            assertEquals(String.valueOf(cloud.ERROR_WRONG_PASSWORD), e.getMessage());
        }
    }

    @Test
    public void myAccountShowsTheAccountFromTheService() throws Exception {
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // With nobody logged in, the page shows the placeholder text at once.
        assertEquals(string(R.string.my_account_null), text(mine, R.id.my_account_phone));

        loggedIn();
        cloud.putCloudData(PHONE, 2048);
        MyAccountActivity shown = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The account data comes from a background request, so the test waits instead of reading
        // at once.
        waitFor(() -> text(shown, R.id.my_account_phone).equals(PHONE));
        assertEquals("2048", text(shown, R.id.my_account_used_volume));
        // The expected total, 5L × 1024 × 1024 × 1024 = 5368709120, is computed as a long because
        // it exceeds Integer.MAX_VALUE.
        assertEquals(String.valueOf(5L * 1024 * 1024 * 1024), text(shown, R.id.my_account_total_volume));
    }

    @Test
    public void meituPhoneAccountTitleIsTheUserName() throws Exception {
        meituPhone();
        loggedIn();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The title is set from the user name without waiting, unlike the phone field below.
        assertEquals(PHONE, mine.mTitle.getText().toString());
        waitFor(() -> text(mine, R.id.my_account_phone).equals(PHONE));
    }

    @Test
    public void clearCloudData() throws Exception {
        loggedIn();
        cloud.putCloudData(PHONE, 4096);
        // The controller is kept so the page can be paused and resumed later to reload the volume.
        org.robolectric.android.controller.ActivityController<MyAccountActivity> controller =
                Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity mine = controller.get();
        mine.findViewById(R.id.my_account_clear_cloud_data).performClick();
        MyAccountActivity.ClearCloudDataConfirmDialog confirm = (MyAccountActivity.ClearCloudDataConfirmDialog) ShadowDialog.getLatestDialog();
        // The password box is the third child of the dialog's content panel.
        EditText password = (EditText) ((android.view.ViewGroup) confirm.findViewById(R.id.contentPanel)).getChildAt(2);
        password.setText("wrong");
        // "wrong" (5 characters) keeps the confirm button disabled, while "wrong-password" (14
        // characters) enables it.
        assertFalse(confirm.mPositiveButton.isEnabled());
        password.setText("wrong-password");
        assertTrue(confirm.mPositiveButton.isEnabled());
        confirm.mPositiveButton.performClick();
        MeituAlertDialog error = nextDialog(confirm);
        assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
        error.mPositiveButton.performClick();
        // A wrong password clears the box but leaves the confirm dialog open for another try.
        assertEquals("", password.getText().toString());

        password.setText(PASSWORD);
        confirm.mPositiveButton.performClick();
        // nextDialog(error) skips the closed error dialog and waits for the answer to the second
        // attempt.
        MeituAlertDialog cleared = nextDialog(error);
        assertTrue(texts(cleared).contains(string(R.string.cloud_data_cleared)));
        cleared.mPositiveButton.performClick();
        // Pausing and resuming makes the page fetch the account again, after which the used volume
        // reads "0".
        controller.pause().resume();
        waitFor(() -> text(mine, R.id.my_account_used_volume).equals("0"));
    }

    private MeituAlertDialog logOut(MyAccountActivity mine, String password) {
        // Taps exit, types the password into the third child of the confirm dialog's content panel
        // and confirms. The confirm dialog itself is returned, so callers wait for the next one.
        mine.findViewById(R.id.my_account_exit).performClick();
        MeituAlertDialog confirm = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) confirm.findViewById(R.id.contentPanel)).getChildAt(2)).setText(password);
        confirm.mPositiveButton.performClick();
        return confirm;
    }

    @Test
    public void otherPhoneLogOutChecksThePasswordAndWipesTheLogin() throws Exception {
        loggedIn();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        MeituAlertDialog confirm = logOut(mine, "wrong-password");
        MeituAlertDialog error = nextDialog(confirm);
        assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
        error.mPositiveButton.performClick();
        // A wrong password leaves the account stored.
        assertTrue(AccountUtils.hasMeituAccount(app));

        ((EditText) ((android.view.ViewGroup) confirm.findViewById(R.id.contentPanel)).getChildAt(2)).setText(PASSWORD);
        confirm.mPositiveButton.performClick();
        waitFor(() -> !confirm.isShowing());
        assertFalse(AccountUtils.hasMeituAccount(app));
        // Logging out starts a service whose "stop_push" extra holds "stop_push", and it also
        // starts LoginActivity.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop_push", stop.getStringExtra("stop_push"));
        assertEquals(LoginActivity.class.getName(), startedClass(mine));
    }

    @Test
    public void meituPhoneLogOutClosesFindPhoneOnTheServerFirst() throws Exception {
        meituPhone();
        AccountInfo info = loggedIn();
        // Opens find-phone on the server for this phone's IMEI and sets the matching flags, as a
        // guard login would.
        CloudHelper.openFindMeitu(info.getPassToken(), Utils.getIMEI(app), "cid", app);
        flags.setCurrentDeviceIsOpenFindPhone(true);
        flags.setIsExistOpenFindPhoneDevice(true);
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        MeituAlertDialog confirm = logOut(mine, PASSWORD);
        waitFor(() -> !confirm.isShowing());
        // Logging out removes the account's device entry on the server and clears the flag
        // service's token and current-device flag.
        assertNull(cloud.getDevice(PHONE));
        assertEquals("", flags.getAuthtoken());
        assertFalse(flags.getCurrentDeviceIsOpenFindPhone());
        assertEquals(LoginActivity.class.getName(), startedClass(mine));
    }
}
