/*
 * Checks the watchdog that warns when notification access is lost. Starting MainActivity schedules
 * an alarm whose PendingIntent targets ServiceCheckReceiver. The test hands that same intent to
 * the receiver twice, once with the listener enabled in secure settings and once with it cleared,
 * and expects the warning notification with id 444 only the second time. Opening the warning leads
 * to a restart dialog in MainActivity, and its positive button must ask for a listener rebind and
 * leave the listener component enabled. launch stores IsFirstTimeLaunch as false so MainActivity
 * does not redirect to the welcome flow.
 */
package com.quavoza.chatbin.serviceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.quavoza.chatbin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;

@RunWith(RobolectricTestRunner.class)
public class ServiceCheckReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private MainActivity launch(Intent intent) {
        context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void hourlyCheckWarnsOnlyWhileAccessIsOffAndRestartRebinds() throws Exception {
        MainActivity main = launch(new Intent(context, MainActivity.class));
        // The scheduled alarm's own intent is reused, so the receiver gets exactly what the alarm
        // would deliver.
        Intent alarm = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ServiceCheckReceiver.class.getName(), alarm.getComponent().getClassName());
        ComponentName listener = new ComponentName(context, NotificationService.class);
        // flattenToString produces the "package/class" form this setting holds, so access counts
        // as on.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        new ServiceCheckReceiver().onReceive(context, alarm);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // An empty value means no listener is enabled.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        new ServiceCheckReceiver().onReceive(context, alarm);
        // Null if no warning was posted; the next line would then throw.
        Notification warning = shadowOf(manager).getNotification(444);

        main = launch(shadowOf(warning.contentIntent).getSavedIntent());
        AlertDialog restart = null;
        // Searches every dialog shown so far for the restart title; if several match the last
        // wins, and if none does the click below throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "This is certainly not us!".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                restart = (AlertDialog) dialog;
            }
        }
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's listener shadow counts requestRebind calls.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
        // The component must be set explicitly enabled, not left in its default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                main.getPackageManager().getComponentEnabledSetting(listener));
    }
}
