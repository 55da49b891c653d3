/*
 * Builds and posts the app's status notifications, each opening MainActivity with a "from" extra
 * that tells it which event fired. showServiceNotification and showRecoveredNotification branch on
 * Build.VERSION.SDK_INT: on O and later they register a NotificationChannel and use
 * Notification.Builder, and below O they use NotificationCompat.Builder with no channel. The
 * deleted-chat and new-messages notices come instead as separate channel methods marked for O and
 * compat methods. Fixed ids decide which notices replace each other: 444 service, 432 recovery,
 * 420 compat new-messages, 1 channel new-messages, and notiId + 1 for deleted chats. Every show
 * method catches any Exception and logs it rather than throwing.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.ErrorContext;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.MainActivity;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

/**
 * Keeps no per-call state besides its fields; each show method rebuilds its intent, channel and
 * notification from scratch, so the methods can be called in any order.
 */
@SuppressWarnings("WeakerAccess")
public class NotificationHelper {
    /**
     * Static, so all instances share one view, and each new NotificationHelper replaces it with a
     * fresh one inflated from R.layout.notification_expanded.
     */
    public static RemoteViews expandedView;
    public Context context;
    /**
     * Handed to ExceptionLogger.logException by every catch block below as the sink for failures.
     */
    public ErrorContext logger;
    /**
     * Used only by cancelNotification; the show methods look up their own NotificationManager on
     * each call, and that local variable hides this field inside them.
     */
    public NotificationManager notificationManager;

