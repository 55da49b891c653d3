/*
 * Builds the settings screen: onCreate loads the preference XML, creates logger and attaches a
 * click listener to each preference it finds by key. The auto-start entry is kept only on three
 * manufacturers and opens a manufacturer-specific activity. The notification access and battery
 * entries open system settings screens, and the remaining entries start app activities or view a
 * URL. Feedback toasts are inflated from R.layout.content_custom_toast. Every listener returns
 * true, which marks the click as handled.
 */
package app.chat.ui2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ErrorContext;

import app.logging.LogHelper;
import app.logging.ExceptionLogger;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.FaqActivity;
import com.quavoza.chatbin.activity.OurOtherAppActivity;
import com.quavoza.chatbin.activity.SupportActivity;

import java.util.Objects;

/**
 * Preference screen built from R.xml.pref_main. Most entries open a system settings page, a vendor
 * page or an app activity on click, and click failures are logged through logger.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * Created in onCreate from getActivity() and used by the catch blocks of four listeners; the
     * last four listeners have no try block and never use it.
     */
    public ErrorContext logger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below. An entry missing from the XML makes
        // findPreference return null, and the setOnPreferenceClickListener call on it would throw.
        addPreferencesFromResource(R.xml.pref_main);
        logger = new ErrorContext(getActivity());

        // Keys are read from string resources, so these strings must match the keys declared in
        // R.xml.pref_main.
        PreferenceCategory permissions = (PreferenceCategory) findPreference(getString(R.string.pref_key_permissions));
        Preference autoStartPreference = findPreference(getString(R.string.pref_key_auto_start_settings));

        // Auto-Start settings should be available only for Xiaomi, Oppo and Vivo, rest of the devices the key will be removed from preferences
        if (!("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER))) {
            permissions.removePreference(autoStartPreference);
        } else{// if this is Xiaomi, Oppo, or Vivo, set up a click listener

            autoStartPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        Intent intent = new Intent();
                        // The manufacturer is tested again inside the click. Because the outer
                        // check already passed, exactly one branch sets an explicit component on
                        // the intent.
                        String manufacturer = Build.MANUFACTURER;
                        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        }

                        View layout;
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        ViewGroup container = getActivity().findViewById(R.id.CustomToast);
                        Toast toast;

                        // An empty result from queryIntentActivities means the manufacturer's
                        // activity is not installed. The user then gets the device_doesnt_support
                        // toast instead of a failed startActivity.
                        if (getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            startActivity(intent);
                            // The toast is built after the launch, so the enable_auto_start hint
                            // appears while the manufacturer's screen is open.
                            layout = inflater.inflate(R.layout.content_custom_toast, container);
                            toast = new Toast(getActivity().getApplicationContext());

                            TextView text = layout.findViewById(R.id.ToastText);
                            text.setText(R.string.enable_auto_start);
                        } else {
                            layout = inflater.inflate(R.layout.content_custom_toast, container);
                            toast = new Toast(getActivity());

                            TextView text = layout.findViewById(R.id.ToastText);
                            text.setText(R.string.device_doesnt_support);
                        }
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                    } catch (Exception e) {
                        // The catch path shows the same device_doesnt_support toast, so the user
                        // sees a message even when lookup or launch throws, and the exception is
                        // then logged.
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        ViewGroup container = getActivity().findViewById(R.id.CustomToast);
                        View layout = inflater.inflate(R.layout.content_custom_toast, container);
                        Toast toast = new Toast(getActivity());

                        TextView text = layout.findViewById(R.id.ToastText);
                        text.setText(R.string.device_doesnt_support);

                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                        int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        StringBuilder builder = new StringBuilder();
                        LogHelper.appendLocation(SettingsFragment.class, builder, ":: Line no.", lineNumber, "::");
                        ExceptionLogger.logException(e, builder, logger);
                    }
                    return true;
                }
            });
        }

        Preference notificationAccessPreference = findPreference(getString(R.string.pref_key_notification_access_settings));
        notificationAccessPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Opens the system screen where notification listener access is granted. There
                    // is no availability check, so a device without this screen ends in the catch
                    // block.
                    Intent launchNotificationAccessSettings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(launchNotificationAccessSettings);
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder builder = new StringBuilder();
                    LogHelper.appendLocation(SettingsFragment.class, builder, ":: Line no.", lineNumber, "::");
                    ExceptionLogger.logException(e, builder, logger);
                }
                return true;
            }
        });

        Preference batterySettingsPreference = findPreference(getString(R.string.pref_key_battery_settings));
        batterySettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The intent stays without an action unless the exemption request below is
                    // needed. The inflater and container are fetched up front for the two toast
                    // branches.
                    Intent battery = new Intent();
                    View layout;
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    ViewGroup container = getActivity().findViewById(R.id.CustomToast);
                    Toast toast;
                    // Battery optimization exemptions exist from API 23 (M); older versions only
                    // get the R.string.nobutton toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String packageName = getActivity().getPackageName();
                        // requireNonNull turns a missing power service into a
                        // NullPointerException, which lands in the catch block and is logged.
                        PowerManager pm = (PowerManager) Objects.requireNonNull(getActivity().getApplication().getSystemService(Context.POWER_SERVICE));
                        // The exemption is requested only while the app is still optimized, using
                        // a URI of "package:" followed by this app's package name. Once it is
                        // granted, the already_permitted toast is shown instead.
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            battery.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                    .setData(Uri.parse("package:" + packageName));
                            startActivity(battery);
                        } else{
                            layout = inflater.inflate(R.layout.content_custom_toast, container);
                            toast = new Toast(getActivity().getApplicationContext());

                            TextView text = layout.findViewById(R.id.ToastText);
                            text.setText(R.string.already_permitted);

                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    } else{
                        layout = inflater.inflate(R.layout.content_custom_toast, container);
                        toast = new Toast(getActivity().getApplicationContext());

                        TextView text = layout.findViewById(R.id.ToastText);
                        text.setText(R.string.nobutton);

                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder builder = new StringBuilder();
                    LogHelper.appendLocation(SettingsFragment.class, builder, ":: Line no.", lineNumber, "::");
                    ExceptionLogger.logException(e, builder, logger);
                }
                return true;
            }
        });

        Preference onOffDataCopyPreference = findPreference(getString(R.string.pref_key_power_up));
        onOffDataCopyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Opens the system list of battery optimization settings for all apps, then
                    // shows the dont_optimize toast as a hint for that screen. If startActivity
                    // throws, the toast is skipped.
                    Intent batteryIntent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(batteryIntent);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    ViewGroup container = getActivity().findViewById(R.id.CustomToast);
                    View layout = inflater.inflate(R.layout.content_custom_toast, container);
                    Toast toast = new Toast(getActivity().getApplicationContext());

                    TextView text = layout.findViewById(R.id.ToastText);
                    text.setText(R.string.dont_optimize);

                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder builder = new StringBuilder();
                    LogHelper.appendLocation(SettingsFragment.class, builder, ":: Line no.", lineNumber, "::");
                    ExceptionLogger.logException(e, builder, logger);
                }
                return true;
            }
        });


        // Unlike the entries above, the remaining four listeners catch nothing, so an exception
        // from startActivity is not logged through logger.
        Preference faqPreference = findPreference(getString(R.string.key_faq));
        faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FaqActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // The entry keyed by key_version opens SupportActivity.
        Preference supportPreference = findPreference(getString(R.string.key_version));
        supportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), SupportActivity.class));
                return true;
            }
        });

        Preference ourAppPreference = findPreference(getString(R.string.key_our_apps));
        ourAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), OurOtherAppActivity.class));
                return true;
            }
        });

        Preference telegramPreference = findPreference(getString(R.string.key_telegram));
        telegramPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The URL comes from a string resource and is opened with ACTION_VIEW, so
                // whichever installed app or browser handles that URL shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.telegram_url)));
                startActivity(intent);
                return true;
            }
        });
    }
}
