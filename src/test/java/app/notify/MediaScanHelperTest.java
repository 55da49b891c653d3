/*
 * Robolectric test of what happens when WhatsApp media is deleted while MainActivity's watchers
 * are active. It seeds three files, launches MainActivity so its onCreate pass copies them,
 * deletes two, then polls the gallery until both copies under ChatBin/.Deleted are listed. It also
 * checks that a file left alone has only a ChatBin/.Backup copy and that one recovery notification
 * is posted. As in the gallery tests, the static MediaScanHelper.observers are stopped and cleared
 * after the test.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import app.chat.ui2.GalleryFragment;
import app.model.MediaItem;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScanHelperTest {

    @After
    public void stopWatchers() {
        for (FileObserver observer : MediaScanHelper.observers.values()) observer.stopWatching();
        MediaScanHelper.observers.clear();
    }

    private static File file(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(null), path);
    }

    private static File write(String path) throws Exception {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing the path as content lets the test later prove a recovered file is a copy of
            // this exact original.
            out.write(path.getBytes());
        }
        return file;
    }

    @Test
    public void deletedMediaIsKeptNotifiedAndListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = write("WhatsApp/Media/WhatsApp Images/IMG-1.jpg");
        File kept = write("WhatsApp/Media/WhatsApp Images/IMG-2.jpg");
        File voice = write("WhatsApp/Media/WhatsApp Voice Notes/202430/PTT-1.opus");
        // The files are written before permission and launch, so they already exist when onCreate
        // runs its pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("chatBinPref", 0).edit().putBoolean("IsFirstTimeLaunch", false)
                .putBoolean("ShouldShowDisclaimer", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", "status")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // No deletions yet, so the deleted list holds only the dummy placeholder.
        assertEquals("dummy", gallery.deletedList.get(0).category);

        // The pass in MainActivity.onCreate made the copies; its watchers see the deletions.
        assertTrue(image.delete() && voice.delete());
        File deletedImage = file("ChatBin/.Deleted/.Images/IMG-1.jpg");
        // The voice note's dated 202430 folder is not kept: the copy sits directly under .Voice
        // Notes.
        File deletedVoice = file("ChatBin/.Deleted/.Voice Notes/PTT-1.opus");
        HashSet<String> listed = new HashSet<>();
        // FileObserver events arrive off the main thread, so this polls up to 100 times 50 ms,
        // about 5 s, and idles the main looper to let list updates run; the set is rebuilt each
        // pass so it shows the list's current state.
        for (int i = 0; i < 100 && listed.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            listed.clear();
            for (MediaItem item : gallery.deletedList) listed.add(item.path);
        }
        assertEquals(new HashSet<>(List.of(deletedImage.getPath(), deletedVoice.getPath())), listed);
        // The recovered file keeps the original's content even though the original is gone, so the
        // copy was made before the deletion.
        assertEquals("WhatsApp/Media/WhatsApp Voice Notes/202430/PTT-1.opus", new String(
                java.nio.file.Files.readAllBytes(deletedVoice.toPath())));

        assertTrue(kept.exists());
        assertFalse(file("ChatBin/.Deleted/.Images/IMG-2.jpg").exists());
        // The untouched IMG-2 has a backup copy but no entry in the deleted folder.
        assertTrue(file("ChatBin/.Backup/.Images/IMG-2.jpg").exists());

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two deletions result in exactly one posted notification.
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TITLE)
                .startsWith("Chat Bin has recovered a deleted "));
    }
}
