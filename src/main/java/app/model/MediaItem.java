/*
 * Holds one status-tab entry in three public fields that its users set. It has no behaviour of its
 * own.
 */
package app.model;

/**
 * One media file of the status tab: its path, last-modified time and category ("Images",
 * "Video", ... or "dummy" for the empty-list placeholder).
 */
public class MediaItem {
    public long time;
    public String path;
    public String category;
}
