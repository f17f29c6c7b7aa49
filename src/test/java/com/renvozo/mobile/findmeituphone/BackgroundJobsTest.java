/*
 * Drives the app's background jobs end to end: the update check and package download, turning push
 * on and off, storing and sending the push client id, push messages that start the locate service,
 * and the guard-state check. Each test works on the shared app, cloud and flags inherited from
 * AppRun, and most follow the same path: trigger the app, take the service intent it recorded with
 * nextStartedService, then run that service by hand with
 * Robolectric.buildService(...).create().startCommand. Results produced off the main thread are
 * awaited with waitFor or idle. A fixed sleep is used only where a test must show that nothing
 * happens.
 */
package com.renvozo.mobile.findmeituphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeitu.services.CheckGuardStateService;
import com.renvozo.mobile.findmeitu.services.LocateService;
import com.renvozo.mobile.findmeitu.services.UpdateClientIdService;
import com.renvozo.mobile.findmeitu.services.UpdateVersionService;
import com.renvozo.mobile.findmeituphone.activitys.AboutActivity;
import com.renvozo.mobile.findmeituphone.activitys.FindMeituActivity;
import com.renvozo.mobile.findmeituphone.activitys.LoginActivity;
import com.renvozo.mobile.findmeituphone.activitys.MainActivity;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.PermissionUtils;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppRun {

    /**
     * A new, resumed screen is built on each call, because the screen reads connectivity and cloud
     * state when it is built and the tests change that state between steps.
     */
    private AboutActivity about() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void aboutChecksForUpdatesOnOtherPhonesOnly() {
        AboutActivity about = about();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored at the next step; the later checks
        // need a connection.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Setting no active network makes getActiveNetworkInfo return null, which the check must
        // report as a network error rather than as a server error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MeituAlertDialog offline = tapForDialog(about.findViewById(R.id.btn_check_update));
        assertTrue(texts(offline).contains(string(R.string.error_network)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        about = about();
        // With the cloud reporting 1.0 as the newest version, the check must report the installed
        // version as the latest one.
        cloud.setNewestVersion("1.0");
        MeituAlertDialog latest = tapForDialog(about.findViewById(R.id.btn_check_update));
        assertTrue(texts(latest).contains(string(R.string.version_is_latest)));
        // Once the cloud is stopped, requests fail. The failing screen is kept so the button can
        // be checked after the error dialog is dismissed.
        cloud.stop();
        AboutActivity failing = about();
        MeituAlertDialog failed = tapForDialog(failing.findViewById(R.id.btn_check_update));
        assertTrue(texts(failed).contains(string(R.string.server_error)));
        failed.mPositiveButton.performClick();
        // Dismissing the error must enable the button again, or no second check could be started
        // from this screen.
        assertTrue(failing.findViewById(R.id.btn_check_update).isEnabled());

        meituPhone();
        // The button is GONE, not just disabled, so no space is left for it on this device.
        assertEquals(View.GONE, about().findViewById(R.id.btn_check_update).getVisibility());
    }

    @Test
    public void aboutOffersANewerVersionAndTheServiceDownloadsIt() throws Exception {
        AboutActivity about = about();
        MeituAlertDialog offer = tapForDialog(about.findViewById(R.id.btn_check_update));
        assertEquals("Find phone 2.0", offer.mTitle.getText().toString());
        assertTrue(texts(offer).contains(string(R.string.version_code) + "2.0\nFinds your phone faster."));
        // Storage is not mounted at this point, so accepting must show the storage error and start
        // no service.
        MeituAlertDialog noCard = tapForDialog(offer.mPositiveButton);
        assertTrue(texts(noCard).contains(string(R.string.sdcard_is_not_mount)));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same offer dialog is still usable after the storage error, so tapping it again now
        // starts the download.
        offer.mPositiveButton.performClick();
        Intent update = nextStartedService(UpdateVersionService.class);
        // The download URL is built on the cloud's base URL; the service reads it from the
        // "app_download_url" extra.
        assertEquals(cloud.getUrl() + "/download/findmeituphone.apk", update.getStringExtra("app_download_url"));

        UpdateVersionService service = download(update);
        File apk = new File(Environment.getExternalStorageDirectory(), "FindMeitu/findmeituphone.apk");
        // The default package is 64 * 1024 = 65536 bytes, and the file must hold every byte.
        assertEquals(64 * 1024, apk.length());
        // The finished notice opens the saved file as an APK through ACTION_VIEW, so the install
        // intent's data path and MIME type are checked against that file.
        Intent install = shadowOf(updateNotice().contentIntent).getSavedIntent();
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Running 10 KiB after the 64 KiB download and expecting exactly 10240 bytes shows the
        // file is replaced, not appended to. The 22 MiB run shows that a large package is also
        // written whole.
        cloud.setPackageSize(10 * 1024);
        download(update);
        assertEquals(10 * 1024, apk.length());
        cloud.setPackageSize(22 * 1024 * 1024);
        download(update);
        assertEquals(22 * 1024 * 1024, apk.length());

        // The same intent, pointed at a path the cloud does not serve, must still end with the
        // service stopping itself and the notice text saying the download failed.
        Intent missing = new Intent(update).putExtra("app_download_url", cloud.getUrl() + "/download/missing.apk");
        UpdateVersionService failed = Robolectric.buildService(UpdateVersionService.class, missing).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(failed).isStoppedBySelf());
        assertEquals(string(R.string.app_download_fail), updateNotice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Every check reads notification id 0, the id under which the update notice is expected, so
     * each posted state replaces the one before it.
     */
    private Notification updateNotice() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** Runs the update service on the intent until its notice offers to install the package. */
    private UpdateVersionService download(Intent update) {
        UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, update).create().startCommand(0, 1).get();
        // Progress notices may have no content intent, or an intent that is not ACTION_VIEW. Only
        // the install offer meets all of these conditions, so the wait ends when the download has
        // finished.
        waitFor(() -> {
            Notification n = updateNotice();
            return n != null && n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent() != null
                    && Intent.ACTION_VIEW.equals(shadowOf(n.contentIntent).getSavedIntent().getAction());
        });
        // The notice's custom content view is inflated to read its percent label; "100%" shows
        // that the progress reached the end before the install offer.
        android.view.View progress = updateNotice().contentView.apply(app, null);
        assertEquals("100%", ((android.widget.TextView) progress.findViewById(R.id.notificationPercent)).getText().toString());
        return service;
    }

    /**
     * Runs InitializePushService once on the given intent; the extras decide whether it starts
     * push, stops it, or decides from the account.
     */
    private InitializePushService pushService(Intent intent) {
        return Robolectric.buildService(InitializePushService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void pushIsTurnedOnAndOff() throws Exception {
        pushService(new Intent().putExtra("start_push", "start_push"));
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
        // Lets the push SDK deliver a client id, which the app stores; the id is needed later to
        // let stopping proceed.
        idle();
        String cid = Utils.getCID(app);
        assertFalse(cid.isEmpty());
        // Clearing the stored id shows that a stop request is held back while no client id is
        // stored.
        Utils.saveCID(app, "");
        pushService(new Intent().putExtra("stop_push", "stop_push"));
        assertTrue("stays on until the client id is stored", PushManager.getInstance().isPushTurnedOn(app));
        Utils.saveCID(app, cid);
        pushService(new Intent().putExtra("stop_push", "stop_push"));
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));

        // The start broadcast makes the app start InitializePushService with an intent that has
        // neither extra. That intent is reused to test the no-extras path.
        app.sendBroadcast(new Intent(Constant.ACTION_START_GETUI_SERVICE));
        idle();
        Intent plain = nextStartedService(InitializePushService.class);
        Utils.saveCID(app, "");
        pushService(plain);
        // With no account logged in, push stays on only because the stored client id is empty.
        assertTrue("no account, but no client id yet", PushManager.getInstance().isPushTurnedOn(app));
        Utils.saveCID(app, cid);
        pushService(plain);
        assertFalse("no account", PushManager.getInstance().isPushTurnedOn(app));
        // After login, the intent that the stop broadcast starts must leave push on, because an
        // account is present.
        loggedIn();
        app.sendBroadcast(new Intent(Constant.ACTION_STOP_GETUI_SERVICE));
        idle();
        pushService(nextStartedService(InitializePushService.class));
        assertTrue("an account", PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void meituPhonePushFollowsTheFlagServiceAccount() throws Exception {
        meituDevice();
        Utils.saveCID(app, "stored-cid");
        PushManager.getInstance().initialize(app);
        pushService(new Intent());
        idle();
        assertFalse("no account", PushManager.getInstance().isPushTurnedOn(app));
        loggedIn();
        pushService(new Intent());
        assertTrue("an account", PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void aNewPushClientIdIsStoredAndSentOnceTheFlagServiceIsBound() throws Exception {
        meituDevice();
        AccountInfo info = account(PHONE, PASSWORD);
        // The flags hold the account's pass token, which is what sending the client id for PHONE
        // requires here.
        flags.setAuthtoken(info.getPassToken());
        // Push action 10002 carries a client id in the "clientid" extra.
        app.sendBroadcast(new Intent(PushManager.ACTION_PUSH).putExtra("action", 10002).putExtra("clientid", "cid-1"));
        idle();
        assertEquals("cid-1", Utils.getCID(app));
        Intent start = nextStartedService(UpdateClientIdService.class);
        // Clearing the static service reference makes the first UpdateClientIdService run find
        // nothing bound, so the cloud must not have a push token yet.
        setStatic(com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils.class, "mIFindMeituService", null);
        Robolectric.buildService(UpdateClientIdService.class, start).create().startCommand(0, 1);
        assertNull(cloud.getPushToken(PHONE, Utils.getIMEI(app)));
        // Running the application's onCreate again restores the binding; the stored id then
        // reaches the cloud without a second service start.
        app.onCreate();
        waitFor(() -> "cid-1".equals(cloud.getPushToken(PHONE, Utils.getIMEI(app))));

        app.sendBroadcast(new Intent(PushManager.ACTION_PUSH).putExtra("action", 10002).putExtra("clientid", "cid-1"));
        idle();
        // Broadcasting the id that is already stored must not start UpdateClientIdService again.
        assertNull("the same id starts nothing", nextStartedService(UpdateClientIdService.class));

        app.sendBroadcast(new Intent(PushManager.ACTION_PUSH).putExtra("action", 10002).putExtra("clientid", "cid-2"));
        idle();
        // A different id starts the service again, and the cloud's token changes to it.
        Robolectric.buildService(UpdateClientIdService.class, nextStartedService(UpdateClientIdService.class)).create().startCommand(0, 1);
        waitFor(() -> "cid-2".equals(cloud.getPushToken(PHONE, Utils.getIMEI(app))));
    }

    /**
     * Delivers a command message to this device as push action 10001. The JSON payload is
     * addressed to "slave", and the timestamp is sent as a string of seconds. idle() lets the
     * receiver run and start whatever service it starts.
     */
    private void push(String uid, String cmd, JSONObject additional, String deviceName, long timestamp) throws Exception {
        JSONObject payload = new JSONObject().put("to", "slave").put("uid", uid).put("cmd", cmd)
                .put("timestamp", String.valueOf(timestamp)).put("master_device_name", deviceName);
        // Leaving "additional" out tests how a message without its extra data is handled, such as
        // a change_sim message with no number.
        if (additional != null) {
            payload.put("additional", additional);
        }
        app.sendBroadcast(new Intent(PushManager.ACTION_PUSH).putExtra("action", 10001)
                .putExtra("payload", payload.toString().getBytes()).putExtra("taskid", "t").putExtra("messageid", "m"));
        idle();
    }

    /**
     * Makes a GPS fix with the current time the last known location, so the locate service has a
     * fresh position of this phone to measure from.
     */
    private void gpsFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private MeituAlertDialog runLocateService() {
        // The latest dialog is taken before the service runs, so nextDialog returns only a dialog
        // shown by this run.
        Intent start = nextStartedService(LocateService.class);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildService(LocateService.class, start).create().startCommand(0, 1);
        return nextDialog(before);
    }

    @Test
    public void hasNetworkShowsTheLostPhoneAlertAtMostOnceAnHour() throws Exception {
        AccountInfo info = loggedIn();
        JSONObject where = new JSONObject().put("lat", "39.9042").put("lng", "116.4074");
        long now = System.currentTimeMillis() / 1000;
        push("another-uid", "has_network", where, "Meitu M4", now);
        assertNull("another account's message", nextStartedService(LocateService.class));

        // This fix is 0.01 degrees of latitude north of the reported point. At about 111 km per
        // degree that is about 1.11 km, shown with one decimal as "1.1".
        gpsFix(39.9142, 116.4074);
        push(info.getUID(), "has_network", where, "Meitu M4", now);
        MeituAlertDialog alert = runLocateService();
        String text = texts(alert);
        assertTrue(text, text.contains(string(R.string.today)));
        assertTrue(text, text.contains(String.format(string(R.string.lose_phone_has_network_distance), "Meitu M4", "1.1")));
        // The reported position is shown as latitude then longitude, with N and E suffixes.
        assertTrue(text, text.contains("39.9042N, 116.4074E"));
        alert.mPositiveButton.performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(FindMeituActivity.class.getName(), map.getComponent().getClassName());

        // The message comes 60 seconds after the first; the service still starts, but it must not
        // show a second alert.
        push(info.getUID(), "has_network", where, "Meitu M4", now + 60);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildService(LocateService.class, nextStartedService(LocateService.class)).create().startCommand(0, 1);
        // A missing dialog cannot be awaited, so the background work gets a fixed moment and the
        // main looper is drained before checking that the latest dialog is unchanged.
        Thread.sleep(300);
        idle();
        assertEquals("within the hour", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAFixTheDistanceIsUnknownAndTheLocationPermissionFlagCleared() throws Exception {
        AccountInfo info = loggedIn();
        push(info.getUID(), "has_network", new JSONObject().put("lat", "39.9042").put("lng", "116.4074"), "Meitu M4",
                System.currentTimeMillis() / 1000);
        MeituAlertDialog alert = runLocateService();
        assertTrue(texts(alert).contains(String.format(string(R.string.lose_phone_has_network_no_distance), "Meitu M4")));
        assertFalse(Utils.isOpenLocationPermission(app));
    }

    @Test
    public void changeSimPostsTheNewSimNotificationOnAMeituPhone() throws Exception {
        meituPhone();
        AccountInfo info = loggedIn();
        Utils.saveLosePhoneType(app, "Meitu M4");
        push(info.getUID(), "change_sim", new JSONObject().put("sim_phone", "13900139000"), "Meitu M4", 0);
        Intent start = nextStartedService(LocateService.class);
        Robolectric.buildService(LocateService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sim = shadowOf(notifications).getNotification(1);
        assertNotNull(sim);
        assertEquals(String.format(string(R.string.lose_phone_change_sim), "Meitu M4", "13900139000"), sim.tickerText.toString());

        // Even without the number, the message still starts LocateService.
        push(info.getUID(), "change_sim", null, "Meitu M4", 0);
        assertNotNull("a message without its number", nextStartedService(LocateService.class));
    }

    @Test
    public void commandRepliesTurnTheFindScreenButtons() throws Exception {
        AccountInfo info = loggedIn();
        // Opening find-phone for another device gives this account a phone to find, so the find
        // screen loads a status and enables its commands.
        CloudHelper.openFindMeitu(info.getPassToken(), "lost-phone", "cid", app);
        ActivityController<FindMeituActivity> controller = Robolectric.buildActivity(FindMeituActivity.class).setup();
        FindMeituActivity find = controller.get();
        TextView lock = find.findViewById(R.id.txt_lock);
        TextView ring = find.findViewById(R.id.txt_ringtone);
        try {
            // The first status is handled, and the commands reach the service before the phone's
            // replies, so a status refresh in between agrees with them.
            waitFor(() -> find.findViewById(R.id.cmd_lock).isEnabled());
            String id = Utils.getIMEI(app);
            CloudHelper.sendCMD(info.getPassToken(), id, app, "lock", PASSWORD, "");
            CloudHelper.sendCMD(info.getPassToken(), id, app, "alarm", null, null);
            // Empty uid-matched messages with only a cmd are enough to update the buttons. The
            // device name and timestamp are not checked for these replies.
            push(info.getUID(), "is_locked", null, "", 0);
            push(info.getUID(), "is_alarming", null, "", 0);
            assertEquals(string(R.string.cmd_unlock), lock.getText().toString());
            assertEquals(string(R.string.cmd_ring_stop), ring.getText().toString());
            CloudHelper.sendCMD(info.getPassToken(), id, app, "undo_lock", null, null);
            CloudHelper.sendCMD(info.getPassToken(), id, app, "undo_alarm", null, null);
            push(info.getUID(), "is_unlocked", null, "", 0);
            push(info.getUID(), "is_unalarmed", null, "", 0);
            assertEquals(string(R.string.cmd_lock), lock.getText().toString());
            assertEquals(string(R.string.cmd_ring_begin), ring.getText().toString());
        } finally {
            find.finish();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void guardCheckTakesTheGuardOffWhenAnotherPhoneIsTheOneToFind() throws Exception {
        meituPhone();
        AccountInfo info = loggedIn();
        flags.setCurrentDeviceIsOpenFindPhone(true);
        flags.setIsExistOpenFindPhoneDevice(true);
        CloudHelper.forceOpenFindMeitu(info.getPassToken(), "other-phone", "cid", app);
        PermissionUtils.resetShowPermissionFlag(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity starts CheckGuardStateService; the test then runs that service
        // itself.
        Intent check = nextStartedService(CheckGuardStateService.class);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildService(CheckGuardStateService.class, check).create().startCommand(0, 1);
        MeituAlertDialog dialog = nextDialog(before);
        assertTrue(texts(dialog).contains(string(R.string.tips_master_is_not_current_device)));
        // The check clears the current-device flag and leaves force-offline off, and the open main
        // screen's guard label changes to closed.
        assertFalse(flags.getCurrentDeviceIsOpenFindPhone());
        assertFalse(flags.getIsForceOffline());
        assertEquals(string(R.string.has_closed), ((TextView) main.findViewById(R.id.guard_meitu_phone_state)).getText().toString());
        dialog.mNegativeButton.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with exactly FLAG_USER_OTHER_ACCOUNT as its intent flags,
        // and no other flag bits are set.
        assertEquals(Constant.FLAG_USER_OTHER_ACCOUNT, login.getFlags());
    }
}
