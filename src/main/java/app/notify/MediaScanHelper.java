/*
 * Mirrors a set of media folders on external storage into hidden backup folders and finds
 * deletions by comparing the two. start registers FileObserver watchers in the static observers
 * map and runs one scanMedia pass. Every event on a watched folder runs startScan again, to pick
 * up new sub-folders, and then runs another pass. scanMedia copies each file whose backup is
 * missing or differs in size, moves each backup whose name is no longer found into the deleted
 * folder and notifies about it, and after the whole pass sends one local broadcast if anything
 * moved.
 */
package app.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.logging.MediaFileManager;

/**
 * Keeps a copy of each file in the WhatsApp media folders the status tab reads, in
 * "ChatBin/.Backup/.<Type>". When an original is gone, its copy moves to "ChatBin/.Deleted/.<Type>"
 * (where GalleryFragment lists deleted media), the recovered notification shows and
 * "updateGallery" is sent. Types are the folder names without "WhatsApp ", e.g. "Voice Notes".
 */
public class MediaScanHelper {

    /**
     * One watcher per folder path for the whole process, so starting twice (or from a second
     * helper) adds none; the map also keeps them from being garbage collected.
     */
    public static final HashMap<String, FileObserver> observers = new HashMap<>();

    /**
     * Resolved under the external storage root by folder(). Category names are appended directly,
     * so the trailing slash is needed: "WhatsApp/Media/WhatsApp Images".
     */
    public String whatsappMediaPath = "WhatsApp/Media/";
    /**
     * Joined as backupDirPath + "." + type, for example "ChatBin/.Backup/.Images" for "WhatsApp
     * Images". deletedDirPath is joined the same way.
     */
    public String backupDirPath = "ChatBin/.Backup/";
    public String deletedDirPath = "ChatBin/.Deleted/";
    /**
     * The array order sets the order of watcher registration and of each pass. Only "WhatsApp
     * Voice Notes" gets its sub-folders added, by mediaFolders.
     */
    public String[] mediaCategories = {
            "WhatsApp Images",
            "WhatsApp Video",
            "WhatsApp Animated Gifs",
            "WhatsApp Audio",
            "WhatsApp Stickers",
            "WhatsApp Voice Notes",
            "WhatsApp Documents"
    };

    public Context context;
    public ErrorContext errorLog;
    public NotificationHelper notificationHelper;

    /**
     * The error log and the notification helper are made once, so every pass and every watcher
     * callback reuses them.
     */
    public MediaScanHelper(Context context) {
        this.context = context;
        this.errorLog = new ErrorContext(context);
        this.notificationHelper = new NotificationHelper(context);
    }

    /**
     * Called once storage access is granted: watches the folders and copies what is there now.
     */
    public void start() {
        startScan();
        scanMedia();
    }

    /**
     * Watches every media folder that exists (a folder already watched is skipped); any change in
     * one of them runs a pass. The voice notes folder itself is watched too, so a new week folder
     * gets its own watcher.
     */
    public void startScan() {
        try {
            // Locking the shared map makes the containsKey-then-put check atomic, so two watcher
            // callbacks running at once cannot both register the same path.
            synchronized (observers) {
                for (String category : mediaCategories) {
                    for (File dir : mediaFolders(category)) {
                        String path = dir.getAbsolutePath();
                        // A missing folder gets no watcher yet. It is tried again on every later
                        // startScan call, such as the one an event in another folder triggers.
                        if (!dir.isDirectory() || observers.containsKey(path)) continue;
                        // The mask covers files appearing (created, finished writing, moved in)
                        // and disappearing (deleted, moved out). Plain modifications and attribute
                        // changes start no pass.
                        FileObserver observer = new FileObserver(path, FileObserver.CREATE | FileObserver.CLOSE_WRITE
                                | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.MOVED_FROM) {
                            @Override
                            public void onEvent(int event, String name) {
                                // Runs on the FileObserver's thread once per event, so one new
                                // file can cause several full passes, which the lock in scanMedia
                                // runs one at a time. The backup and deleted folders are not
                                // watched, so the copies a pass makes raise no further events.
                                startScan();
                                scanMedia();
                            }
                        };
                        observer.startWatching();
                        observers.put(path, observer);
                    }
                }
            }
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder caughtMessage = new StringBuilder();
            LogHelper.appendLocation(getClass(), caughtMessage, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e, caughtMessage, errorLog);
        }
    }

