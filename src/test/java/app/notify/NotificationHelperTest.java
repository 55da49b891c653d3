/*
 * Robolectric tests of the notifications NotificationHelper posts, read back through the shadow
 * NotificationManager. Each check follows a notification's PendingIntent to the activity and
 * extras it would start. The WhatsApp notice has a Don't notify action, and running
 * AdminSettingsActivity with that intent turns the preference off and cancels the notice. The
 * deleted-message notice is tested for a single sender and for a group.
 */
package app.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's NotificationManager, used to read posted notifications by id.
     */
    private final ShadowNotificationManager manager =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Reads the Intent saved in the PendingIntent, asserts its target activity and from extra, and
     * returns it for more checks.
     */
    private Intent target(PendingIntent pending, Class<?> activity, String from) {
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(from, intent.getStringExtra("from"));
        return intent;
    }

    @Test
    public void whatsAppNotificationOpensChatsAndDontNotifyTurnsItOff() {
        new NotificationHelper(context).showWhatsAppNotification();
        // The WhatsApp notice is posted under id 420.
        Notification n = manager.getNotification(420);
        assertEquals("New WhatsApp messages", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read without letting anyone know", n.extras.getString(Notification.EXTRA_TEXT));
        target(n.contentIntent, MainActivity.class, "chat");
        assertEquals("Don't notify", n.actions[0].title.toString());

        Intent dontNotify = target(n.actions[0].actionIntent, AdminSettingsActivity.class, "noti");
        // Building the settings activity with the action's intent turns the setting off and
        // cancels the notice.
        Robolectric.buildActivity(AdminSettingsActivity.class, dontNotify).setup();
        // The default is true, so reading false proves false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.notifications_key_new_message), true));
        assertNull(manager.getNotification(420));
    }

    @Test
    public void deletedChatNotificationNamesSenderOrGroupAndOpensTheirChat() {
        NotificationHelper helper = new NotificationHelper(context);
        helper.showDeletedChatNotification("Bob", false, 10);
        helper.showDeletedChatNotification("Team", true, 20);
        // Ids passed as 10 and 20 are posted as 11 and 21, one higher.
        Notification bob = manager.getNotification(11);
        assertEquals("Bob just deleted a message", bob.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to know what they are hiding \ud83d\ude0b", bob.extras.getString(Notification.EXTRA_TEXT));
        Notification team = manager.getNotification(21);
        // For a group the title names the group rather than the sender.
        assertEquals("Someone in Team just deleted a message", team.extras.getString(Notification.EXTRA_TITLE));
        Intent open = target(team.contentIntent, MainActivity.class, "del_chat");
        assertEquals("Team", open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("groupFlag", false));
        // The default true means a false result proves groupFlag was set to false for a single
        // sender.
        assertFalse(target(bob.contentIntent, MainActivity.class, "del_chat").getBooleanExtra("groupFlag", true));
    }
}
