/*
 * Checks SupportActivity's links, share, flag and rate dialogs, and the preferences
 * SettingsFragment shows inside AdminSettingsActivity. Each check clicks a view or preference and
 * reads what was started, shown or toasted. started runs a click, idles the main looper and pops
 * the next started activity, returning null when the click only opened a dialog or a toast. The
 * auto-start test changes Build.MANUFACTURER and restores it afterwards, since the auto-start
 * preference is expected only on that manufacturer.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.changelog.ChatDatabase;
import app.chat.ui2.FlagDialogFragment;
import app.chat.ui2.RateDialogFragment;
import app.chat.ui2.SettingsFragment;
import com.quavoza.chatbin.R;

@RunWith(RobolectricTestRunner.class)
public class SupportSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity removes what it returns, so each call reads the activity started by
     * its own click.
     */
    private Intent started(android.app.Activity activity, Runnable click) {
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void supportShowsVersionOpensLinksShareFlagAndRateDialogs() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version : 1.0", support.versionText.getText().toString());
        // Opening the support screen sets FromSupport in the shared preferences.
        assertTrue(support.getSharedPreferences("chatBinPref", 0).getBoolean("FromSupport", false));
        assertEquals(support.instagramUrl, started(support, support.instaLayout::performClick).getDataString());
        assertEquals(support.youtubeUrl, started(support, support.ytLayout::performClick).getDataString());
        // Share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND with the app's store
        // link in its text.
        Intent chooser = started(support, support.shareLayout::performClick);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.quavoza.chatbin"));

        assertNull(started(support, support.flagIcon::performClick));
        FlagDialogFragment flag = (FlagDialogFragment) support.getSupportFragmentManager().findFragmentByTag("Flag Fragment");
        assertTrue(flag.getDialog().isShowing());
        flag.exitButton.performClick();
        assertFalse(flag.getDialog().isShowing());

        // The version text and both store views each open the same rate dialog. Its rate button
        // opens the store page and removes the dialog fragment, so each round starts with no "Rate
        // Fragment" left over.
        for (Runnable rate : new Runnable[]{support.versionText::performClick, support.playStoreIcon::performClick, support.playStoreText::performClick}) {
            assertNull(started(support, rate));
            RateDialogFragment dialog = (RateDialogFragment) support.getSupportFragmentManager().findFragmentByTag("Rate Fragment");
            assertEquals("jordan", dialog.senderName);
            Intent store = started(support, dialog.rateButton::performClick);
            assertEquals("https://play.google.com/store/apps/details?id=com.quavoza.chatbin", store.getDataString());
            assertNull(support.getSupportFragmentManager().findFragmentByTag("Rate Fragment"));
        }
        // After all these clicks the EXCEPTIONS table is still empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(new ChatDatabase(context).getReadableDatabase(), "EXCEPTIONS"));
    }

    /**
     * AdminSettingsActivity hosts the framework fragment, so it is found through
     * getFragmentManager rather than the support fragment manager.
     */
    private SettingsFragment settings() {
        AdminSettingsActivity activity = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Looks the preference up by its key string and clicks it through the preference screen.
     */
    private Intent click(SettingsFragment fragment, int key) {
        Preference preference = fragment.findPreference(context.getString(key));
        return started(fragment.getActivity(), () -> preference.performClick(fragment.getPreferenceScreen()));
    }

    /**
     * These toasts carry a custom view, so their text is read from its ToastText view rather than
     * through ShadowToast.getTextOfLatestToast.
     */
    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString();
    }

    @Test
    public void settingsOpenTheSystemScreensTheyName() {
        SettingsFragment fragment = settings();
        // On the default test device, which is not Xiaomi, the auto-start preference is not
        // present.
        assertNull(fragment.findPreference(context.getString(R.string.pref_key_auto_start_settings)));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                click(fragment, R.string.pref_key_notification_access_settings).getAction());
        // Until the app is exempt, the battery preference asks for the exemption for this package.
        // Once the PowerManager shadow reports it exempt, the preference starts nothing and only
        // toasts already_permitted.
        Intent battery = click(fragment, R.string.pref_key_battery_settings);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.quavoza.chatbin", battery.getDataString());
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("com.quavoza.chatbin", true);
        assertNull(click(fragment, R.string.pref_key_battery_settings));
        assertEquals(context.getString(R.string.already_permitted), toast());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                click(fragment, R.string.pref_key_power_up).getAction());
        assertEquals(context.getString(R.string.dont_optimize), toast());
        assertEquals(FaqActivity.class.getName(), click(fragment, R.string.key_faq).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), click(fragment, R.string.key_version).getComponent().getClassName());
        assertEquals(OurOtherAppActivity.class.getName(), click(fragment, R.string.key_our_apps).getComponent().getClassName());
        assertEquals(context.getString(R.string.telegram_url), click(fragment, R.string.key_telegram).getDataString());
        // With activity checking on, starting an intent that nothing resolves fails. The power-up
        // click is then expected to start nothing rather than throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(fragment, R.string.pref_key_power_up));
    }

    @Test
    public void autoStartOnXiaomiOpensItsScreenOrSaysUnsupported() {
        // MANUFACTURER is a static field, so it is saved and restored in finally to keep the
        // change from leaking into later tests in the same process.
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            SettingsFragment fragment = settings();
            // Without the security center activity registered, the click starts nothing and
            // reports that the device is unsupported. Once that component is added, the same click
            // starts it and toasts enable_auto_start.
            assertNull(click(fragment, R.string.pref_key_auto_start_settings));
            assertEquals(context.getString(R.string.device_doesnt_support), toast());
            ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(miui);
            assertEquals(miui, click(fragment, R.string.pref_key_auto_start_settings).getComponent());
            assertEquals(context.getString(R.string.enable_auto_start), toast());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }
}
