/*
 * Walks a first-run user through three grants in a fixed order: notification-listener access,
 * storage write permission, then exemption from battery optimization. onResume reads each grant
 * from the system into permissionStatus under the keys "noti", "over" and "bat".
 * updateButtonStates then shows only the button for the first missing grant, or shakes Next once
 * all three are held. Each grant button's handler opens the matching system screen or dialog. When
 * the user comes back, onResume runs again and refreshes the buttons. Next leaves for MainActivity
 * through launchHomeScreen, which also finishes this activity.
 */
package com.quavoza.chatbin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ErrorContext;

import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import helpers.FeatureWarningOkListener;
import helpers.SkipCancelListener;
import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.notify.MediaScanHelper;

import com.quavoza.chatbin.R;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Read through its prefs field and written through its editor; each write here is followed by
     * commit before the next step runs.
     */
    public ChatPrefs preferences;
    public static final int INITIAL_STATE = 0;
    public Button nextButton, skipButton, notificationButton, storageButton, batteryButton;
    /**
     * Loaded once in onCreate and reused on whichever button updateButtonStates picks; it is null
     * until onCreate reaches that load.
     */
    public Animation shakeAnimation;
    /**
     * Started from onResume every time storage write is found granted on API 23 and up, so it can
     * be started on each resume.
     */
    public MediaScanHelper mediaScanHelper;
    /**
     * Grant flags keyed "noti", "over" and "bat". onCreate seeds all three as false so the keys
     * exist; a missing key would make the unboxing in updateButtonStates throw.
     */
    public Map<String, Boolean> permissionStatus = new HashMap<>();
    /**
     * Passed to ExceptionLogger by every catch block, including the static helpers, which reach it
     * as activity.errorLogger.
     */
    public ErrorContext errorLogger;

    /**
     * Runs on first display and again after the user returns from a settings screen or the
     * permission dialog, so each grant is re-read instead of trusting what was asked.
     */
    @Override
    public void onResume() {

        super.onResume();

        try {

            // The secure setting lists enabled listener components. A substring match on the
            // package name counts any listener from this app, and a null value means none are set,
            // which gives false.
            String ENABLED_NOTIFICATION_LISTENERS = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

            if (ENABLED_NOTIFICATION_LISTENERS != null && ENABLED_NOTIFICATION_LISTENERS.contains(getPackageName())) {
                permissionStatus.put("noti", Boolean.TRUE);
            } else {
                permissionStatus.put("noti", Boolean.FALSE);
            }

            // Runtime permissions exist only from API 23; below it the write permission is granted
            // at install, so the flag is simply set true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    permissionStatus.put("over", Boolean.FALSE);
                } else {

                    // The media scan is started only once write access is held, before the flag is
                    // set.
                    mediaScanHelper.start();
                    permissionStatus.put("over", Boolean.TRUE);
                }
            } else {

                permissionStatus.put("over", Boolean.TRUE);
            }

            // isIgnoringBatteryOptimizations exists only from API 23, so older devices are treated
            // as already exempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                PowerManager powerManager = (PowerManager) getApplication().getSystemService(POWER_SERVICE);
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {

                    permissionStatus.put("bat", Boolean.FALSE);
                } else {

                    permissionStatus.put("bat", Boolean.TRUE);
                }
            } else {

                permissionStatus.put("bat", Boolean.TRUE);
            }

            // Called after all three flags are written, so the buttons match this resume's
            // readings.
            updateButtonStates();

        } catch (Exception e) {
            // Element 0 is getStackTrace itself and element 1 this method, so element 2 is the
            // calling frame; its line number goes into a prefix such as "WelcomeActivity:: Line
            // no.42::".
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), errorLogger);
        }
    }

    /**
     * Stages: "NG" means not granted and never asked, so Ok requests the permission directly. "DG"
     * means asked or denied before, so Ok opens app settings. "GG" means already granted, so
     * Ok does nothing. Below API 23 the stage stays "NG".
     */
    public final void showPermissionDialog() {

        String p_stage = "NG";
        String p_message = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int writestatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writestatus != PackageManager.PERMISSION_GRANTED) {

                // The rationale is due only after an earlier denial. It is not after "don't ask
                // again", so StorageAsked, stored when Ok first requests, tells that from a first ask.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || preferences.prefs.getBoolean("StorageAsked", false)) {
                    //User has denied from permission dialog
                    p_stage = "DG";
                    p_message = "You have denied the permission for the first time, please click 'Ok' to go to application settings and provide storage permission from there";
                } else {
                    //No rationale needed, the permission is requested directly
                    p_stage = "NG";
                }
            } else {
                p_stage = "GG";
            }
        }

        // The message is set only for "DG", so the "NG" and "GG" dialogs show just the title and
        // the two buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        dialog.setTitle("Provide permissions for accessing media and statuses");

        if ("DG".equals(p_stage)) {
            dialog.setMessage(p_message);
        }

        // Cancel stores "chat" under CurrentItem and commits it before dismissing; no permission
        // is requested.
        dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                preferences.editor.putString("CurrentItem", "chat");
                preferences.editor.commit();

                dialog.dismiss();
            }
        });

        // Copied into a final local because the anonymous listener can capture only effectively
        // final variables, and p_stage is reassigned above.
        final String finalP_stage = p_stage;
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if ("NG".equals(finalP_stage)) {

                    preferences.editor.putBoolean("StorageAsked", true);
                    preferences.editor.commit();
                    // The system dialog pauses this activity; when it closes, onResume re-reads
                    // the grant and moves the buttons along.
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 421);
                } else if ("DG".equals(finalP_stage)) {

                    // Opens this app's details page in system settings, where a denied or blocked
                    // storage grant can be turned on by hand; NEW_TASK starts it in its own task.
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        });

        // Showing a dialog on a finishing activity can fail with a window-token error, so it is
        // shown only while the activity is still live.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Checks the flags in the order noti, over, bat and acts on the first false one. That grant's
     * button alone is shown, enabled and shaken, and Next is disabled after the chain. Skip is
     * disabled with white text while notification access is missing, and enabled with the icon
     * color for the later two. Example: noti true, over false, bat false shows only the storage
     * button, with Skip usable. If all three are true, every grant button is hidden, Skip is
     * disabled and Next is shaken and enabled.
     */
    public void updateButtonStates() {

        try {

            if (!permissionStatus.get("noti")) {

                storageButton.setVisibility(View.GONE);
                batteryButton.setVisibility(View.GONE);
                notificationButton.setVisibility(View.VISIBLE);
                storageButton.setEnabled(false);
                batteryButton.setEnabled(false);
                notificationButton.startAnimation(shakeAnimation);
                notificationButton.setEnabled(true);
                skipButton.setTextColor(getResources().getColor(R.color.White));
                skipButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.White));
            } else if (!permissionStatus.get("over")) {

                notificationButton.setVisibility(View.GONE);
                batteryButton.setVisibility(View.GONE);
                storageButton.setVisibility(View.VISIBLE);
                notificationButton.setEnabled(false);
                batteryButton.setEnabled(false);
                storageButton.startAnimation(shakeAnimation);
                storageButton.setEnabled(true);
                skipButton.setTextColor(getResources().getColor(R.color.icon));
                skipButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.White));

            } else if (!permissionStatus.get("bat")) {

                storageButton.setVisibility(View.GONE);
                notificationButton.setVisibility(View.GONE);
                batteryButton.setVisibility(View.VISIBLE);
                notificationButton.setEnabled(false);
                storageButton.setEnabled(false);
                batteryButton.startAnimation(shakeAnimation);
                batteryButton.setEnabled(true);
                skipButton.setTextColor(getResources().getColor(R.color.icon));
                skipButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.White));
            } else {

                storageButton.setVisibility(View.GONE);
                notificationButton.setVisibility(View.GONE);
                batteryButton.setVisibility(View.GONE);
                notificationButton.setEnabled(false);
                storageButton.setEnabled(false);
                batteryButton.setEnabled(false);
                skipButton.setTextColor(getResources().getColor(R.color.White));
                skipButton.setEnabled(false);
                nextButton.startAnimation(shakeAnimation);
                nextButton.setTextColor(getResources().getColor(R.color.icon));
                nextButton.setEnabled(true);
                // The early return keeps the shared setEnabled(false) below from turning Next off
                // again in the all-granted case.
                return;
            }

            // Reached only from the three missing-grant branches.
            nextButton.setEnabled(false);
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), errorLogger);
        }
    }

    /**
     * Sets up views, preferences and listeners only; the grant flags are filled by onResume, which
     * follows onCreate.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        preferences = new ChatPrefs(this);
        new ChatDatabase(this);
        errorLogger = new ErrorContext(this);
        nextButton = findViewById(R.id.btn_next1);
        skipButton = findViewById(R.id.btn_skip1);
        notificationButton = findViewById(R.id.noti_btn);
        storageButton = findViewById(R.id.store_btn);
        batteryButton = findViewById(R.id.bat_btn);

        permissionStatus.put("noti", Boolean.FALSE);
        permissionStatus.put("over", Boolean.FALSE);
        permissionStatus.put("bat", Boolean.FALSE);

        mediaScanHelper = new MediaScanHelper(this);
        nextButton.setText(getString(R.string.next));
        skipButton.setText(getString(R.string.skip));

        try {
            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    launchHomeScreen(WelcomeActivity.this);
                }
            });

            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            // Below API 23 storage and battery need no user action, so their buttons are hidden up
            // front; onResume also marks both true, and updateButtonStates keeps them hidden.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                storageButton.setVisibility(View.GONE);
                batteryButton.setVisibility(View.GONE);
            }
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cleared here, once every grant is held, and on the skip warning's Ok, so later
                    // launches open the main screen either way.
                    preferences.editor.putBoolean("IsFirstTimeLaunch", false);
                    preferences.editor.commit();
                    launchHomeScreen(WelcomeActivity.this);
                }
            });

            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this,
                            R.style.MyDialogTheme);

                    dialog.setTitle("Some feature may not work...");

                    // Both skip-dialog buttons are handled by listener classes that receive this
                    // activity.
                    dialog.setNegativeButton("cancel", new SkipCancelListener(WelcomeActivity.this));

                    dialog.setPositiveButton("Ok", new FeatureWarningOkListener(WelcomeActivity.this));

                    if (!isFinishing()) {
                        dialog.show();
                    }

                }
            });

            notificationButton.setOnClickListener(new NotificationClickHandler());

            storageButton.setOnClickListener(new StorageClickHandler());

            batteryButton.setOnClickListener(new BatteryClickHandler());
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), errorLogger);
        }
    }

    /**
     * Finishing right after the start takes this screen off the back stack, so Back from
     * MainActivity does not return here.
     */
    public static void launchHomeScreen(WelcomeActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * An inner class rather than a static one, so its catch can reach the enclosing activity's
     * errorLogger. Its log prefix is built by LogHelper.appendLocation from this handler's class
     * instead of the activity's name.
     */
    private class NotificationClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                enableNotificationAccess(WelcomeActivity.this);
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                LogHelper.appendLocation(NotificationClickHandler.class, builder, ":: Line no.", lineNumber, "::");
                ExceptionLogger.logException(e, builder, errorLogger);
            }
        }
    }

    /**
     * Repeats onResume's substring test on the listener setting. If access is already enabled, it
     * shows only a toast. Otherwise it shows a prompt toast and opens the notification-listener
     * settings list, where the user must turn the app on. The new state is picked up by onResume
     * when the user comes back.
     */
    public static void enableNotificationAccess(WelcomeActivity activity) {

        try {

            String ENABLED_NOTIFICATION_LISTENERS = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");

            if (ENABLED_NOTIFICATION_LISTENERS != null && ENABLED_NOTIFICATION_LISTENERS.contains(activity.getPackageName())) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, activity.findViewById(R.id.CustomToast));
                // A Toast built with a custom view; the inflated layout's ToastText is filled with
                // the message before setView attaches it.
                Toast toast = new Toast(activity.getApplicationContext());
                ((TextView) layout.findViewById(R.id.ToastText)).setText("Already permitted");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            } else {

                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, activity.findViewById(R.id.CustomToast));
                Toast toast = new Toast(activity.getApplicationContext());
                ((TextView) layout.findViewById(R.id.ToastText)).setText("Please Enable Notification access for Chat Bin");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
                // Started after the toast is shown, so the prompt appears over the settings screen
                // that opens.
                activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), activity.errorLogger);
        }
    }

    /**
     * Same pattern as the notification handler, delegating to requestStoragePermission and logging
     * with this handler's class.
     */
    private class StorageClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                requestStoragePermission(WelcomeActivity.this);
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                LogHelper.appendLocation(StorageClickHandler.class, builder, ":: Line no.", lineNumber, "::");
                ExceptionLogger.logException(e, builder, errorLogger);
            }
        }
    }

    /**
     * Holds no API-level check of its own; the storage button it serves is hidden below API 23 by
     * onCreate. Without the grant it defers to showPermissionDialog, which chooses between
     * requesting directly and opening settings; with the grant it only shows a toast.
     */
    public static void requestStoragePermission(WelcomeActivity activity) {

        try {

            int writestatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean status = writestatus == PackageManager.PERMISSION_GRANTED;
            if (!status) {

                activity.showPermissionDialog();
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, activity.findViewById(R.id.CustomToast));

                Toast toast = new Toast(activity.getApplicationContext());

                ((TextView) layout.findViewById(R.id.ToastText)).setText("Already permitted");

                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {

            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), activity.errorLogger);
        }
    }

    /**
     * Same pattern again, delegating to requestBatteryOptimization.
     */
    private class BatteryClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                requestBatteryOptimization(WelcomeActivity.this);
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder builder = new StringBuilder();
                LogHelper.appendLocation(BatteryClickHandler.class, builder, ":: Line no.", lineNumber, "::");
                ExceptionLogger.logException(e, builder, errorLogger);
            }
        }
    }

    /**
     * Sends the system request that asks the user to exempt this app from battery optimization,
     * and shows a toast instead if the exemption is already held. The outcome is read by onResume
     * on return, and the Next button then takes over.
     */
    public static void requestBatteryOptimization(WelcomeActivity activity) {

        try {
            PowerManager powerManager = (PowerManager) activity.getApplication().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The target app is passed as a "package:" URI, for example
                // "package:com.quavoza.chatbin" when the package name matches the namespace.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // startActivity returns at once; whether the user accepted is only known from the
                // next isIgnoringBatteryOptimizations check in onResume.
                activity.startActivity(intent);
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.content_custom_toast, activity.findViewById(R.id.CustomToast));
                Toast toast = new Toast(activity.getApplicationContext());
                ((TextView) layout.findViewById(R.id.ToastText)).setText("Already permitted");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {

            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), activity.errorLogger);
        }
    }
}
