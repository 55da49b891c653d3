/*
 * Robolectric tests of ChatTabFragment inside MainActivity: chat rows and unread badges built from
 * ChatDatabase, switching the list by tapping an app icon, mark-all-read, delete-all with
 * confirmation, the contact-number popup after a runtime permission request, and the one-time
 * change log. Each test inserts chats through db. start then seeds the chatBinPref flags, starts
 * MainActivity and returns the fragment in fragment_container. The helpers row, rows and tapIcon
 * drain the main looper first, so posted list updates are applied before views are read.
 */
package app.chat.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.ChatScreen;
import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.activity.OtherChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.changelog.ChatDatabase;
import app.chat.ui.ChatListAdapter2;
import app.chat.ui.IconListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChatTabFragmentTest {
    /**
     * Extra keys of the platform's permission request intent for the requested names and their
     * grant results; the result sent back below is built with them.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String TG = "org.telegram.messenger";
    private final Context app = RuntimeEnvironment.getApplication();
    private final ChatDatabase db = new ChatDatabase(app);
    private MainActivity activity;

    /**
     * opened is written to IsOpening; false lets the change log show, which changeLogShowsOnce
     * relies on.
     */
    private ChatTabFragment start(boolean opened) {
        app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false)
                .putBoolean("ShouldShowDisclaimer", false).putBoolean("IsOpening", opened).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears intents started during setup, so each test sees only what its own click starts.
        shadowOf(activity).clearNextStartedActivities();
        return (ChatTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void chat(String name, String pkg) {
        // Every chat is inserted so that it counts as unread, as the badge assertions show, with
        // the message "hi " plus the name and a fixed time.
        db.insertChat(name, pkg, false, "hi " + name, "01/01/2024 10:00:00", null);
    }

    private View row(ChatTabFragment f, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) f.rootView.findViewById(R.id.chat_list)).getChildAt(i);
    }

    private int rows(ChatTabFragment f) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) f.rootView.findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    private boolean shown(View v, int id) {
        // Visible means exactly VISIBLE; GONE and INVISIBLE both count as hidden.
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tapIcon(ChatTabFragment f, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = f.rootView.findViewById(R.id.icon_recycler);
        View cell = rv.getChildAt(position);
        // A tap is a down and an up event at the cell centre, delivered to the RecyclerView.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void whatsAppChatsWithBadgesOpenChatScreen() {
        chat("Alice", "com.whatsapp");
        chat("Alice", "com.whatsapp");
        chat("Bob", "com.whatsapp");
        ChatTabFragment f = start(true);
        // Three inserts from two senders give two rows; the sender with two chats is at index 1
        // and carries a count badge.
        assertEquals(2, rows(f));
        RecyclerView rv = f.rootView.findViewById(R.id.icon_recycler);
        // The first icon cell shows an app_count badge while chats are unread.
        assertTrue(shown(rv.getChildAt(0), R.id.app_count));
        View alice = row(f, 1);
        assertEquals("Alice", ((TextView) alice.findViewById(R.id.Itemname)).getText().toString());
        assertTrue(shown(alice, R.id.count));
        assertTrue(shown(f.rootView, R.id.redirect_fab));
        // Opening a chat starts ChatScreen with senderName and marks that sender's chats read, so
        // the unread count drops to 0.
        alice.findViewById(R.id.main_main).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), i.getComponent().getClassName());
        assertEquals("Alice", i.getStringExtra("senderName"));
        assertEquals(0, db.getUnreadCountForSender("Alice", "com.whatsapp"));

        chat("Carol", "com.whatsapp");
        // An updateChat local broadcast makes the fragment reload the list from the database.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updateChat"));
        assertEquals(4, rows(f)); // three chats and an ad row
    }

    @Test
    public void recycledAddCellDropsBubbleForInstalledApp() {
        RecyclerView rv = start(true).rootView.findViewById(R.id.icon_recycler);
        IconListAdapter adapter = (IconListAdapter) rv.getAdapter();
        IconListAdapter.IconViewHolder cell = (IconListAdapter.IconViewHolder) adapter.onCreateViewHolder(rv, 0);
        // The same holder is bound first to the last position, which gets a background bubble,
        // then rebound to position 0. The background must be cleared, or a recycled view would
        // keep the bubble.
        adapter.onBindViewHolder(cell, adapter.getItemCount() - 1);
        assertNotNull(cell.iconView.getBackground());
        adapter.onBindViewHolder(cell, 0);
        assertNull(cell.iconView.getBackground());
    }

    @Test
    public void otherAppIconShowsItsChatsAndOpensOtherChat() {
        // TG is installed and marked MONITOR 1 so that it gets icon cell 1; tapping that cell
        // switches the list to its chats only.
        install(TG);
        ContentValues v = new ContentValues();
        v.put("PACKAGE_NAME", TG);
        v.put("MONITOR", 1);
        SQLiteDatabase w = db.getWritableDatabase();
        w.insert("APPS", null, v);
        w.close();
        chat("Alice", "com.whatsapp");
        chat("Dan", TG);
        ChatTabFragment f = start(true);
        tapIcon(f, 1);
        assertEquals(TG, f.currentPackage);
        assertEquals(1, rows(f));
        // The redirect button is hidden while another app's chats are shown.
        assertEquals(View.GONE, f.redirectFab.getVisibility());
        View dan = row(f, 0);
        assertTrue(shown(dan, R.id.count));
        dan.findViewById(R.id.main_main).performClick();
        // Chats of other apps open OtherChatActivity, which also gets the package under the extra
        // "pack".
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Dan", i.getStringExtra("senderName"));
        assertEquals(TG, i.getStringExtra("pack"));
    }

    @Test
    public void otherAppChatRowHidesRecycledAdSection() {
        ChatTabFragment f = start(true);
        // Three senders give four positions, with the ad at index 3, which the getView(3) call
        // relies on.
        ChatListAdapter2 adapter = new ChatListAdapter2(activity,
                new ArrayList<>(Arrays.asList("Dan", "Eve", "Fay")), new HashMap<>(), TG);
        ListView list = f.rootView.findViewById(R.id.chat_list);
        View adRow = adapter.getView(3, null, list);
        assertTrue(shown(adRow, R.id.nativeLayout));
        // Passing the ad row as convertView reuses it for a chat: the chat section must show and
        // the native ad section must hide.
        View chatRow = adapter.getView(0, adRow, list);
        assertTrue(shown(chatRow, R.id.main_main));
        assertFalse(shown(chatRow, R.id.nativeLayout));
    }

    @Test
    public void markAllReadClearsBadgesAndHidesView() {
        chat("Alice", "com.whatsapp");
        chat("Bob", "com.whatsapp");
        ChatTabFragment f = start(true);
        // mark_read is visible while there are unread chats.
        assertTrue(shown(f.rootView, R.id.mark_read));
        f.markReadView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, f.markReadView.getVisibility());
        assertEquals(0, db.getUnreadCount("com.whatsapp"));
        // Badges on both rows and on the first icon must be gone after marking read.
        assertTrue(!shown(row(f, 0), R.id.count) && !shown(row(f, 1), R.id.count));
        RecyclerView rv = f.rootView.findViewById(R.id.icon_recycler);
        assertTrue(!shown(rv.getChildAt(0), R.id.app_count));
    }

    @Test
    public void deleteAllAsksAndYesEmptiesTheList() {
        chat("Alice", "com.whatsapp");
        chat("Bob", "com.whatsapp");
        ChatTabFragment f = start(true);
        f.rootView.findViewById(R.id.delete_all).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog, and both rows remain.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ask.isShowing());
        assertEquals(2, rows(f));
        f.rootView.findViewById(R.id.delete_all).performClick();
        // The positive button deletes every chat, leaving zero rows and hiding mark-all-read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(f));
        assertEquals(View.GONE, f.markReadView.getVisibility());
    }

    public static class Book extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Phone queries are told apart by a path containing "phones"; only contact id 7 gets
            // numbers, and other ids get an empty cursor.
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"+91 98765-43210"});
                c.addRow(new Object[]{"0 (22) 1234-5678"});
                return "7".equals(args[0]) ? c : new MatrixCursor(new String[]{"number"});
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            // A non-matching contact comes first, so the lookup has to match by name rather than
            // take the first row.
            c.addRow(new Object[]{8, "Bob", 1});
            c.addRow(new Object[]{7, "Alice", 1});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarTapShowsNumbersOnceGranted() {
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        chat("Alice", "com.whatsapp");
        ChatTabFragment f = start(true);
        // Two passes: grant -1 is PERMISSION_DENIED and grant 0 is PERMISSION_GRANTED. Each tap on
        // largeIcon requests READ_CONTACTS and CALL_PHONE, and the popup must exist only after the
        // granted pass.
        for (int grant = -1; grant <= 0; grant++) {
            row(f, 0).findViewById(R.id.largeIcon).performClick();
            Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
            String[] asked = ask.getStringArrayExtra(NAMES);
            assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE), Arrays.asList(asked));
            if (grant == 0) {
                // Granting on the shadow application makes later permission checks agree with the
                // granted result sent back.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            // The result carries the requested names and one result per name, mirroring the
            // platform's permission result intent.
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                    new Intent().putExtra(NAMES, asked).putExtra(RESULTS, new int[]{grant, grant}));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(grant < 0, activity.getSupportFragmentManager().findFragmentByTag("PopUp Fragment") == null);
        }
        // The denied pass must have shown the no-permission toast.
        assertTrue(ShadowToast.showedToast("No permission for Contacts"));
        PopUpFragment pop = (PopUpFragment) activity.getSupportFragmentManager().findFragmentByTag("PopUp Fragment");
        assertEquals("Alice", pop.senderName);
        // Both numbers are normalised: "+91 98765-43210" keeps its plus, and "0 (22) 1234-5678"
        // loses its spaces, brackets, dashes and leading zero.
        assertEquals(Arrays.asList("+919876543210", "2212345678"), pop.phoneList);
    }

    @Test
    public void avatarWithNoNumbersStaysNotAvailableWhenRecreated() {
        chat("Zed", "com.whatsapp");
        ChatTabFragment f = start(true);
        // No contact provider is set up here, so the picker finds no numbers for this sender.
        f.showPhonePicker("Zed");
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detach and attach rebuild the popup's view on the same fragment, so the no-numbers state
        // must survive view recreation.
        fm.beginTransaction().detach(fm.findFragmentByTag("PopUp Fragment")).commitNow();
        fm.beginTransaction().attach(fm.findFragmentByTag("PopUp Fragment")).commitNow();
        PopUpFragment pop = (PopUpFragment) fm.findFragmentByTag("PopUp Fragment");
        assertEquals(View.GONE, pop.instructionText.getVisibility());
    }

    @Test
    public void changeLogShowsOnce() {
        start(false);
        // With IsOpening false, the first start shows the change log as an AppCompat dialog whose
        // custom view holds a WebView.
        androidx.appcompat.app.AlertDialog log = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) log.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML loaded into the WebView must hold the release heading and a list item.
        assertTrue(html.contains("<li>Material Components for Android</li>") && html.contains("Release: 1.0"));
        log.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second MainActivity start must not show the change log again; the latest dialog is the
        // one about keeping notifications on.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Keep notifications on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
