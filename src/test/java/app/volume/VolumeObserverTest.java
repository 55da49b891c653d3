/*
 * Robolectric test that VolumeObserver passes the music-stream volume, scaled by the stream's
 * maximum, to listeners in the shared ListenerRegistry, and only when it changes. The test's
 * listener is added to that static registry and removed after the test so later tests do not feed
 * it.
 */
package app.volume;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import engine.AppEngine;
import engine.ListenerRegistry;
import session.VolumeListener;
import task.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {
    private final List<Float> heard = new ArrayList<>();
    /**
     * Collects every volume value the observer delivers, in order.
     */
    private final VolumeListener listener = new VolumeListener(heard::add);

    @After
    public void unregister() {
        ListenerRegistry.instance.getListeners().remove(listener);
    }

    @Test
    public void changedVolumeReachesListenersOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ListenerRegistry.instance.getListeners().add(listener);
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), context,
                new TaskRunner(), new AppEngine());
        // Held as a float so 3 / max below is float division; an int would truncate it to 0.
        float max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        observer.onChange(false);
        // A second onChange at the same volume adds nothing to heard.
        observer.onChange(false);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        observer.onChange(false);
        // Only two values arrive, 3/max and then 0, for three onChange calls.
        assertEquals(List.of(3 / max, 0f), heard);
    }
}
