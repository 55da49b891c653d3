/*
 * Launches MainActivity under Robolectric and checks what startup does with the shared
 * "chatBinPref" preferences. That covers the hand-off to the welcome screen on first launch and
 * the AppOpened counter. It also covers pruning monitored apps that are no longer installed, the
 * hourly service-check alarm and the one-time disclaimer. Last come routing by the "from" extra
 * and the rate prompt on resume. Tests write flags such as IsFirstTimeLaunch and
 * ShouldShowDisclaimer before launching, because setup reads them. launch idles the main looper so
 * fragments and dialogs posted during setup exist before the asserts.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import app.changelog.ChatDatabase;
import app.chat.ui2.ChatTabFragment;
import app.chat.ui2.GalleryFragment;
import app.chat.ui2.RateDialogFragment;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.serviceHelper.ServiceCheckReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("chatBinPref", 0);

    /**
     * A from value also adds title "Bob" and groupFlag true, which the del_chat route passes on to
     * ChatScreen; null leaves the intent bare.
     */
    private ActivityController<MainActivity> launch(String from) {
        Intent intent = new Intent(context, MainActivity.class);
        if (from != null) intent.putExtra("from", from).putExtra("title", "Bob").putExtra("groupFlag", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the fragment in fragment_container, which is the tab currently shown, or null when
     * none was added.
     */
    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Unless IsFirstTimeLaunch is false, the activity starts WelcomeActivity and finishes before
     * adding any tab. An AppOpened count of 2 after two launches shows the counter also goes up on
     * the first, handed-over launch.
     */
    @Test
    public void firstLaunchHandsOverToWelcomeThenLaterLaunchShowsChatTab() {
        MainActivity first = launch(null).get();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertNull(shown(first));

        prefs.edit().putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity later = launch(null).get();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(shown(later) instanceof ChatTabFragment);
        assertEquals(2, prefs.getInt("AppOpened", 0));
    }

    @Test
    public void laterLaunchPrunesUninstalledAppsSetsHourlyAlarmAndShowsDisclaimerOnce() {
        // The shadow package manager knows only org.installed. Both packages are written straight
        // into the APPS table with MONITOR 1, and after launch only the installed one is left in
        // the monitored list.
        prefs.edit().putBoolean("IsFirstTimeLaunch", false).commit();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "org.installed";
        shadowOf(context.getPackageManager()).installPackage(installed);
        SQLiteDatabase db = new ChatDatabase(context).getWritableDatabase();
        for (String pkg : new String[]{"org.installed", "org.removed"}) {
            ContentValues row = new ContentValues();
            row.put("PACKAGE_NAME", pkg);
            row.put("MONITOR", 1);
            db.insert("APPS", null, row);
        }
        db.close();

        launch(null);
        assertEquals("[org.installed]", new ChatDatabase(context).getMonitoredPackageList().toString());
        // The service-check alarm is a repeating RTC_WAKEUP alarm every 60 * 60 * 1000 = 3,600,000
        // ms, one hour. Its PendingIntent targets ServiceCheckReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(ServiceCheckReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Your attention!!", shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(disclaimer.isShowing());

        // A second launch shows no new dialog, so the disclaimer appears only once, and there is
        // still a single scheduled alarm rather than two.
        launch(null);
        assertSame(disclaimer, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void fromExtrasOpenChatScreenRestartDialogOrTab() {
        // ShouldShowDisclaimer false keeps the disclaimer from becoming the latest dialog, which
        // the "service" check below reads.
        prefs.edit().putBoolean("IsFirstTimeLaunch", false).putBoolean("ShouldShowDisclaimer", false).commit();
        Intent chat = shadowOf(launch("del_chat").get()).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bob", chat.getStringExtra("senderName"));
        assertTrue(chat.getBooleanExtra("groupFlag", false));

        // The "service" route shows a dialog offering to restart the service instead of just
        // opening a tab.
        launch("service");
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is certainly not us!", shadowOf(restart).getTitle().toString());
        assertEquals("Restart service", restart.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Routing to "status" or "chat" shows that tab and stores its name as CurrentItem.
        assertTrue(shown(launch("status").get()) instanceof GalleryFragment);
        assertEquals("status", prefs.getString("CurrentItem", null));
        assertTrue(shown(launch("chat").get()) instanceof ChatTabFragment);
        assertEquals("chat", prefs.getString("CurrentItem", null));
    }

    /**
     * Each round sets AppOpened and FromActivity, then pauses and resumes the same activity. The
     * prompt is expected at 6 and 26 only, not at 5, 25 or 40. It is also not expected at the
     * second 6, after the first prompt was dismissed. FromActivity is cleared on every resume,
     * whether or not the prompt shows.
     */
    @Test
    public void ratePromptOnResumeOnlyOnCountsItChecks() {
        prefs.edit().putBoolean("IsFirstTimeLaunch", false).putBoolean("ShouldShowDisclaimer", false).commit();
        ActivityController<MainActivity> controller = launch(null);
        int[] counts = {5, 6, 6, 25, 26, 40};
        boolean[] shows = {false, true, false, false, true, false};
        for (int i = 0; i < counts.length; i++) {
            prefs.edit().putInt("AppOpened", counts[i]).putBoolean("FromActivity", true).commit();
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            RateDialogFragment rate = (RateDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Rate Fragment");
            assertEquals("count " + counts[i], shows[i], rate != null);
            assertFalse(prefs.getBoolean("FromActivity", true));
            if (rate != null) {
                assertEquals("alex", rate.senderName);
                assertTrue(rate.getDialog().isShowing());
                // Dismissing removes the "Rate Fragment", so the next round's lookup finds only a
                // newly shown prompt.
                rate.dismissButton.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
