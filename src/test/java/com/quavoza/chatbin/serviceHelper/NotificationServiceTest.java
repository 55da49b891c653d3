/*
 * Feeds hand-built StatusBarNotifications straight into NotificationService.onNotificationPosted,
 * then checks what reaches ChatDatabase, the chat list, the chat screens and the notifications the
 * service raises itself. post encodes the message time in the notification's when field from a
 * dd/MM/yyyy HH:mm:ss string. start launches whatever activity an intent names, so intents the app
 * built (a clicked row, a notification's contentIntent) can be followed. row renders one adapter
 * row and reads its text and time views, and find looks up a raised notification by title. Tests
 * that open MainActivity first store IsFirstTimeLaunch as false so it shows the chat list instead
 * of redirecting.
 */
package com.quavoza.chatbin.serviceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.changelog.ChatDatabase;
import app.chat.model.ChatItem;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.ChatScreen;
import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.activity.OtherChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test gets a freshly created service; it is
     * never bound, and notifications reach it only through direct calls.
     */
    private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Opens the store the service writes to, so tests can read and seed its rows.
     */
    private final ChatDatabase database = new ChatDatabase(context);

    private void post(String pack, int id, String title, String text, String time) throws Exception {
        // The when value carries the message time, which the chat screens later show as hours and
        // minutes (10:30:45 shows as "10:30").
        Notification n = new NotificationCompat.Builder(context, "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text)
                .setWhen(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(time).getTime()).build();
        // The package is passed both as the posting package and the op package, with a null tag
        // and this process's uid and user.
        service.onNotificationPosted(new StatusBarNotification(pack, pack, id, null, Process.myUid(), 0, 0, n,
                Process.myUserHandle(), 0));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name its class explicitly; the unchecked cast trusts the caller to
        // expect that activity type.
        T activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String[] row(ListView list, int position, int textId, int timeId) {
        // A null convertView forces a newly inflated row, with the list as its parent.
        View view = list.getAdapter().getView(position, null, list);
        return new String[]{((TextView) view.findViewById(textId)).getText().toString(),
                ((TextView) view.findViewById(timeId)).getText().toString().trim()};
    }

    private Notification find(String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // First notification whose title extra matches; null if none does.
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    @Test
    public void whatsAppMessagesShowInChatTabAndChatScreen() throws Exception {
        post("com.whatsapp", 7, "Alice", "hi", "01/02/2024 10:30:45");
        post("com.whatsapp", 7, "Alice", "how are you", "01/02/2024 10:31:10");
        // An exact repeat of the previous post; the chat screen later shows only two messages and
        // an unread count of 2, so repeats are dropped.
        post("com.whatsapp", 7, "Alice", "how are you", "01/02/2024 10:31:10");
        context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity main = start(new Intent(context, MainActivity.class));
        ListView chats = main.findViewById(R.id.chat_list);
        assertEquals(1, chats.getAdapter().getCount());
        // Hidden here so that seeing it visible again proves the next post reached the open
        // activity.
        main.findViewById(R.id.mark_read).setVisibility(View.GONE);

        // A title of the form "Group: Sender" is split: the row is named after the group and the
        // preview becomes "Sender: text".
        post("com.whatsapp", 8, "Family: Bob", "dinner?", "01/02/2024 11:02:00");
        // Lets the update reach the already open MainActivity before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mark_read).getVisibility());
        ListAdapter adapter = chats.getAdapter();
        assertEquals(2, adapter.getCount());
        // The newest chat comes first.
        assertEquals("Family", ((ChatItem) adapter.getItem(0)).name);
        assertEquals(1, ((ChatItem) adapter.getItem(0)).unreadCount);
        assertEquals("Alice", ((ChatItem) adapter.getItem(1)).name);
        assertEquals(2, ((ChatItem) adapter.getItem(1)).unreadCount);
        String[] family = row(chats, 0, R.id.last_chat, R.id.Itemname);
        assertEquals("Bob: dinner?", family[0]);
        assertEquals("Family", family[1]);

        adapter.getView(1, null, chats).findViewById(R.id.main_main).performClick();
        ChatScreen screen = start(shadowOf(main).getNextStartedActivity());
        ListView messages = screen.findViewById(R.id.chatListView);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("hi", row(messages, 0, R.id.singleMessage, R.id.singleMessageTime)[0]);
        assertEquals("10:30", row(messages, 0, R.id.singleMessage, R.id.singleMessageTime)[1]);
        assertEquals("10:31", row(messages, 1, R.id.singleMessage, R.id.singleMessageTime)[1]);
        // Opening a chat resets its unread count to zero.
        assertEquals(0, database.getUnreadCountForSender("Alice", "com.whatsapp"));

        adapter.getView(0, null, chats).findViewById(R.id.main_main).performClick();
        // For a group chat the reply input is disabled.
        assertFalse(((ChatScreen) start(shadowOf(main).getNextStartedActivity())).messageInput.isEnabled());
    }

    @Test
    public void deletedMessageIsReportedAndKeptUntilTheChatIsDeleted() throws Exception {
        post("com.whatsapp", 5, "Carol", "hello", "02/02/2024 09:00:00");
        post("com.whatsapp", 5, "Carol", "secret plan", "02/02/2024 09:01:00");
        // A post with the deleted-message text stands for a deletion; this sender had earlier
        // messages, unlike the one in the next post, who gets no report.
        post("com.whatsapp", 5, "Carol", NotificationService.DELETED_MESSAGE, "02/02/2024 09:02:00");
        post("com.whatsapp", 9, "Dave", NotificationService.DELETED_MESSAGE, "02/02/2024 09:03:00");
        assertNull(find("Dave just deleted a message"));
        Notification deleted = find("Carol just deleted a message");
        assertNotNull(deleted);

        context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false).commit();
        // The report's content intent opens MainActivity, which goes on to start the chat screen.
        MainActivity main = start(shadowOf(deleted.contentIntent).getSavedIntent());
        ChatScreen screen = start(shadowOf(main).getNextStartedActivity());
        ListView messages = screen.findViewById(R.id.chatListView);
        // Two messages remain: the deletion text itself is not stored, and the deleted message is
        // kept.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("secret plan", row(messages, 1, R.id.singleMessage, R.id.singleMessageTime)[0]);

        // The delete action removes every stored message for that sender and closes the screen.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        assertTrue(screen.isFinishing());
        assertEquals(0, database.getChatMessages("Carol").size());
    }

    @Test
    public void otherMonitoredAppShowsAndDeletesItsChat() throws Exception {
        // A row in APPS with MONITOR 1 makes this package monitored; the post from the package
        // that has no such row is not stored at all.
        ContentValues app = new ContentValues();
        app.put("PACKAGE_NAME", "org.telegram.messenger");
        app.put("MONITOR", 1);
        database.getWritableDatabase().insert("APPS", null, app);
        post("org.telegram.messenger", 3, "Erin", "see you", "03/02/2024 18:45:00");
        post("com.example.unmonitored", 4, "Erin", "not kept", "03/02/2024 18:46:00");
        assertEquals(0, database.getChatMessagesByPackage("Erin", "com.example.unmonitored").size());

        // This screen is keyed by both sender name and package, passed as the senderName and pack
        // extras.
        OtherChatActivity screen = start(new Intent(context, OtherChatActivity.class)
                .putExtra("senderName", "Erin").putExtra("pack", "org.telegram.messenger"));
        ListView messages = screen.findViewById(R.id.chatListView);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("see you", row(messages, 0, R.id.singleMessage, R.id.singleMessageTime)[0]);
        assertEquals("18:45", row(messages, 0, R.id.singleMessage, R.id.singleMessageTime)[1]);

        shadowOf(screen).clickMenuItem(R.id.action_delete_o);
        assertTrue(screen.isFinishing());
        // Its delete action clears only that sender's messages for that package.
        assertEquals(0, database.getChatMessagesByPackage("Erin", "org.telegram.messenger").size());
    }

    @Test
    public void dontNotifyStopsTheNewMessageNotification() throws Exception {
        post("com.whatsapp", 6, "Frank", "first", "04/02/2024 08:00:00");
        // The first message raises a "New messages" notification.
        assertNotNull(find("New messages"));
        // Cleared so the final check sees only what the second post raises.
        manager.cancelAll();
        // Opening admin settings with from=noti is what turns the new-message notification off
        // here: later messages are still stored but nothing is raised.
        start(new Intent(context, AdminSettingsActivity.class).putExtra("from", "noti"));
        post("com.whatsapp", 6, "Frank", "second", "04/02/2024 08:01:00");
        assertEquals(2, database.getChatMessages("Frank").size());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
