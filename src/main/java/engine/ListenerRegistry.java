/*
 * A single shared, mutable list of VolumeListener objects; callers register by adding to the list
 * that getListeners returns, and the registry itself notifies nobody.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

import session.VolumeListener;

/**
 * Holds the volume listeners; one shared instance.
 */
public class ListenerRegistry {
    public static final ListenerRegistry instance = new ListenerRegistry();

    public final List<VolumeListener> listeners = new ArrayList<VolumeListener>();

    /**
     * The registered listeners; add to this list to register one.
     */
    public List<VolumeListener> getListeners() {
        return listeners;
    }
}
