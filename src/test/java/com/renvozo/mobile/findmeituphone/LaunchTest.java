/*
 * Robolectric tests that run MainActivity and the screens it opens on the JVM: the first-start and
 * location prompts, the guard state on a Meitu phone, the settings menu, the double back press and
 * the entry buttons. Each test sets state through the AppRun helpers and preferences first and
 * then launches, since a launch builds a new activity that reads that state. Results come from
 * shadows: the latest dialog or toast and the activities a screen asked to start, which
 * Robolectric records but does not open.
 */
package com.renvozo.mobile.findmeituphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.mobile.findmeituphone.activitys.AboutActivity;
import com.renvozo.mobile.findmeituphone.activitys.FindMeituActivity;
import com.renvozo.mobile.findmeituphone.activitys.ForgetPasswordActivity;
import com.renvozo.mobile.findmeituphone.activitys.GuardSwitchActivity;
import com.renvozo.mobile.findmeituphone.activitys.LearnFindMeituActivity;
import com.renvozo.mobile.findmeituphone.activitys.LoginActivity;
import com.renvozo.mobile.findmeituphone.activitys.MainActivity;
import com.renvozo.mobile.findmeituphone.activitys.MyAccountActivity;
import com.renvozo.mobile.findmeituphone.activitys.RegisterActivity;
import com.renvozo.mobile.findmeituphone.activitys.StatusActivity;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.PermissionUtils;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppRun {

    /**
     * setup() takes a new MainActivity through create, start and resume; each call is a new
     * instance, so only state held outside it carries over from one launch to the next.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Resets the permission flag first; the tests launched this way read the location prompt,
     * menus or views, not the first-start prompt.
     */
    private MainActivity launchAgreed() {
        PermissionUtils.resetShowPermissionFlag(app);
        return launch();
    }

    @Test
    public void firstStartAsksForPermissionsOnceAndBackClosesTheApp() {
        launch();
        MeituAlertDialog dialog = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.permission_title), dialog.mTitle.getText().toString());
        // Accepting records the choice, so the flag turns false and the next launch adds no
        // dialog.
        dialog.mPositiveButton.performClick();
        assertFalse(PermissionUtils.ifShowPermissionDialog(app));
        launch();
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        PermissionUtils.resetShowPermissionFlag(app);
        // The flag reset plus clearing the findmeitu preferences, written synchronously by
        // commit(), makes the next launch a first start again.
        app.getSharedPreferences("findmeitu", 0).edit().clear().commit();
        MainActivity main = launch();
        ((MeituAlertDialog) ShadowDialog.getLatestDialog()).mNegativeButton.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationPermissionDialogShowsUntilConfirmed() {
        // Saved false before launch so the new MainActivity shows the location prompt.
        Utils.saveIsOpenLocationPermission(app, false);
        launchAgreed();
        MeituAlertDialog dialog = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.location_permission_unopened_title), dialog.mTitle.getText().toString());
        dialog.mPositiveButton.performClick();
        assertTrue(Utils.isOpenLocationPermission(app));
    }

    @Test
    public void meituPhoneShowsGuardStateFromTheFlagService() throws Exception {
        meituPhone();
        TextView state = launchAgreed().findViewById(R.id.guard_meitu_phone_state);
        assertEquals(string(R.string.has_closed), state.getText().toString());

        // Login and the flag change are followed by a new launch, whose own view then reads
        // has_opened.
        loggedIn();
        flags.setCurrentDeviceIsOpenFindPhone(true);
        state = launchAgreed().findViewById(R.id.guard_meitu_phone_state);
        assertEquals(string(R.string.has_opened), state.getText().toString());
    }

    @Test
    public void meituPhoneWithoutAccountTurnsTheGuardOff() {
        meituPhone();
        flags.setCurrentDeviceIsOpenFindPhone(true);
        flags.setShutdownAuthState(true);
        // No loggedIn call here: launching turns both flags off even though both were set on.
        launchAgreed();
        assertFalse(flags.getCurrentDeviceIsOpenFindPhone());
        assertFalse(flags.getShutdownAuthState());
    }

    /**
     * Opens the settings menu, a MeituAlertDialog list, and clicks one item: 0 leads to login or
     * the account, 1 to About.
     */
    private void chooseSetting(MainActivity main, int position) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ListView list = ((MeituAlertDialog) ShadowDialog.getLatestDialog()).mListView;
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void settingsMenuOpensAccountOrLoginAndAbout() throws Exception {
        MainActivity main = launchAgreed();
        chooseSetting(main, 0);
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        loggedIn();
        // The same activity, not relaunched, now opens MyAccountActivity, so login is checked at
        // click time.
        chooseSetting(main, 0);
        assertEquals(MyAccountActivity.class.getName(), startedClass(main));
        chooseSetting(main, 1);
        assertEquals(AboutActivity.class.getName(), startedClass(main));

        // Started activities are only recorded, so AboutActivity is built on its own to read its
        // version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(string(R.string.about_app_version, "1.0"),
                ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        MainActivity main = launchAgreed();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.reclick_to_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Moving the looper clock 2100 ms puts the next press outside the 2 s window, so it counts
        // as a first press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a back after 2 s starts again", main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this manager turns it into a SecurityException
        // carrying the status; the empty checkPermission lets every other check pass, including
        // restoring the old manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Third press, right after the second and inside the window: the app must exit with
            // status 0, so returning normally fails the test.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void learnEntryOpensHowItWorksWhoseBackArrowCloses() {
        MainActivity main = launchAgreed();
        main.findViewById(R.id.learn_meitu).performClick();
        assertEquals(LearnFindMeituActivity.class.getName(), startedClass(main));
        LearnFindMeituActivity learn = Robolectric.buildActivity(LearnFindMeituActivity.class).setup().get();
        learn.mBack.performClick();
        assertTrue(learn.isFinishing());
    }

    @Test
    public void findEntryOpensLoginOrTheFindScreen() throws Exception {
        MainActivity main = launchAgreed();
        main.findViewById(R.id.find_meitu).performClick();
        // Read from the shadow rather than through startedClass because the intent's flags are
        // checked too.
        android.content.Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Comparing the whole flag word means FLAG_FINDMEITU is the only flag set on the login
        // intent.
        assertEquals(Constant.FLAG_FINDMEITU, login.getFlags());
        loggedIn();
        main.findViewById(R.id.find_meitu).performClick();
        assertEquals(FindMeituActivity.class.getName(), startedClass(main));
    }

    @Test
    public void meituPhoneGuardEntryOpensTheGuardSwitch() {
        meituPhone();
        MainActivity main = launchAgreed();
        main.findViewById(R.id.find_meitu).performClick();
        // On a Meitu phone finding still needs login, but the guard button opens
        // GuardSwitchActivity without it.
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.guard_meitu).performClick();
        assertEquals(GuardSwitchActivity.class.getName(), startedClass(main));
    }

    @Test
    public void otherScreensOpen() {
        assertNotNull(Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.finish));
        // Built with a phone extra, as ForgetPasswordActivity is started; each screen passes if
        // setup inflates the named view.
        android.content.Intent fromLogin = new android.content.Intent(app, ForgetPasswordActivity.class).putExtra("phone", "");
        assertNotNull(Robolectric.buildActivity(ForgetPasswordActivity.class, fromLogin).setup().get().findViewById(R.id.finish));
        assertNotNull(Robolectric.buildActivity(StatusActivity.class).setup().get().findViewById(R.id.status_net));
    }
}
