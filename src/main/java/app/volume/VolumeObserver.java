/*
 * Reacts to content-change callbacks by reading the music stream's volume as a fraction from 0 to
 * 1. onChange calls readVolume and, only when the result differs from the last value seen,
 * dispatchVolume stores it on the AppEngine behind store and passes it to the receiver of each
 * listener in that engine's registry. currentVolume starts at 0, so the first change at a nonzero
 * level always dispatches.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import java.util.Objects;

import session.VolumeListener;

import engine.AppEngine;

import engine.ListenerRegistry;

import task.TaskRunner;

public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public final TaskRunner callback;
    public final VolumeChangeListener store;
    public final Context context;
    public float currentVolume;

    public VolumeObserver(Handler handler, Context context, TaskRunner taskRunner,
                          VolumeChangeListener volumeListenerStore) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = taskRunner;
        this.store = volumeListenerStore;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float newVolume = readVolume();
        if (newVolume != currentVolume) {
            currentVolume = newVolume;
            dispatchVolume();
        }
    }

    public final void dispatchVolume() {
        // store must be an AppEngine at run time or this cast throws ClassCastException; a null
        // registry is filled once from ListenerRegistry.instance and then kept.
        AppEngine impl = (AppEngine) store;
        impl.volume = currentVolume;
        if (impl.registry == null) {
            impl.registry = ListenerRegistry.instance;
        }
        for (VolumeListener listener : impl.registry.getListeners()) {
            listener.receiver.setVolume(currentVolume);
        }
    }

    public final float readVolume() {
        int volumeSteps = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolumeSteps = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float volume = 0;

        Objects.requireNonNull(callback);
        // With 7 of 15 steps the volume is 7/15, about 0.467; a muted stream or a maximum of 0
        // gives 0. requireNonNull above throws if no TaskRunner was supplied.
        if (maxVolumeSteps > 0 && volumeSteps > 0) {
            volume = (float) volumeSteps / maxVolumeSteps;
            if (volume > 1f) {
                volume = 1f;
            }
        }
        return volume;
    }
}