    /**
     * context must be non-null, since every method builds intents, reads resources and looks up
     * system services through it.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        this.logger = new ErrorContext(context);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
    }

    public void cancelNotification() {
        // Removes whatever is posted under id 999; none of the show methods in this class post
        // under that id.
        notificationManager.cancel(999);
    }

    /**
     * Posts the "service was killed" notice under id 444; tapping it opens MainActivity with
     * from=service.
     */
    public void showServiceNotification() {

        // This local lookup hides the field; the O branch uses it without a null check, so a null
        // manager throws there and ends in the catch block.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("from", "service");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the current time cast to int, which keeps only the low 32
                // bits and can be negative; a fresh code stops a later call from getting back an
                // earlier PendingIntent, which flags 0 would otherwise return unchanged with its
                // old extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

                // Channel my_channel_02 is shared with showRecoveredNotification; creating it
                // again when it already exists leaves the existing channel in place.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_02", "showService", NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new Notification.Builder(context)
                        .setContentTitle("Oops! Someone killed us")
                        .setContentText("Click here to Revive us by restarting the service")
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId("my_channel_02")
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();

                //cancel notification by id
                notificationManager.createNotificationChannel(notificationChannel);
                // The channel registered just above must exist before notify on O and later, or
                // the notice is not shown; 444 is cancelled first so any earlier copy is removed
                // and the new one is posted fresh rather than updated in place.
                notificationManager.cancel(444);
                notificationManager.notify(444, notification);
            } catch (Exception e) {

                //get the line number from which the exception is caught and log it
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                // caughtMessage starts empty and goes to LogHelper.appendLocation with lineNo and
                // the ":: Line no." and "::" markers, then to ExceptionLogger with e; lineNo is
                // read from the current thread's stack inside this catch, so it points here and
                // not to where e was thrown.
                StringBuilder caughtMessage = new StringBuilder();

                LogHelper.appendLocation(context, caughtMessage, ":: Line no.", lineNo, "::");
                ExceptionLogger.logException(e, caughtMessage, this.logger);
            }
        } else {
            // Below O no channel is needed; unlike the O branch this path skips a null manager
            // instead of throwing, and it does not cancel 444 first, so a repeat call updates the
            // existing notice in place.
            try {

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("from", "service");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setColor(context.getResources().getColor(R.color.colorPrimary));
                builder.setContentIntent(contentIntent);
                builder.setContentTitle("Oops! Someone killed us");
                builder.setContentText("Need you attention");
                builder.setAutoCancel(true);
                if (notificationManager != null)
                    notificationManager.notify(444, builder.build());
            } catch (Exception e) {

                //get the line number from which the exception is caught and log it
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder caughtMessage = new StringBuilder();

                LogHelper.appendLocation(context, caughtMessage, ":: Line no.", lineNo, "::");
                ExceptionLogger.logException(e, caughtMessage, this.logger);
            }
        }
    }

    /**
     * Posts a notice under id 432 that an item of the given type was recovered, using the file at
     * path as its large icon when that file yields a bitmap. type is inserted verbatim, so "image"
     * makes the title end in "a deleted image"; a null type appears as "null".
     */
    public void showRecoveredNotification(String path, String type) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("from", "status");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

                NotificationChannel notificationChannel = new NotificationChannel("my_channel_02", "showService", NotificationManager.IMPORTANCE_HIGH);

                // Built first without a large icon, so a complete notification exists even when no
                // bitmap can be made from path.
                Notification notification = new Notification.Builder(context)
                        .setContentTitle("Chat Bin has recovered a deleted " + type)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId("my_channel_02")
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();

                // decodeFile gives null for a missing file or one that is not a decodable image,
                // which triggers the video-thumbnail fallback; if that is null too, the text-only
                // notification built above is what gets posted.
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                if (myBitmap == null) {
                    myBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                }
                if (myBitmap != null) {
                    // Repeats every setting of the first builder and adds the large icon, so a
                    // change to the title, channel, colour or intent must be made in both
                    // builders.
                    notification = new Notification.Builder(context)
                            .setContentTitle("Chat Bin has recovered a deleted " + type)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(myBitmap)
                            .setChannelId("my_channel_02")
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .build();
                }

                //cancel notification by id
                notificationManager.createNotificationChannel(notificationChannel);
                // Only one recovery notice exists at a time: id 432 is cancelled and posted again,
                // so each call replaces the previous recovery.
                notificationManager.cancel(432);
                notificationManager.notify(432, notification);
            } catch (Exception e) {

                //get the line number from which the exception is caught and log it
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder caughtMessage = new StringBuilder();

                LogHelper.appendLocation(context, caughtMessage, ":: Line no.", lineNo, "::");
                ExceptionLogger.logException(e, caughtMessage, this.logger);
            }
        } else {
            try {

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("from", "status");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setColor(context.getResources().getColor(R.color.colorPrimary));
                builder.setContentIntent(contentIntent);
                builder.setContentTitle("Chat Bin has recovered a deleted " + type);
                builder.setAutoCancel(true);
                // Same image-then-video fallback as the O branch, applied straight to the builder;
                // with no bitmap the notice is posted text-only.
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                if (myBitmap == null) {
                    myBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                }
                if (myBitmap != null) {
                    builder.setLargeIcon(myBitmap);
                }
                if (notificationManager != null)
                    notificationManager.notify(432, builder.build());
            } catch (Exception e) {

                //get the line number from which the exception is caught and log it
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder caughtMessage = new StringBuilder();

                LogHelper.appendLocation(context, caughtMessage, ":: Line no.", lineNo, "::");
                ExceptionLogger.logException(e, caughtMessage, this.logger);
            }
        }
    }

    /**
     * Posts a "deleted a message" notice, with no channel, under id notiId + 1: notiId 5 posts id
     * 6, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE. A null isGroup throws when unboxed by
     * the if below, so the catch block logs it and nothing is posted.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ResourceAsColor")
    public void showDeletedChatNotification(String title, final Boolean isGroup, int notiId) {

        final int newNotiId = notiId + 1;

        try {
            Log.d("newNotiId", String.valueOf(newNotiId));

            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("from", "del_chat");
            // The extras carry the title as passed, because the "Someone in " prefix is added
            // after this point and only to the displayed text. For title "Family" with isGroup
            // true, MainActivity gets "Family" while the notice reads "Someone in Family just
            // deleted a message".
            i.putExtra("title", title);
            i.putExtra("groupFlag", isGroup);

            if (isGroup) {
                title = "Someone in " + title;
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(title + " just deleted a message");
            builder.setContentText("Tap to know what they are hiding \ud83d\ude0b");
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);


            // Nothing is cancelled first, so each distinct id stays as its own notification and
            // only a repeated id replaces an earlier one.
            if (notificationManager != null) {

                notificationManager.notify(newNotiId, builder.build());
            }
        } catch (Exception e) {

            //get the line number from which the exception is caught and log it
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder caughtMessage = new StringBuilder();

            LogHelper.appendLocation(this.context, caughtMessage, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e, caughtMessage, this.logger);
        }
    }


    /**
     * Channel variant of showDeletedChatNotification for O and later: same notiId + 1 rule, extras
     * and "Someone in " prefix, but posted on channel my_channel_01, and it first clears the
     * id-420 alert. TargetApi only silences lint, so callers must check the SDK level themselves
     * because NotificationChannel does not exist below O.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.O)
    public void showDeletedChatChannelNotification(String title, final Boolean isGroup, int notiId) {

        final int newNotiId = notiId + 1;

        try {
            Log.d("newNotiId", String.valueOf(newNotiId));

            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("from", "del_chat");
            i.putExtra("title", title);
            i.putExtra("groupFlag", isGroup);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "ShowReply", NotificationManager.IMPORTANCE_HIGH);

            if (isGroup) {
                title = "Someone in " + title;
            }

            Notification noti = new Notification.Builder(this.context)
                    .setContentTitle(title + " just deleted a message")
                    .setContentText("Tap to know what they are hiding \ud83d\ude0b")
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("my_channel_01")
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();

            // No null check here: a null manager throws at cancel, before anything is posted, and
            // the catch block logs it.
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Clears the id-420 compat alert that carries the "Don't notify" action, so it does
            // not stay up beside this more specific notice.
            notificationManager.cancel(420);

            // Channel my_channel_01 is shared with showNewMessagesChannelNotification and must be
            // registered before the notify call below.
            notificationManager.createNotificationChannel(notificationChannel);

            notificationManager.notify(newNotiId, noti);
        } catch (Exception e) {

            //get the line number from which the exception is caught and log it
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder caughtMessage = new StringBuilder();

            LogHelper.appendLocation(this.context, caughtMessage, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e, caughtMessage, this.logger);
        }
    }

    /**
     * Channel-based "new messages" notice for O and later, always posted under id 1, so repeated
     * calls replace one another. It also clears the id-420 compat alert, so only one form of this
     * notice is shown.
     */
    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.O)
    public void showNewMessagesChannelNotification() {

        try {

            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("from", "chat");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);

            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "ShowReply", NotificationManager.IMPORTANCE_HIGH);
            Notification noti = new Notification.Builder(context)
                    .setContentTitle("New messages")
                    .setContentText("Read without letting anyone know")
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("my_channel_01")
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();

            // The channel is registered before notify for the same reason as in the other channel
            // methods; a null manager throws at the next line and is logged by the catch.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.cancel(420);
            // Fixed id 1 is also what showDeletedChatNotification and its channel variant produce
            // for notiId 0, so those notices would replace each other.
            notificationManager.notify(1, noti);

        } catch (Exception e) {

            //get the line number from which the exception is caught and log it
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder caughtMessage = new StringBuilder();

            LogHelper.appendLocation(this.context, caughtMessage, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e, caughtMessage, this.logger);
        }
    }

    /**
     * Compat new-messages alert posted under id 420, the id both channel methods cancel. Tapping
     * the body opens MainActivity with from=chat, and the "Don't notify" action opens
     * AdminSettingsActivity with from=noti.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ResourceAsColor")
    public void showWhatsAppNotification() {

        try {

            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("from", "chat");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent i2 = new Intent(context, AdminSettingsActivity.class);
            i2.putExtra("from", "noti");
            i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, 0);
            // Both PendingIntents may get the same time-based request code, but they target
            // different activities, so the system keeps them as separate intents.
            PendingIntent pIntent2 = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i2, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setContentIntent(contentIntent);
            builder.addAction(new NotificationCompat.Action(R.drawable.pref_icon_auto_start_settings, "Don't notify", pIntent2));
            builder.setContentTitle("New WhatsApp messages");
            builder.setContentText("Read without letting anyone know");
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                notificationManager.notify(420, builder.build());
            }

        } catch (Exception e) {

            //get the line number from which the exception is caught and log it
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder caughtMessage = new StringBuilder();

            LogHelper.appendLocation(this.context, caughtMessage, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e, caughtMessage, this.logger);
        }
    }
}
