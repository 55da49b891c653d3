package task;

/**
 * The callback VolumeObserver is made with; it must be present when the volume is read.
 */
public class TaskRunner {
}
