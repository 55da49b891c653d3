/*
 * Handles each posted notification in one pass. It drops notifications with no title or text,
 * ongoing ones, group summaries and those from packages ChatDatabase does not monitor. It parses
 * the title into a chat name and an optional sender, then reports a deletion placeholder, drops a
 * repeat, or stores the message. A stored message is followed by the "updateChat" and "unread"
 * local broadcasts carrying the package, and by a new-message notification unless that is turned
 * off. Any exception is logged with a class-and-line prefix rather than reaching the system.
 */
package com.quavoza.chatbin.serviceHelper;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.changelog.ChatDatabase;
import app.changelog.PhoneContacts;
import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.notify.NotificationHelper;

import com.quavoza.chatbin.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import t5.ChatNotification;

/**
 * The notification listener. Message notifications of WhatsApp and of the monitored apps are
 * stored unread in ChatDatabase, the chat tab is told through "updateChat" and "unread", and the
 * user is told of new messages and of WhatsApp messages their sender deleted.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * The text WhatsApp puts in place of a message its sender deleted.
     */
    public static final String DELETED_MESSAGE = "This message was deleted";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Created before the try so the catch can still log when reading the notification fails.
        ErrorContext logger = new ErrorContext(this);
        try {
            String pack = sbn.getPackageName();
            Notification notification = sbn.getNotification();
            Bundle extras = notification.extras;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            ChatDatabase database = new ChatDatabase(this);
            // isMonitored is true for com.whatsapp and the monitored apps. Summaries and ongoing
            // notifications carry no single message.
            if (title == null || text == null || sbn.isOngoing()
                    || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                    || !database.isMonitored(pack)) {
                return;
            }
            // A sub name means a group: the chat is kept under the group name and each message
            // starts with the member's name.
            ChatNotification contact = new PhoneContacts().parseContact(title.toString());
            // Only the exact string "Y" marks a group. If parsing gives contactName "Family" and
            // subName "Ann", the text "hi" is stored as "Ann: hi" under "Family".
            boolean group = "Y".equals(contact.hasSubName);
            String name = contact.contactName;
            String message = group ? contact.subName + ": " + text : text.toString();
            boolean whatsApp = "com.whatsapp".equals(pack);
            NotificationHelper helper = new NotificationHelper(this);

            // Checked before the repeat test and before insertChat, so the placeholder text is
            // never stored as a message.
            if (whatsApp && DELETED_MESSAGE.equals(text.toString())) {
                // The stored message stays as it was; only a sender with stored messages is
                // reported.
                if (!"".equals(database.getLastChatText(name))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Passes the original notification's id. From API 26 the channel variant
                        // is used, since notifications there must name a channel.
                        helper.showDeletedChatChannelNotification(name, group, sbn.getId());
                    } else {
                        helper.showDeletedChatNotification(name, group, sbn.getId());
                    }
                }
                return;
            }
            // A repost of the notification with an unchanged last message is not a new message.
            String last = whatsApp ? database.getLastChatText(name) : database.getLastOtherChatText(name, pack);
            // Compared with the last stored text of the same chat, and for other apps of the same
            // package as well. If the last stored text is "Ann: hi" and a repost still reads "Ann:
            // hi", nothing is written.
            if (message.equals(last)) {
                return;
            }

            byte[] avatar = null;
            // Only for com.whatsapp from API 23, where getLargeIcon exists. No icon, or anything
            // but a BitmapDrawable, leaves avatar null for insertChat.
            if (whatsApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Icon icon = notification.getLargeIcon();
                Drawable drawable = icon != null ? icon.loadDrawable(this) : null;
                if (drawable instanceof BitmapDrawable) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    avatar = out.toByteArray();
                }
            }
            // Formats the notification's own when time as day/month/year and 24-hour time in the
            // default time zone.
            String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(notification.when));
            // The row is written before either broadcast is sent.
            database.insertChat(name, pack, group, message, time, avatar);

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent updateChat = new Intent("updateChat");
            updateChat.putExtra("pack", pack);
            broadcastManager.sendBroadcast(updateChat);
            Intent unread = new Intent("unread");
            unread.putExtra("pack", pack);
            unread.putExtra("show", true);
            broadcastManager.sendBroadcast(unread);

            // "Don't notify" turns this preference off.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.notifications_key_new_message), true)) {
                // The preference defaults to true, so the notification shows until false is
                // stored. The channel variant is used from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    helper.showNewMessagesChannelNotification();
                } else {
                    helper.showWhatsAppNotification();
                }
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder location = new StringBuilder();
            LogHelper.appendLocation(NotificationService.class, location, ":: Line no.", lineNumber, "::");
            ExceptionLogger.logException(e, location, logger);
        }
    }
}
