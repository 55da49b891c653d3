package app.volume;

/**
 * Where VolumeObserver hands a changed volume; the app's one is {@link engine.AppEngine}.
 */
public interface VolumeChangeListener {
}
