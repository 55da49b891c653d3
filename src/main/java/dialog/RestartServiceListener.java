/*
 * Makes the system drop and rebuild its binding to NotificationService by toggling the component's
 * enabled state, and from API 24 asks for a rebind explicitly. Errors go to the activity's logger.
 */
package dialog;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.serviceHelper.NotificationService;

/**
 * "Restart service" of MainActivity's service dialog: turns the notification listener component
 * off and on again, and from Android N on also asks the system to rebind it.
 */
public class RestartServiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RestartServiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            ComponentName service = new ComponentName(activity, NotificationService.class);
            PackageManager packageManager = activity.getPackageManager();
            // Disabling and then enabling makes the system see the listener component as removed
            // and added again. DONT_KILL_APP keeps this app's process, and the open activity,
            // alive through both changes.
            packageManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // requestRebind was added in API 24, which is why it is guarded. Earlier versions
                // rely on the toggle alone.
                NotificationListenerService.requestRebind(service);
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder location = new StringBuilder();
            LogHelper.appendLocation(RestartServiceListener.class, location, ":: Line no.", lineNumber, "::");
            ExceptionLogger.logException(e, location, activity.logger);
        }
    }
}
