/*
 * Plain holder of a volume and a registry reference that implements VolumeChangeListener. Nothing
 * in this class writes either field.
 */
package engine;

import app.volume.VolumeChangeListener;

/**
 * Keeps the current volume and the registry whose listeners receive it.
 */
public class AppEngine implements VolumeChangeListener {
    public float volume;
    /**
     * Null until the first volume change, which fills it with ListenerRegistry.instance.
     */
    public ListenerRegistry registry;
}
