/*
 * Holds the Receiver that takes volume changes; the wrapper adds no logic of its own.
 */
package session;

/**
 * A registered volume listener: each volume change is set on its receiver.
 */
public class VolumeListener {
    public final Receiver receiver;

    public VolumeListener(Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Takes a volume from 0 to 1.
     */
    public interface Receiver {
        void setVolume(float volume);
    }
}
