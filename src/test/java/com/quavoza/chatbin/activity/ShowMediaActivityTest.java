/*
 * Checks ShowMediaActivity, the viewer for one status image or video. It shows the file and its
 * formatted time and offers download or delete depending on the delOrSave extra. It copies
 * statuses into ChatBin/Status, deletes saved copies and hands videos to an outside player through
 * a FileProvider content URI. Each test writes a file with write under the public external storage
 * folder, then launches the viewer on it with show.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.quavoza.chatbin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShowMediaActivityTest {

    /**
     * FileProvider keeps its parsed path roots in the static sCache map. Clearing it before and
     * after each test stops roots built against one storage directory, such as the one the video
     * test sets, from being reused by another test.
     */
    @Before
    @After
    public void clearFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Writes the path's own bytes as content, so each file is non-empty and differs from the
     * others, which the byte comparison after saving relies on.
     */
    private static File write(String path) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(null), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        return file;
    }

    /**
     * delOrSave 1 opens a status with download offered and delete hidden; 2 opens a saved file
     * with delete offered and download hidden.
     */
    private static ShowMediaActivity show(File file, String type, int delOrSave) {
        return Robolectric.buildActivity(ShowMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowMediaActivity.class)
                        .putExtra("path", file.getPath()).putExtra("type", type)
                        .putExtra("time", file.lastModified()).putExtra("delOrSave", delOrSave)).setup().get();
    }

    @Test
    public void savesStatusAndDeletesSavedOne() throws Exception {
        File status = write("WhatsApp/Media/.Statuses/S-1.jpg");
        ShowMediaActivity viewer = show(status, "Images", 1);
        assertNotNull(viewer.mediaImage.getDrawable());
        assertEquals(viewer.timeFormat.format(status.lastModified()), viewer.mediaTime.getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete).getVisibility());
        viewer.findViewById(R.id.download).performClick();
        // The copy keeps the file name, lands under ChatBin/Status in the same public folder and
        // must match the original byte for byte.
        File saved = new File(Environment.getExternalStoragePublicDirectory(null), "ChatBin/Status/S-1.jpg");
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(saved.toPath()));

        viewer = show(saved, "Images", 2);
        assertEquals(View.GONE, viewer.findViewById(R.id.download).getVisibility());
        // Deleting the saved copy leaves the original status in place and closes the viewer.
        viewer.findViewById(R.id.delete).performClick();
        assertFalse(saved.exists());
        assertTrue(status.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPlayButtonStartsViewer() throws Exception {
        // As on a device, the public folders lie under the external storage FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File video = write("WhatsApp/Media/.Statuses/S-2.mp4");
        ShowMediaActivity viewer = show(video, "Video", 1);
        assertEquals(View.VISIBLE, viewer.playButton.getVisibility());
        viewer.playButton.performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The part after external_files is the file's path relative to the external storage root
        // set above, which is why that root had to be the public folder. The intent must also
        // grant the player read access to the URI.
        assertEquals("content://com.quavoza.chatbin.provider/external_files/WhatsApp/Media/.Statuses/S-2.mp4",
                play.getData().toString());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
