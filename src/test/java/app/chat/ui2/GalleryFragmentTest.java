/*
 * Robolectric tests that put files under emulated external storage, launch MainActivity as if
 * opened from a status notification, and check what GalleryFragment lists and what taps, long
 * presses, broadcasts, menu items and the promotion snackbar do. The helpers share one path: write
 * seeds files with a chosen age, start grants storage permission and stores the launch preferences
 * before building the activity, gallery reads the fragment back, and touch drives the list with
 * synthetic motion events. MediaScanHelper.observers is static, so every test ends by stopping and
 * clearing its watchers.
 */
package app.chat.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import app.notify.MediaScanHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.activity.ShowMediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    @After
    public void stopWatchers() {
        // The watchers outlive the activity that registered them, so without this a FileObserver
        // from one test could react to files created by the next.
        for (FileObserver observer : MediaScanHelper.observers.values()) observer.stopWatching();
        MediaScanHelper.observers.clear();
    }

    /**
     * The content is the path's own bytes, so every file is non-empty and distinct; age is in
     * milliseconds and is subtracted from now to backdate the file.
     */
    private static File write(String path, long age) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(null), path);
        // The mkdirs result is ignored because the folder tree may already exist from an earlier
        // write in the same test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        // Backdating lets a test place a file outside a time window, as the three-day-old IMG-0
        // below.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * Used when the test never needs to drive lifecycle steps; start keeps the controller for
     * that.
     */
    private static MainActivity launch() {
        return start().get();
    }

    private static ActivityController<MainActivity> start() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and preferences are set before the activity is built so onCreate already sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("chatBinPref", 0).edit().putBoolean("IsFirstTimeLaunch", false)
                .putBoolean("ShouldShowDisclaimer", false).commit();
        // The from=status extra matches the notification launch; setup runs create, start, resume
        // and visible, and the idle drains work onCreate posted to the main looper.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", "status")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static GalleryFragment gallery(MainActivity activity) {
        // The cast assumes the gallery is the fragment currently shown; after switching tabs this
        // lookup could return another fragment and throw.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void touch(RecyclerView list, boolean longPress) {
        View child = list.getChildAt(0);
        // Points 5 px inside the first child's top-left corner, so the touch lands on the first
        // row.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a full second on the main looper lets the long-press timeout fire between down
        // and up; without it the gesture is a plain tap.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Up reuses the down time as its downTime so both events form one gesture; the final idle
        // runs click handlers posted after up.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains every queued started intent, counting only ShowMediaActivity ones; the queue is empty
     * afterwards.
     */
    private static int startedViewers(MainActivity activity) {
        int count = 0;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(ShowMediaActivity.class.getName())) count++;
        }
        return count;
    }

    @Test
    public void listsMediaAndOpensStatus() throws Exception {
        // S-1 is 1000 ms old and the video S-2 2000 ms, and the assertions expect S-1 first and
        // S-2 second.
        File status = write("WhatsApp/Media/.Statuses/S-1.jpg", 1000);
        File video = write("WhatsApp/Media/.Statuses/S-2.mp4", 2000);
        File saved = write("ChatBin/Status/K-1.jpg", 1000);
        File recent = write("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 1000);
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days old; mediaList is expected to hold
        // only the 1000 ms IMG-1, so this one is left out.
        write("WhatsApp/Media/WhatsApp Images/IMG-0.jpg", 3L * 24 * 3600 * 1000);
        File deleted = write("ChatBin/.Deleted/.Documents/DOC-1.pdf", 1000);
        MainActivity activity = launch();
        GalleryFragment gallery = gallery(activity);

        assertEquals(status.getPath(), gallery.statusList.get(0).path);
        assertEquals("Video", gallery.statusList.get(1).category);
        assertEquals(video.getPath(), gallery.statusList.get(1).path);
        assertEquals(saved.getPath(), gallery.savedStatusList.get(0).path);
        assertEquals(1, gallery.mediaList.size());
        assertEquals(recent.getPath(), gallery.mediaList.get(0).path);
        assertEquals("Documents", gallery.deletedList.get(0).category);
        assertEquals(deleted.getPath(), gallery.deletedList.get(0).path);

        // A tap on the first status opens the viewer with that file's path and delOrSave set to 1.
        touch(gallery.statusView, false);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowMediaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(status.getPath(), viewer.getStringExtra("path"));
        assertEquals(1, viewer.getIntExtra("delOrSave", 0));

        // A reload must not leave a second touch listener behind: one tap, one viewer.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updateGallery"));
        // The idle delivers the updateGallery broadcast and runs the reload it triggers.
        shadowOf(Looper.getMainLooper()).idle();
        touch(gallery.savedStatusView, false);
        // The viewer from the first tap was already taken off the queue, so a count of 1 means
        // this single tap started exactly one viewer.
        assertEquals(1, startedViewers(activity));
    }

    @Test
    public void statusSavedInViewerIsListedOnReturn() throws Exception {
        write("WhatsApp/Media/.Statuses/S-3.jpg", 1000);
        ActivityController<MainActivity> main = start();
        touch(gallery(main.get()).statusView, false);
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        // Pausing and stopping the main activity mirrors leaving it for the viewer, so the restart
        // below passes through the return path.
        main.pause().stop();
        // The viewer is built from the intent the tap produced, and its download button saves the
        // status.
        Robolectric.buildActivity(ShowMediaActivity.class, viewer).setup().get()
                .findViewById(R.id.download).performClick();
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        GalleryFragment gallery = gallery(main.get());
        File saved = new File(Environment.getExternalStoragePublicDirectory(null), "ChatBin/Status/S-3.jpg");
        // The saved copy keeps the file name and lands in ChatBin/Status, and the gallery lists it
        // after resuming.
        assertEquals(saved.getPath(), gallery.savedStatusList.get(0).path);
    }

    @Test
    public void galleryLeftForChatTabNoLongerReloads() throws Exception {
        MainActivity activity = launch();
        GalleryFragment gallery = gallery(activity);
        activity.chatTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Written only after launch, so S-4 could reach statusList only through a reload.
        write("WhatsApp/Media/.Statuses/S-4.jpg", 1000);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updateGallery"));
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds just the dummy placeholder, so the broadcast did not reload the
        // fragment left behind for the chat tab.
        assertEquals("dummy", gallery.statusList.get(0).category);
    }

    @Test
    public void deletedItemDownloadsAndRemoves() throws Exception {
        File deleted = write("ChatBin/.Deleted/.Images/IMG-9.jpg", 1000);
        GalleryFragment gallery = gallery(launch());

        // A long press on a deleted item opens the More info dialog.
        touch(gallery.deletedView, true);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("More info", shadowOf(info).getTitle().toString());
        // The positive button copies the file into Download/ChatBin recovered Images under the
        // same name; equal lengths show the whole file was copied.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File copy = new File(Environment.getExternalStoragePublicDirectory(null),
                "Download/ChatBin recovered Images/IMG-9.jpg");
        assertTrue(copy.exists());
        assertEquals(deleted.length(), copy.length());

        touch(gallery.deletedView, true);
        // The negative button of the second dialog deletes the file, and the list falls back to
        // the dummy placeholder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deleted.exists());
        assertEquals("dummy", gallery.deletedList.get(0).category);
    }

    @Test
    public void menuOpensHelpAndSettings() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need some help?", shadowOf(help).getTitle().toString());
        // The positive button closes the help dialog.
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(AdminSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promotionSnackbarClosesAndRemembersDontShow() {
        // The first pass closes with the box unticked, the second with it ticked.
        for (boolean tick : new boolean[] {false, true}) {
            launch();
            assertTrue(MainActivity.activeSnackbar.isShown());
            View snack = MainActivity.activeSnackbar.getView();
            ((CheckBox) snack.findViewById(R.id.dontshow)).setChecked(tick);
            snack.findViewById(R.id.close).performClick();
            // Idling a second lets the dismissal run to its end, so isShownOrQueued reports false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(MainActivity.activeSnackbar.isShownOrQueued());
            Object stored = RuntimeEnvironment.getApplication().getSharedPreferences("chatBinPref", 0)
                    .getAll().get("ShowCbtrackSnackBarNew");
            // Unticked stores nothing; ticked stores false under ShowCbtrackSnackBarNew.
            assertEquals(tick ? Boolean.FALSE : null, stored);
        }
        // After the ticked close, a new launch queues no snackbar.
        launch();
        assertFalse(MainActivity.activeSnackbar.isShownOrQueued());
    }
}
