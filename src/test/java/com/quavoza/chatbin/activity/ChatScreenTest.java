/*
 * Drives ChatScreen under Robolectric with chats and contacts seeded into ChatDatabase. It checks
 * the history shown, how a reply or call picks a phone number, which app receives the reply, and
 * how group chats and deletion behave. Each test opens the screen with open and triggers a click
 * or menu item. It then answers the permission request with grant and reads the started activity,
 * latest dialog, toast or database. The stub Contacts provider answers contact queries only in
 * tests that register it under the contacts authority. The tests run under the en-rGB qualifier,
 * and the expected numbers carry a 44 country prefix.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.changelog.ChatDatabase;
import com.quavoza.chatbin.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class ChatScreenTest {
    /**
     * Robolectric gives each test a fresh application, so rows inserted into this database in one
     * test do not carry into the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChatDatabase db = new ChatDatabase(context);

    /**
     * Answers a query on the contacts URI with a single contact, Alice, who has a phone number.
     * Every other query, such as the phone lookup, gets the same two numbers in data1. Projection,
     * selection and arguments are ignored, so any phone lookup sees these two numbers in this
     * order.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[]{"7", "Alice", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            c.addRow(new Object[]{"07700 900123"});
            c.addRow(new Object[]{"+44 7700 900456"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Passes the sender name and group flag as extras and runs setup, so onCreate, onStart and
     * onResume have all run before the test touches the screen.
     */
    private ChatScreen open(String sender, boolean group) {
        Intent intent = new Intent(context, ChatScreen.class).putExtra("senderName", sender).putExtra("groupFlag", group);
        return Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
    }

    /**
     * Checks that the last permission request asked for exactly these permissions, then grants
     * them both in the shadow application and through onRequestPermissionsResult. The zero-filled
     * result array means every entry is PERMISSION_GRANTED. getNextStartedActivity drops one
     * queued started activity, if any, so later reads see only what starts after the grant. Idling
     * the main looper runs the work the screen posts in response.
     */
    private void grant(ChatScreen screen, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        shadowOf(screen).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        screen.onRequestPermissionsResult(request.requestCode, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an entry in the newest dialog's list, 0 being the first number the stub returns, and
     * runs the posted work.
     */
    private void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * History is filtered to the sender and kept in time order, so Carol's row is absent and row 1
     * is Bob's second message. Sending asks for contacts first. Once that is granted, the text
     * goes to the package stored with the chat. The stored "7700 900123" is expected to come out
     * as the jid 447700900123, with spaces removed and 44 in front.
     */
    @Test
    public void historyShownAndReplyAsksContactsThenSendsToStoredNumber() {
        db.insertChat("Bob", "com.whatsapp", false, "hello", "01/02/2024 10:00:00", null);
        db.insertChat("Bob", "com.whatsapp", false, "gone soon", "01/02/2024 10:01:00", null);
        db.insertChat("Carol", "com.whatsapp", false, "other", "01/02/2024 10:02:00", null);
        db.insertContact("Bob", "7700 900123");
        ChatScreen screen = open("Bob", false);
        assertEquals("Bob", screen.getSupportActionBar().getTitle());
        assertEquals(2, screen.chatListView.getAdapter().getCount());
        TextView row = screen.chatListView.getAdapter().getView(1, null, screen.chatListView).findViewById(R.id.singleMessage);
        assertEquals("gone soon", row.getText().toString());

        screen.messageInput.setText("hi");
        screen.sendButton.performClick();
        grant(screen, Manifest.permission.READ_CONTACTS);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("447700900123@s.whatsapp.net", send.getStringExtra("jid"));
        // The reply also leaves a flag in the screen's preferences recording that it went through
        // WhatsApp.
        assertTrue(screen.chatPrefs.prefs.getBoolean("IsFromWhatsApp", false));
    }

    /**
     * With the stub provider, the change-number menu lists Alice's two numbers. The pick is saved
     * only when the positive button is pressed, not on the item click. It is saved without spaces,
     * so "+44 7700 900456" is stored as "+447700900456". Saving a number starts no activity.
     */
    @Test
    public void replyCallAndDefaultNumberUseContactsOrRefuse() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ChatScreen screen = open("Alice", false);
        shadowOf(screen).clickMenuItem(R.id.action_change_number);
        grant(screen, Manifest.permission.READ_CONTACTS);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Default number for reply :-", shadowOf(picker).getTitle().toString());
        assertEquals(2, picker.getListView().getAdapter().getCount());
        pick(1);
        assertNull(db.getContactNumber("Alice"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+447700900456", db.getContactNumber("Alice"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The call menu asks for CALL_PHONE and then offers the same list. Picking "07700 900123"
        // dials tel:7700900123, so the number loses its leading 0 and its spaces.
        shadowOf(screen).clickMenuItem(R.id.action_call);
        grant(screen, Manifest.permission.CALL_PHONE);
        pick(0);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:7700900123", call.getDataString());

        // The stub only lists Alice and no number is stored for Dave, so the reply is refused with
        // a toast and nothing starts.
        ChatScreen stranger = open("Dave", false);
        stranger.sendButton.performClick();
        grant(stranger, Manifest.permission.READ_CONTACTS);
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertEquals("This Contact can not be replied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With neither permission held, the call menu asks for both in one request. The results 0 and
     * -1 are PERMISSION_GRANTED for contacts and PERMISSION_DENIED for the call. With that answer
     * no number picker appears, and the test pins the toast text shown in this case.
     */
    @Test
    public void callWithCallPermissionDeniedShowsNoPicker() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ChatScreen screen = open("Alice", false);
        shadowOf(screen).clickMenuItem(R.id.action_call);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(420, asked, new int[]{0, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No permission for Contacts", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 0 is built for the Photo message and then handed back as the recycled view for the plain
     * row 1. Clicking the rebound row must show no toast, so it must not carry over the media
     * row's click handling.
     */
    @Test
    public void textRowInRecycledMediaRowShowsNoGalleryToast() {
        db.insertChat("Bob", "com.whatsapp", false, "\uD83D\uDCF7 Photo", "01/02/2024 10:00:00", null);
        db.insertChat("Bob", "com.whatsapp", false, "plain", "01/02/2024 10:01:00", null);
        ChatScreen screen = open("Bob", false);
        View row = screen.chatListView.getAdapter().getView(0, null, screen.chatListView);
        screen.chatListView.getAdapter().getView(1, row, screen.chatListView).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * A group sender gets a disabled input with the refusal text as its hint. Delete removes
     * Team's messages and its group flag but keeps Carol's row. It sends a local "updateChat"
     * broadcast carrying the chat's package as "pack" and finishes the screen.
     */
    @Test
    public void groupCannotBeRepliedAndDeleteClearsOnlyThisSender() {
        db.insertChat("Team", "com.whatsapp", true, "hi all", "01/02/2024 10:00:00", null);
        db.insertChat("Carol", "com.whatsapp", false, "stay", "01/02/2024 10:01:00", null);
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the screen opens so the broadcast sent by the delete
        // is captured, and the looper idle after the click runs any posted delivery.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { broadcasts.add(i); }
        }, new IntentFilter("updateChat"));
        ChatScreen screen = open("Team", true);
        assertFalse(screen.messageInput.isEnabled());
        assertEquals("This Contact can not be replied", screen.messageInput.getHint().toString());

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getChatMessages("Team").isEmpty());
        assertFalse(db.isGroupSender("Team"));
        assertEquals(1, db.getChatMessages("Carol").size());
        assertEquals("com.whatsapp", broadcasts.get(0).getStringExtra("pack"));
        assertTrue(screen.isFinishing());
    }
}
