/*
 * Drives WelcomeActivity through its first-run checklist under Robolectric and checks where each
 * button leads. Granting notification access, storage permission and the battery-optimisation
 * exemption happens in that order, and Next or Skip then opens MainActivity and ends the
 * first-launch redirect. Each check goes through click: it resumes the activity again, clicks the
 * button, runs the main looper and returns whatever activity was started. When nothing was
 * started, the following press acts on the dialog the click left open. The permissions granted
 * through the shadows carry through the rest of a test, so the order of steps matters.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void grantNotificationAccess() {
        // Writes the same secure setting the system keeps for enabled notification listeners, as a
        // flattened "package/class" component name, which looks to the activity like the user
        // turned access on in Settings.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.quavoza.chatbin.serviceHelper.NotificationService");
    }

    private Intent click(ActivityController<WelcomeActivity> c, View button) {
        // Pausing and resuming runs onResume again, so any state WelcomeActivity refreshes there
        // reflects grants made since the last click before the button is checked.
        WelcomeActivity a = c.pause().resume().get();
        // performClick would still work on a hidden button, so visibility is asserted first.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Running posted work lets dialogs appear and startActivity calls land before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the click started nothing, which the tests use to tell that a dialog opened
        // instead.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void press(int which) {
        // Relies on the previous click having shown a dialog; with none, this is null and the next
        // line throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> started(Intent i) {
        try {
            // Only usable on explicit intents; a Settings action intent has no component and would
            // throw here.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchGrantsInOrderThenNext() {
        // Without the stored flag, MainActivity sends the user here and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class, started(shadowOf(main).getNextStartedActivity()));
        assertTrue(main.isFinishing());

        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity w = c.get();
        // Skip stays disabled and the storage step hidden until notification access exists.
        assertFalse(w.skipButton.isEnabled());
        assertEquals(View.GONE, w.storageButton.getVisibility());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click(c, w.notificationButton).getAction());

        grantNotificationAccess();
        // Once access is granted, the storage click opens a dialog rather than an activity, and
        // Skip unlocks while Next stays off.
        assertNull(click(c, w.storageButton));
        assertTrue(w.skipButton.isEnabled());
        assertFalse(w.nextButton.isEnabled());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(w).getLastRequestedPermission();
        // The positive button asks for WRITE_EXTERNAL_STORAGE with request code 421.
        assertEquals(421, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Clears the queue so the next read sees only what the second dialog starts.
        shadowOf(w).clearNextStartedActivities();
        // The first request was never answered, so this time the positive button opens the app's
        // details screen instead of asking again.
        assertNull(click(c, w.storageButton));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(w).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent battery = click(c, w.batteryButton);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The exemption request has to name the app as a "package:" URI.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        // With storage granted, that step is hidden again after the resume.
        assertEquals(View.GONE, w.storageButton.getVisibility());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(MainActivity.class, started(click(c, w.nextButton)));
        assertTrue(w.isFinishing());
        // The flag defaults to true when missing, so false here is what stops the later redirect.
        assertFalse(w.preferences.prefs.getBoolean("IsFirstTimeLaunch", true));
    }

    @Test
    public void skipWarnsThenMainScreenStays() {
        // Skip is only enabled after notification access, as the first test shows.
        grantNotificationAccess();
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity w = c.get();
        assertNull(click(c, w.skipButton));
        // Cancelling the warning keeps the user on this screen with nothing started.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(w.isFinishing());
        assertNull(shadowOf(w).getNextStartedActivity());

        assertNull(click(c, w.skipButton));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class, started(shadowOf(w).getNextStartedActivity()));
        assertTrue(w.isFinishing());

        // Skipping also cleared the first-launch flag, so MainActivity stays open and starts
        // nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
