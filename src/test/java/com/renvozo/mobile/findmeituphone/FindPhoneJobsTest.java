/*
 * Exercises the find-phone screens. The guard switch opens or closes find-phone and power-off
 * authorization on this phone, and the find and status screens show and command another phone that
 * is lost. lostPhone seeds the cloud with an opened device and a reported state. findScreen and
 * guardSwitch record each controller in mOpen, and closeScreens finishes and destroys them after
 * each test. Cloud requests complete off the main thread, so their effects are awaited with
 * waitFor.
 */
package com.renvozo.mobile.findmeituphone;

import static com.renvozo.cloud.CloudServiceStandIn.NETWORK_NEVER_ONLINE;
import static com.renvozo.cloud.CloudServiceStandIn.NETWORK_OFFLINE;
import static com.renvozo.cloud.CloudServiceStandIn.NETWORK_ONLINE;
import static com.renvozo.cloud.CloudServiceStandIn.NETWORK_ONLINE_NO_POSITION;
import static com.renvozo.cloud.CloudServiceStandIn.STATE_OFF;
import static com.renvozo.cloud.CloudServiceStandIn.STATE_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeituphone.activitys.FindMeituActivity;
import com.renvozo.mobile.findmeituphone.activitys.GuardSwitchActivity;
import com.renvozo.mobile.findmeituphone.activitys.LoginActivity;
import com.renvozo.mobile.findmeituphone.activitys.MainActivity;
import com.renvozo.mobile.findmeituphone.activitys.StatusActivity;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.CMDStatusUtils;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneJobsTest extends AppRun {
    /**
     * Device id of the other phone; it never matches this phone's IMEI, so the account's
     * find-phone device is someone else.
     */
    private static final String LOST = "lost-phone";
    /**
     * Controllers of every screen built by this test, in build order; closeScreens ends each one.
     */
    private final List<ActivityController<?>> mOpen = new ArrayList<>();

    /** Leaves each screen as the back key does: finished, so the find screen's polls stop with it. */
    @After
    public void closeScreens() {
        // finish() comes before the lifecycle calls so that the screen is finishing while it
        // pauses and stops.
        for (ActivityController<?> controller : mOpen) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    /** An account logged in here whose other phone has find-phone open and reports the given state. */
    private AccountInfo lostPhone(String network, String lat, String lng, long secondsAgo, String sim) throws Exception {
        // The device name is set after opening and before the report. The report's time is now
        // minus secondsAgo, so 5 * 60 reads back as five minutes ago.
        AccountInfo info = loggedIn();
        CloudHelper.openFindMeitu(info.getPassToken(), LOST, "cid", app);
        cloud.getDevice(PHONE).name = "Meitu M4";
        cloud.report(PHONE, network, lat, lng, System.currentTimeMillis() / 1000 - secondsAgo, sim);
        return info;
    }

    private FindMeituActivity findScreen() {
        ActivityController<FindMeituActivity> controller = Robolectric.buildActivity(FindMeituActivity.class).setup();
        mOpen.add(controller);
        FindMeituActivity find = controller.get();
        // The screen is returned only when the lock command is enabled, meaning its first status
        // has been handled. A tap made earlier could be lost or answered from no state.
        waitFor(() -> find.findViewById(R.id.cmd_lock).isEnabled());
        return find;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not on its
     * superclasses, and setAccessible opens private fields.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static com.baidu.mapapi.map.MapView mapView(FindMeituActivity find) {
        // Reflection failures are rethrown unchecked, so waitFor lambdas can call this without
        // declaring exceptions.
        try {
            return (com.baidu.mapapi.map.MapView) field(find, "mMapView");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private GuardSwitchActivity guardSwitch() {
        ActivityController<GuardSwitchActivity> controller = Robolectric.buildActivity(GuardSwitchActivity.class).setup();
        mOpen.add(controller);
        return controller.get();
    }

    @Test
    public void guardSwitchOpensFindPhoneForThisPhone() throws Exception {
        meituPhone();
        GuardSwitchActivity guard = guardSwitch();
        guard.findViewById(R.id.guard_meitu).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Constant.FLAG_SELFGUARD, login.getFlags());

        loggedIn();
        guard = guardSwitch();
        assertEquals(View.VISIBLE, guard.findViewById(R.id.poweroff_auth).getVisibility());
        MeituAlertDialog opened = tapForDialog(guard.findViewById(R.id.guard_meitu));
        assertTrue(texts(opened).contains(string(R.string.self_guard_opened)));
        // The cloud's device for the account is now this phone's IMEI.
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);
        opened.mPositiveButton.performClick();
        assertTrue(flags.getCurrentDeviceIsOpenFindPhone());
        assertTrue(flags.getShutdownAuthState());
        // Confirming restarts GuardSwitchActivity, and a newly built screen shows both switches
        // on.
        assertEquals(GuardSwitchActivity.class.getName(), startedClass(guard));
        guard = guardSwitch();
        assertTrue(((Switch) guard.findViewById(R.id.guard_meitu_switch)).isChecked());
        assertTrue(((Switch) guard.findViewById(R.id.poweroff_auth_switch)).isChecked());
    }

    @Test
    public void guardSwitchWhenAnotherPhoneIsBound() throws Exception {
        meituPhone();
        AccountInfo info = loggedIn();
        CloudHelper.openFindMeitu(info.getPassToken(), LOST, "cid", app);
        GuardSwitchActivity guard = guardSwitch();
        MeituAlertDialog bound = tapForDialog(guard.findViewById(R.id.guard_meitu));
        assertTrue(texts(bound).contains(string(R.string.account_has_bound_other_device)));
        bound.mNegativeButton.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(guard));

        bound = tapForDialog(guard.findViewById(R.id.guard_meitu));
        bound.mPositiveButton.performClick();
        // Taking over shows a new dialog, found as the next one after the bound dialog, and
        // rebinds the cloud device to this phone.
        MeituAlertDialog opened = nextDialog(bound);
        assertTrue(texts(opened).contains(string(R.string.self_guard_opened)));
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);
    }

    @Test
    public void guardSwitchClosesFindPhoneWithThePassword() throws Exception {
        meituPhone();
        AccountInfo info = loggedIn();
        CloudHelper.openFindMeitu(info.getPassToken(), Utils.getIMEI(app), "cid", app);
        flags.setCurrentDeviceIsOpenFindPhone(true);
        GuardSwitchActivity guard = guardSwitch();
        assertTrue(((Switch) guard.findViewById(R.id.guard_meitu_switch)).isChecked());
        guard.findViewById(R.id.guard_meitu).performClick();
        MeituAlertDialog confirm = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        // A five-character entry keeps the confirm button disabled, so no request is sent.
        boxes(confirm).get(0).setText("12345");
        assertFalse(confirm.mPositiveButton.isEnabled());
        boxes(confirm).get(0).setText("wrong-password");
        MeituAlertDialog error = tapForDialog(confirm.mPositiveButton);
        assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
        error.mPositiveButton.performClick();
        // Dismissing the error also closes the password dialog, so the retry starts from a newly
        // built screen.
        assertFalse(confirm.isShowing());
        assertEquals(Utils.getIMEI(app), cloud.getDevice(PHONE).id);

        guard = guardSwitch();
        guard.findViewById(R.id.guard_meitu).performClick();
        confirm = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        boxes(confirm).get(0).setText(PASSWORD);
        MeituAlertDialog closed = tapForDialog(confirm.mPositiveButton);
        assertTrue(texts(closed).contains(string(R.string.self_guard_un_opened)));
        // After a successful close the cloud has no device for the account.
        assertNull(cloud.getDevice(PHONE));
        closed.mPositiveButton.performClick();
        assertFalse(flags.getCurrentDeviceIsOpenFindPhone());
        assertFalse(((Switch) guardSwitch().findViewById(R.id.guard_meitu_switch)).isChecked());
    }

    @Test
    public void powerOffAuthOnWithConfirmOffWithThePassword() throws Exception {
        meituPhone();
        loggedIn();
        GuardSwitchActivity guard = guardSwitch();
        guard.findViewById(R.id.poweroff_auth).performClick();
        MeituAlertDialog confirm = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains(string(R.string.shutdown_auth_opened)));
        confirm.mPositiveButton.performClick();
        assertTrue(flags.getShutdownAuthState());

        guard = guardSwitch();
        guard.findViewById(R.id.poweroff_auth).performClick();
        MeituAlertDialog password = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        boxes(password).get(0).setText("wrong-password");
        MeituAlertDialog error = tapForDialog(password.mPositiveButton);
        assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
        error.mPositiveButton.performClick();
        assertTrue(flags.getShutdownAuthState());
        // The same password dialog is reused after the error; the flag clears only after the
        // request finishes, so the test waits for it.
        boxes(password).get(0).setText(PASSWORD);
        password.mPositiveButton.performClick();
        waitFor(() -> !flags.getShutdownAuthState());
    }

    @Test
    public void findScreenShowsAPhoneThatIsNotOnline() throws Exception {
        lostPhone(NETWORK_OFFLINE, null, null, 0, null);
        FindMeituActivity find = findScreen();
        assertEquals("Offline", text(find.getWindow().getDecorView(), R.id.state_if_online));
        assertEquals(string(R.string.tips_master_is_not_online), text(find.getWindow().getDecorView(), R.id.tips_info));
        assertEquals(View.GONE, mapView(find).getVisibility());

        // The cloud's report is changed in place; the state is read when a screen loads, so a new
        // find screen is built to see it.
        cloud.report(PHONE, NETWORK_NEVER_ONLINE, null, null, 0, null);
        find = findScreen();
        assertEquals("Never online", text(find.getWindow().getDecorView(), R.id.state_if_online));
        assertEquals(string(R.string.tips_master_is_not_online), text(find.getWindow().getDecorView(), R.id.tips_info));
    }

    @Test
    public void findScreenShowsLocatingForAnOnlinePhoneWithoutPosition() throws Exception {
        lostPhone(NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        FindMeituActivity find = findScreen();
        assertEquals(string(R.string.locating), text(find.getWindow().getDecorView(), R.id.locating_state));
        assertEquals(View.VISIBLE, find.findViewById(R.id.locating_progressbar).getVisibility());
        assertEquals(View.GONE, mapView(find).getVisibility());
    }

    @Test
    public void findScreenShowsTheMapWithTheLastPositionAndHowLongAgo() throws Exception {
        lostPhone(NETWORK_ONLINE, "39.9042", "116.4074", 5 * 60, null);
        FindMeituActivity find = findScreen();
        waitFor(() -> mapView(find).getVisibility() == View.VISIBLE);
        BaiduMap map = mapView(find).getMap();
        assertEquals(1, map.getOverlays().size());
        Marker marker = map.getOverlays().get(0);
        assertEquals(39.9042, marker.getPosition().latitude, 1e-9);
        assertEquals(116.4074, marker.getPosition().longitude, 1e-9);
        assertEquals(39.9042, map.getCenter().latitude, 1e-9);
        assertEquals(View.GONE, find.findViewById(R.id.state_info_all).getVisibility());
        assertEquals("Meitu M4", ((TextView) field(find, "mPhoneType")).getText().toString());
        assertEquals("5" + string(R.string.minute_ago), ((TextView) field(find, "mLastLocTime")).getText().toString());
    }

    @Test
    public void findScreenWithoutAPhoneToFindShowsNotBound() throws Exception {
        loggedIn();
        FindMeituActivity find = findScreen();
        // nextDialog(null) takes the first dialog; the second screen passes the earlier dialog so
        // that only a newer one is taken.
        MeituAlertDialog notBound = nextDialog(null);
        assertTrue(texts(notBound).contains(string(R.string.tips_unbind_account)));
        notBound.mPositiveButton.performClick();
        assertEquals(MainActivity.class.getName(), startedClass(find));

        FindMeituActivity again = findScreen();
        MeituAlertDialog other = nextDialog(notBound);
        other.mNegativeButton.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(again));
    }

    @Test
    public void refreshAsksForThePositionAndReloadsTheStatus() throws Exception {
        lostPhone(NETWORK_OFFLINE, null, null, 0, null);
        FindMeituActivity find = findScreen();
        cloud.report(PHONE, NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        find.findViewById(R.id.refresh).performClick();
        waitFor(() -> text(find.getWindow().getDecorView(), R.id.locating_state).equals(string(R.string.locating)));
    }

    @Test
    public void ringAndStopRinging() throws Exception {
        lostPhone(NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        FindMeituActivity find = findScreen();
        find.findViewById(R.id.cmd_ringtone).performClick();
        waitFor(() -> STATE_ON.equals(cloud.getDevice(PHONE).alarm));
        waitFor(() -> string(R.string.cmd_hold_reply).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(find.getWindow().getDecorView(), R.id.txt_ringtone).equals(string(R.string.cmd_ring_stop)));
        // The 2.1-second pause gets past the two-second window in which a repeated tap is ignored.
        Thread.sleep(2100);
        find.findViewById(R.id.cmd_ringtone).performClick();
        waitFor(() -> STATE_OFF.equals(cloud.getDevice(PHONE).alarm));
    }

    @Test
    public void lockWithAContactPhoneThenUnlock() throws Exception {
        lostPhone(NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        FindMeituActivity find = findScreen();
        find.findViewById(R.id.cmd_lock).performClick();
        MeituAlertDialog lock = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        boxes(lock).get(0).setText(PASSWORD);
        boxes(lock).get(1).setText("13900139000");
        lock.mPositiveButton.performClick();
        waitFor(() -> STATE_ON.equals(cloud.getDevice(PHONE).lock));
        assertEquals("13900139000", cloud.getDevice(PHONE).contactPhone);
        waitFor(() -> text(find.getWindow().getDecorView(), R.id.txt_lock).equals(string(R.string.cmd_unlock)));

        Thread.sleep(2100);
        find.findViewById(R.id.cmd_lock).performClick();
        MeituAlertDialog unlock = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(unlock).contains(string(R.string.please_input_account_password)));
        boxes(unlock).get(0).setText(PASSWORD);
        unlock.mPositiveButton.performClick();
        waitFor(() -> STATE_OFF.equals(cloud.getDevice(PHONE).lock));
    }

    @Test
    public void clearDataWithThePasswordAndAWrongOneShowsTheError() throws Exception {
        lostPhone(NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        FindMeituActivity find = findScreen();
        find.findViewById(R.id.cmd_clear_data).performClick();
        MeituAlertDialog clear = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        boxes(clear).get(0).setText("wrong-password");
        MeituAlertDialog error = tapForDialog(clear.mPositiveButton);
        assertTrue(texts(error).contains(String.valueOf(cloud.ERROR_WRONG_PASSWORD)));
        error.mPositiveButton.performClick();
        assertFalse(cloud.getDevice(PHONE).cleanedUp);
        boxes(clear).get(0).setText(PASSWORD);
        clear.mPositiveButton.performClick();
        waitFor(() -> cloud.getDevice(PHONE).cleanedUp);
    }

    @Test
    public void aSecondTapWithinTwoSecondsIsIgnored() throws Exception {
        lostPhone(NETWORK_ONLINE_NO_POSITION, null, null, 0, null);
        FindMeituActivity find = findScreen();
        find.findViewById(R.id.cmd_lock).performClick();
        MeituAlertDialog lock = (MeituAlertDialog) ShadowDialog.getLatestDialog();
        lock.mNegativeButton.performClick();
        find.findViewById(R.id.cmd_lock).performClick();
        assertEquals(lock, ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusScreenShowsTheLostPhone() throws Exception {
        lostPhone(NETWORK_ONLINE, "39.9042", "116.4074", 60, null);
        // The alarm is set on the cloud device directly; the status and the saved ring label must
        // follow it.
        cloud.getDevice(PHONE).alarm = STATE_ON;
        FindMeituActivity find = findScreen();
        find.findViewById(R.id.cmd_state).performClick();
        assertEquals(StatusActivity.class.getName(), startedClass(find));

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        View root = status.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.status_lost_phone_name).equals("Meitu M4")
                && text(root, R.id.status_lastest_location_place).equals("39.9042N, 116.4074E"));
        assertEquals("Online", text(root, R.id.status_net));
        assertEquals(string(R.string.unable_get_phone_num), text(root, R.id.status_current_num));
        assertEquals(Utils.changeTimestamp2Date(String.valueOf(cloud.getDevice(PHONE).positionTime)),
                text(root, R.id.status_lastest_location_time));
        assertEquals("Unlocked", text(root, R.id.status_lock));
        assertEquals("Not wiped", text(root, R.id.status_clear_data));
        assertEquals("Ringing", text(root, R.id.status_alarm));
        assertEquals("Meitu M4", Utils.getLosePhoneType(app));
        // While the phone rings, the saved alarm label is the stop command. While it is unlocked,
        // the saved lock label is the lock command.
        assertEquals(string(R.string.cmd_ring_stop), CMDStatusUtils.getAlarmingStatus(app));
        assertEquals(string(R.string.cmd_lock), CMDStatusUtils.getLockStatus(app));

        // An offline report with a SIM number and no position: a new status screen shows the
        // number and the no-location text.
        cloud.report(PHONE, NETWORK_OFFLINE, null, null, 0, "13900139000");
        StatusActivity again = Robolectric.buildActivity(StatusActivity.class).setup().get();
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.status_current_num).equals("13900139000"));
        assertEquals(string(R.string.status_no_location), text(again.getWindow().getDecorView(), R.id.status_lastest_location_place));
    }
}