    /**
     * One pass: copies new or changed media into the backup folders, then moves each copy whose
     * original is gone into the deleted folders.
     */
    public void scanMedia() {
        // Collected across all categories so that at most one broadcast goes out per pass, after
        // the lock is released.
        boolean recovered = false;
        // Locks on the class rather than the instance, so passes from any helper instance and from
        // every watcher thread run one at a time and never copy or move the same file together.
        synchronized (MediaScanHelper.class) {
            for (String category : mediaCategories) {
                // The try sits inside the loop, so an exception in one category is logged and the
                // next category still runs in the same pass.
                try {
                    // For example "WhatsApp Voice Notes" gives "Voice Notes", which names both the
                    // .Backup and the .Deleted sub-folder and is passed as the notification type.
                    String type = category.replace("WhatsApp ", "");
                    // An unreadable or missing media folder says nothing about its files, so its
                    // copies are left alone rather than all taken as deleted.
                    if (folder(whatsappMediaPath + category).listFiles() == null) continue;

                    // Not created here. copyFile makes it on the first copy; until then the
                    // listFiles call below returns null and the category ends there.
                    File backupDir = folder(backupDirPath + "." + type);
                    // Holds names only, not paths, because all voice-note week folders back up
                    // into one flat folder. A name found in any of them keeps its copy.
                    HashSet<String> names = new HashSet<>();
                    for (File dir : mediaFolders(category)) {
                        File[] files = dir.listFiles();
                        if (files == null) continue;
                        for (File file : files) {
                            // Sub-folders are skipped, since mediaFolders already lists the
                            // voice-note week folders. Names containing ".nomedia" are skipped
                            // too, so those files are neither copied nor added to names.
                            if (file.isDirectory() || file.getName().contains(".nomedia")) continue;
                            names.add(file.getName());
                            File copy = new File(backupDir, file.getName());
                            // File size is the only change test. A missing copy, or one of a
                            // different length, is copied again over the old one: a 0-byte copy
                            // taken on CREATE is redone once the file reaches 2048 bytes. An edit
                            // that keeps the same size is not copied again.
                            if (!copy.exists() || copy.length() != file.length()) {
                                MediaFileManager.copyFile(dir.getPath(), file.getName(), backupDir.getPath(), context);
                            }
                        }
                    }

                    // Listed after copying, so a file copied in this pass is found in names and
                    // stays. Only copies with no same-named file in any of the category's folders
                    // go on to be moved.
                    File[] copies = backupDir.listFiles();
                    if (copies == null) continue;
                    File deletedDir = folder(deletedDirPath + "." + type);
                    for (File copy : copies) {
                        if (names.contains(copy.getName())) continue;
                        // Created only when a copy has to move, so a deleted folder first appears
                        // with its category's first deletion.
                        deletedDir.mkdirs();
                        File moved = new File(deletedDir, copy.getName());
                        // If renameTo fails, the copy stays in the backup folder and is tried
                        // again on the next pass, with no notification and no broadcast for it.
                        if (copy.renameTo(moved)) {
                            // Passes the file's new path in the deleted folder, since the original
                            // no longer exists.
                            notificationHelper.showRecoveredNotification(moved.getAbsolutePath(), type);
                            recovered = true;
                        }
                    }
                } catch (Exception e) {
                    int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder caughtMessage = new StringBuilder();
                    LogHelper.appendLocation(getClass(), caughtMessage, ":: Line no.", lineNo, "::");
                    ExceptionLogger.logException(e, caughtMessage, errorLog);
                }
            }
        }
        if (recovered) {
            // LocalBroadcastManager delivers only to receivers registered in this process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateGallery"));
        }
    }

    /**
     * The folders of one category: the category folder, and for voice notes also its year-week
     * sub-folders (WhatsApp keeps voice notes there).
     */
    public ArrayList<File> mediaFolders(String category) {
        // The category folder always comes first, whether or not it exists, because startScan and
        // scanMedia check existence themselves.
        ArrayList<File> dirs = new ArrayList<>();
        File dir = folder(whatsappMediaPath + category);
        dirs.add(dir);
        if (category.equals("WhatsApp Voice Notes")) {
            // listFiles returns null for a missing or unreadable folder, and then only the base
            // folder is returned.
            File[] subDirs = dir.listFiles();
            if (subDirs != null) {
                for (File subDir : subDirs) {
                    if (subDir.isDirectory()) dirs.add(subDir);
                }
            }
        }
        return dirs;
    }

    /**
     * Resolves a relative path under the shared external storage root. The returned File need not
     * exist.
     */
    public File folder(String path) {
        return Environment.getExternalStoragePublicDirectory(path);
    }
}
