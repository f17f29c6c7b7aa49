/*
 * Base for the Robolectric tests. Before each test it creates cloud and sets SimpleRequest's
 * server property to the address that cloud.start() returns, so every SimpleRequest call goes
 * there; after the test it stops cloud and clears the property. Subclasses pick the device with
 * meituPhone or leave it plain, create accounts against the same server, and drive screens with
 * tapForDialog, nextDialog and waitFor. Those helpers pump the main looper while background tasks
 * run.
 */
package com.renvozo.mobile.findmeituphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.renvozo.cloud.CloudServiceStandIn;
import com.renvozo.findmeitu.service.FindMeituFlagService;
import com.renvozo.mobile.findmeitu.account.AccountInfo;
import com.renvozo.mobile.findmeitu.account.CloudHelper;
import com.renvozo.mobile.findmeitu.account.utils.EasyMap;
import com.renvozo.mobile.findmeitu.account.utils.SimpleRequest;
import com.renvozo.mobile.findmeitu.push.InitializePushService;
import com.renvozo.mobile.findmeitu.push.PushReceiver;
import com.renvozo.mobile.findmeituphone.meitudialog.MeituAlertDialog;
import com.renvozo.mobile.findmeituphone.utils.AccountUtils;
import com.renvozo.mobile.findmeituphone.utils.FindMeituFlagUtils;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every run of the app needs: the cloud stand-in started and the app pointed at it, the device's
 * permissions, and the state that outlives one run (static fields) set back as on a fresh start.
 */
public abstract class AppRun {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "secret12";
    protected Application app;
    protected CloudServiceStandIn cloud;
    /**
     * Null unless meituPhone, meituDevice or flagService ran; loggedIn uses this to choose where
     * the login is stored.
     */
    protected FindMeituFlagService flags;

    @Before
    public void startCloud() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Static fields keep their values across tests in one JVM, so the cached service
        // references and the push state are cleared here.
        setStatic(FindMeituFlagUtils.class, "mIFindMeituService", null);
        setStatic(InitializePushService.class, "mIFindMeituService", null);
        PushReceiver.mPushCallBack = null;
        setField(PushManager.getInstance(), "mTurnedOn", false);
        setField(PushManager.getInstance(), "mClientId", null);
        cloud = new CloudServiceStandIn();
        // The property must be set before any request, because SimpleRequest.open reads it on
        // every call and replaces the URL's scheme and host with it.
        System.setProperty(SimpleRequest.PROPERTY_SERVER, cloud.start());
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty(SimpleRequest.PROPERTY_SERVER);
    }

    /** The device's part of a Meitu phone: its build and its flag service; then the app starts on it. */
    protected void meituPhone() {
        meituDevice();
        // Idling runs what onCreate posted to the main looper, such as the delivered bind, so the
        // app is ready before a screen is built.
        idle();
    }

    /** The Meitu phone whose app has started but not yet been answered by the flag service. */
    protected void meituDevice() {
        org.robolectric.shadows.ShadowBuild.setManufacturer("Meitu");
        org.robolectric.shadows.ShadowBuild.setModel("Meitu M4");
        flagService();
        // onCreate is called by hand, so the app's startup sees the Meitu build and the registered
        // flag service.
        app.onCreate();
    }

    /** The phone's flag service, answering the binds made from now on. */
    protected void flagService() {
        flags = new FindMeituFlagService();
        Intent bind = new Intent(FindMeituFlagUtils.ACTION_FINDMEITUFLAG).setPackage(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG);
        // Robolectric hands flags to any bindService whose Intent matches this action and package;
        // binds made before this call are not affected.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(FindMeituFlagUtils.PACKAGE_FINDMEITUFLAG, "FindMeituFlagService"), flags);
    }

    /** Registers an account with the stand-in, as the register screen does, and returns its login. */
    protected AccountInfo account(String phone, String password) throws Exception {
        SimpleRequest.postAsString("http://cloud/users/send_verify_code_to_phone.json",
                new EasyMap<String, String>().easyPut("phone", phone).easyPut("type", "register"), null, true);
        // The verify code is read back from cloud, so registering needs no screen.
        CloudHelper.getServiceTokenByRegister(phone, password, cloud.getVerifyCode(phone, "register"), "x", app);
        return CloudHelper.getServiceTokenByPasswordForFindPhone(phone, password, null, Utils.getIMEI(app), app, "", "");
    }

    /** An account, logged in on this phone as the login screen stores it. */
    protected AccountInfo loggedIn() throws Exception {
        AccountInfo info = account(PHONE, PASSWORD);
        // Without a flag service, as on a non-Meitu phone, the login goes into AccountUtils;
        // otherwise it goes into the flag service, password included. For that second branch,
        // meituPhone must run before loggedIn.
        if (flags == null) {
            AccountUtils.saveLoginTokenNotMeitu(app, info.getPassToken());
            AccountUtils.saveUIDNotMeitu(app, info.getUID());
            AccountUtils.saveLoginUserNameNotMeitu(app, info.getUserName());
        } else {
            flags.setUserName(info.getUserName());
            flags.setUid(info.getUID());
            flags.setAuthtoken(info.getPassToken());
            flags.setPassword(PASSWORD);
        }
        return info;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks run and their results reach the main thread until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline; the condition is tested before the deadline, so a condition that
        // becomes true on the last idle still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping gives background threads time, and the next idle delivers what they
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a shown dialog other than the one given. */
    protected static MeituAlertDialog nextDialog(Dialog before) {
        // Identity comparison skips the given dialog even if it is showing again; the latest
        // dialog must also be a MeituAlertDialog and be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MeituAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MeituAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the view and waits for the dialog that answers. */
    protected static MeituAlertDialog tapForDialog(View view) {
        // The latest dialog is recorded before the tap, so a dialog shown during performClick
        // still counts as new.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return nextDialog(before);
    }

    protected static MeituAlertDialog nextDialog() {
        return nextDialog(ShadowDialog.getLatestDialog());
    }

    /** All the texts a view shows, its children's included. */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped together with all their children, so hidden texts
        // never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // EditText and Button are TextViews too, so typed text and button labels are included.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The password (and other) boxes a confirm dialog added, in order. */
    protected static List<android.widget.EditText> boxes(Dialog dialog) {
        List<android.widget.EditText> out = new ArrayList<>();
        ViewGroup content = dialog.findViewById(R.id.contentPanel);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.widget.EditText) {
                out.add((android.widget.EditText) content.getChildAt(i));
            }
        }
        return out;
    }

    protected static String texts(Dialog dialog) {
        // The decor view covers the whole dialog window, title and buttons included.
        return texts(dialog.getWindow().getDecorView());
    }

    /** The next start of the given service, past the binds and other services started before it. */
    protected Intent nextStartedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(service.getName())));
        return intent;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Consumes the activity's next started Intent and returns null when it started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected String string(int id, Object... args) {
        return args.length == 0 ? app.getString(id) : app.getString(id, args);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only at the class itself, and setAccessible lets private fields
        // be written; the null target means a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // The field must be declared on the object's runtime class; a field inherited from a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
