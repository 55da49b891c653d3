/*
 * On each broadcast, checks whether this package appears in the secure setting that lists enabled
 * notification listeners, and posts the service notification through NotificationHelper when it
 * does not. Errors are logged instead of thrown.
 */
package com.quavoza.chatbin.serviceHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.notify.NotificationHelper;

/**
 * Receives MainActivity's hourly alarm. While this app's notification access is off, it posts the
 * service notification, whose tap opens MainActivity's "Restart service" dialog.
 */
public class ServiceCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The setting is one string of colon-separated component names, so a substring check
            // on the package name finds any component of this app. A null value means no listener
            // is enabled.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (enabledListeners == null || !enabledListeners.contains(context.getPackageName())) {
                new NotificationHelper(context).showServiceNotification();
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder location = new StringBuilder();
            LogHelper.appendLocation(ServiceCheckReceiver.class, location, ":: Line no.", lineNumber, "::");
            ExceptionLogger.logException(e, location, new ErrorContext(context));
        }
    }
}
