/*
 * Shows four horizontal lists of media files from shared storage: current statuses, saved
 * statuses, files changed in the last 48 hours across the category folders, and up to 20 of the
 * newest deleted items. refreshAll rebuilds all four by loading each list from disk, attaching a
 * new adapter and swapping the touch listener. It runs when the view is created, on each local
 * updateGallery broadcast and after a Remove. A tap goes through openMedia, which either starts
 * ShowMediaActivity or sends a view intent with a FileProvider URI. A long press on recent or
 * deleted items opens an info dialog with Download and Remove, and when a loader finds nothing it
 * returns one placeholder item with category dummy, which both handlers refuse.
 */
package app.chat.ui2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ui.GalleryAdapter;
import app.chat.ui.GalleryAdapter.OnItemClickListener;
import app.chat.ui.GalleryAdapter.RecyclerItemClickListener;
import app.changelog.ChatPrefs;
import app.logging.ExceptionLogger;
import app.logging.MediaFileManager;
import app.logging.LogHelper;
import app.model.MediaItem;

import com.google.android.material.snackbar.Snackbar;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.activity.ShowMediaActivity;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GalleryFragment extends androidx.fragment.app.Fragment {

    // ---- Views ----
    public RecyclerView statusView, savedStatusView, mediaView, deletedView;

    // ---- Data Lists ----
    public ArrayList<MediaItem> statusList, savedStatusList, mediaList, deletedList;

    // ---- Paths ----
    public String statusDirPath = "WhatsApp/Media/.Statuses";
    /**
     * Each path is relative to the public external storage root and is resolved with
     * Environment.getExternalStoragePublicDirectory; the saved folder is read the same way as the
     * status folder, through loadFolderMedia.
     */
    public String savedStatusDirPath = "ChatBin/Status";
    /**
     * The trailing slash lets a mediaCategories entry be appended directly, so each entry names
     * one folder under this path.
     */
    public String whatsappMediaPath = "WhatsApp/Media/";
    /**
     * loadDeletedMedia appends a dot and the type to this path, so the Images type reads the
     * hidden .Images subfolder; the Download handler later splits paths on the .Deleted/ part of
     * this layout.
     */
    public String deletedDirPath = "ChatBin/.Deleted/";

    // ---- Config ----
    public String[] mediaCategories = {
            "WhatsApp Images",
            "WhatsApp Video",
            "WhatsApp Animated Gifs",
            "WhatsApp Audio",
            "WhatsApp Stickers",
            "WhatsApp Voice Notes",
            "WhatsApp Documents"
    };

    /**
     * Each list's listeners pass one of these modes to openMedia and onMediaLongPress. The
     * positive modes (status, saved) open ShowMediaActivity with the type, and long press refuses
     * them. Modes 0 (recent) and -1 (deleted) get the info dialog, and the mode is also sent as
     * the delOrSave extra.
     */
    private static final int DEFAULT_MODE = 0;
    private static final int MODE_STATUS = 1;
    private static final int MODE_SAVED = 2;
    private static final int MODE_DELETED = -1;

    /**
     * Formats item times for the info dialog as two-digit day, month and four-digit year, then
     * 24-hour time with seconds.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Rebuilt in each onCreateView, which clears the from-activity flag; openMedia sets it to true
     * just before it starts ShowMediaActivity.
     */
    public ChatPrefs prefs;
    /**
     * Built in onCreate, before any view exists, so the catch blocks that call ExceptionLogger
     * already have it when the first refresh runs.
     */
    public ErrorContext errorLog;

    // ---- Broadcast Receiver ----
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Any broadcast with the updateGallery action reloads all four lists; the filter
        // registered in onCreateView decides which intents arrive here, so the intent's contents
        // are not read.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshAll();
            } catch (Exception e) {
                // A stack frame's line number is joined with this class's location by LogHelper
                // and passed with the exception to ExceptionLogger, so a failing refresh is logged
                // instead of propagating into the broadcast dispatch.
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder errorClass = new StringBuilder();
                LogHelper.appendLocation(getClass(), errorClass, ":: Line no.", lineNo, "::");
                ExceptionLogger.logException(e, errorClass, errorLog);
            }
        }
    };

    // ---- Lifecycle ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_tab_gallery, container, false);

        statusView = view.findViewById(R.id.status);
        savedStatusView = view.findViewById(R.id.saved_status);
        mediaView = view.findViewById(R.id.media);
        deletedView = view.findViewById(R.id.deleted_media);

        // A new ChatPrefs is made on every view creation; setFromActivity(false) here and
        // setFromActivity(true) in openMedia bracket each launch of ShowMediaActivity.
        prefs = new ChatPrefs(getActivity());
        prefs.setFromActivity(false);
        prefs.setOpening(true);

        // The hint view is made visible only on API level R and later; on older levels it keeps
        // whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            view.findViewById(R.id.and_hint).setVisibility(View.VISIBLE);

        // Registered before the first refreshAll, so later broadcasts reload the same views, and
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("updateGallery"));
        refreshAll();

        // The promotional card shows only while the stored value under this key is true, and a
        // missing key counts as true, so it keeps showing until false is stored there.
        if (prefs.prefs.getBoolean("ShowCbtrackSnackBarNew", true)) {
            // Inflated with no parent because it is added to the snackbar's own layout further
            // down, at index 0, so it sits beneath the snackbar's existing children.
            View snackLayout = getLayoutInflater().inflate(R.layout.content_custom_snack, null);
            // The background is made transparent and the padding is cleared, so the inflated card
            // fills the snackbar.
            MainActivity.activeSnackbar.getView().setBackgroundColor(Color.TRANSPARENT);
            // The cast expects MainActivity.activeSnackbar to exist already and its view to be a
            // Snackbar.SnackbarLayout, which is a FrameLayout subclass.
            FrameLayout snackLayoutAlt = (Snackbar.SnackbarLayout) MainActivity.activeSnackbar.getView();
            snackLayoutAlt.setPadding(0, 0, 0, 0);
            Button btn = snackLayout.findViewById(R.id.gotoWebsiteButton);
            CardView cardView = snackLayout.findViewById(R.id.card);
            Button close = snackLayout.findViewById(R.id.close);
            CheckBox cb = snackLayout.findViewById(R.id.dontshow);
            LinearLayout cl = snackLayout.findViewById(R.id.close_layout);
            // The close row is hidden on API level R and later and shown on older levels, the same
            // version test used for the hint above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cl.setVisibility(View.GONE);
            } else {
                cl.setVisibility(View.VISIBLE);
            }
            // The two button and card listeners are shared singleton instances, while the close
            // listener is built for each view from this fragment and the checkbox.
            btn.setOnClickListener(ShowMainClickListener.instance);
            cardView.setOnClickListener(ShowMainAltClickListener.instance);
            close.setOnClickListener(new CheckBoxClickListener(this, cb));
            snackLayoutAlt.addView(snackLayout, 0);
            // The snackbar's layout params must be FrameLayout.LayoutParams for this cast; giving
            // them CENTER gravity and setting them back centres the card instead of leaving it at
            // the bottom edge.
            ViewGroup.LayoutParams parentParams = MainActivity.activeSnackbar.getView().getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentParams;
            params.gravity = Gravity.CENTER;
            MainActivity.activeSnackbar.getView().setLayoutParams(params);
            MainActivity.activeSnackbar.show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops later updateGallery broadcasts from calling refreshAll
        // on views that are being torn down; onCreateView registers again for the next view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu flag lets onCreateOptionsMenu run. Retaining the instance keeps this
        // object and its fields across configuration changes, while onCreateView rebuilds the
        // views.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        errorLog = new ErrorContext(getActivity());
        getActivity().setTitle("Gallary");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's menu inflater instead of the one passed in; the menu
        // supplies the settings and info items handled below.
        getActivity().getMenuInflater().inflate(R.menu.status_bar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings and info ids are consumed and return true; any other id returns false
        // so other handlers in the activity can take it.
        if (id == R.id.action_settings) {
            startActivity(new Intent(getActivity(), AdminSettingsActivity.class));
        } else {
            if (id != R.id.action_info) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            builder.setTitle("Need some help?");
            builder.setMessage("○ Please ensure that Media is downloading automatically\n" +
                    "=>WhatsApp -> Settings -> Data and storage usage -> Media auto-download \n" +
                    "○ You can see the Status here only if they are downloaded by WhatsApp.\n" +
                    "○ You can save the status permanently by clicking on 'save' icon.\n" +
                    "○ you can delete the saved statuses by clicking on 'remove' icon.\n" +
                    "○ You can see the recently received media, for more, you can go to your phone Gallery App.\n" +
                    "○ For Media other than photo i.e. video, pdf etc, Chat Bin will try to open it with system app, If not installed, you can still download the media and keep it.\n" +
                    "○ We will show you only last 20 deleted media, you can remove some items to see more, if you want to keep, first download it and then delete.\n" +
                    "○ For more information and actions , long press on the item");
            builder.setPositiveButton("okay", new DismissDialogListener(this));
            builder.show();
        }
        return true;
    }

    // ---- Setup Recycler Views ----

    public final void configureRecycler(RecyclerView view) {
        try {
            // This runs on every refresh, so each list gets a new horizontal LinearLayoutManager
            // and animator each time; setHasFixedSize tells RecyclerView that adapter changes
            // never resize the view itself.
            view.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            view.setLayoutManager(layoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            view.setItemAnimator(itemAnimator);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    /**
     * The status and saved lists each read one folder, while the recent and deleted lists scan
     * every category folder. Three setup methods catch their own errors, but an exception escaping
     * setupSavedStatusView lands here and skips the recent and deleted lists for that pass.
     */
    public final void refreshAll() {
        try {
            File statusDir = Environment.getExternalStoragePublicDirectory(statusDirPath);
            setupStatusView(statusView, statusDir);

            File savedDir = Environment.getExternalStoragePublicDirectory(savedStatusDirPath);
            setupSavedStatusView(savedStatusView, savedDir);

            setupMediaView(mediaView);
            setupDeletedView(deletedView);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    public final void setupStatusView(RecyclerView view, File dir) {
        try {
            configureRecycler(view);
            statusList = loadFolderMedia(dir);
            view.setAdapter(new GalleryAdapter(getActivity(), statusList));
            // The handlers read the statusList field when tapped instead of capturing a list, so
            // after a refresh a position indexes the newly loaded list that the new adapter shows.
            RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), view, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openMedia(statusList, position, MODE_STATUS);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    onMediaLongPress(statusList, position, MODE_STATUS, view);
                }
            });
            // The previous listener is kept in the view's tag, and it is removed before the new
            // one is stored and added. This keeps one touch listener per view, so repeated
            // refreshes don't fire one tap several times.
            view.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) view.getTag());
            view.setTag(listener);
            view.addOnItemTouchListener(listener);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    public final void setupSavedStatusView(RecyclerView view, File dir) {
        // Same wiring as setupStatusView with MODE_SAVED, but it has no try block of its own, so
        // its exceptions reach the handler in refreshAll.
        configureRecycler(view);
        savedStatusList = loadFolderMedia(dir);
        view.setAdapter(new GalleryAdapter(getActivity(), savedStatusList));
        RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), view, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openMedia(savedStatusList, position, MODE_SAVED);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                onMediaLongPress(savedStatusList, position, MODE_SAVED, view);
            }
        });
        view.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) view.getTag());
        view.setTag(listener);
        view.addOnItemTouchListener(listener);
    }

    public final void setupMediaView(RecyclerView view) {
        try {
            configureRecycler(view);
            // The recent list spans all category folders and uses mode 0, so tapped images or
            // stickers open in ShowMediaActivity and other types go to an outside viewer.
            mediaList = loadRecentMedia();
            view.setAdapter(new GalleryAdapter(getActivity(), mediaList));
            RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), view, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openMedia(mediaList, position, DEFAULT_MODE);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    onMediaLongPress(mediaList, position, DEFAULT_MODE, view);
                }
            });
            view.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) view.getTag());
            view.setTag(listener);
            view.addOnItemTouchListener(listener);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    public final void setupDeletedView(RecyclerView view) {
        try {
            configureRecycler(view);
            // Mode -1 lets long press open the info dialog, whose Download branch parses the path
            // using the deleted folder layout.
            deletedList = loadDeletedMedia();
            view.setAdapter(new GalleryAdapter(getActivity(), deletedList));
            RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), view, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openMedia(deletedList, position, MODE_DELETED);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    onMediaLongPress(deletedList, position, MODE_DELETED, view);
                }
            });
            view.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) view.getTag());
            view.setTag(listener);
            view.addOnItemTouchListener(listener);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    // ---- Media Loading Logic ----

    public final ArrayList<MediaItem> loadRecentMedia() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        try {
            // One timestamp for the whole scan, so files in every category are measured against
            // the same instant.
            long currentTime = new Date().getTime();
            for (String category : mediaCategories) {
                File mediaDir = Environment.getExternalStoragePublicDirectory(whatsappMediaPath + category);
                // Removing the prefix and its space gives the type, e.g. the first entry gives
                // Images; it becomes item.category and decides how openMedia opens the file.
                String type = category.replace("WhatsApp ", "");
                // For voice notes the folder read is a subfolder named by the current year-week
                // key instead of the category folder itself.
                if (type.equals("Voice Notes")) {
                    Calendar calendar = Calendar.getInstance();
                    // The key is the year followed by the week number with no padding, so week 7
                    // and week 17 give keys of different lengths. Only the current week's voice
                    // note folder is read.
                    String yearWeekKey = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.WEEK_OF_YEAR);
                    mediaDir = Environment.getExternalStoragePublicDirectory(whatsappMediaPath + category + "/" + yearWeekKey);
                }

                // A folder that doesn't exist, or whose listing is null, adds nothing for that
                // category.
                if (mediaDir.isDirectory() && mediaDir.listFiles() != null) {
                    File[] files = mediaDir.listFiles();
                    if (files != null && files.length > 0) {
                        // Sorting the Arrays.asList view reorders the files array itself, because
                        // that list is backed by the array, so the loop below walks files newest
                        // first.
                        Collections.sort(Arrays.asList(files), new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                // The long difference is reduced to -1, 0 or 1, so gaps wider than
                                // the int range still compare correctly. A positive diff means f2
                                // is newer, so it sorts first.
                                long diff = f2.lastModified() - f1.lastModified();
                                return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                            }
                        });
                    }

                    // Because files run newest first, the first file older than the limit ends
                    // this folder's scan. With files aged 1 h, 30 h and 50 h, the first two are
                    // added and the loop stops at the third.
                    for (int i = 0; i < files.length; i++) {
                        // Subfolders and any path containing .nomedia are skipped before the age
                        // test, so they never end the scan early.
                        if (files[i] != null && !files[i].isDirectory() && !files[i].getAbsolutePath().contains(".nomedia")) {
                            // Limit to items within 48 hours (2 days)
                            if (currentTime - files[i].lastModified() > 172800000L) {
                                break; // Assuming sorted by modification time
                            }
                            MediaItem item = new MediaItem();
                            item.time = files[i].lastModified();
                            // path holds the absolute path; openMedia, getMimeType and the
                            // dialog's Download handler all cut it apart by slash and dot.
                            item.path = String.valueOf(files[i].getAbsoluteFile());
                            item.category = type;
                            mediaItems.add(item);
                        }
                    }
                }
            }

            // Sort all collected items by time descending
            Collections.sort(mediaItems, new Comparator<MediaItem>() {
                // Merging several folders breaks the per-folder order, so the combined list is
                // sorted again newest first with the same sign-only comparison.
                @Override
                public int compare(MediaItem item1, MediaItem item2) {
                    long diff = item2.time - item1.time;
                    return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                }
            });

            // An empty result gets one placeholder with category dummy and no path, so the list
            // shows one item and both tap handlers answer it with a toast.
            if (mediaItems.size() == 0) {
                MediaItem placeholder = new MediaItem();
                placeholder.category = "dummy";
                mediaItems.add(placeholder);
            }

        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
        return mediaItems;
    }

    public final ArrayList<MediaItem> loadDeletedMedia() {
        ArrayList<MediaItem> result = new ArrayList<>();
        ArrayList<MediaItem> allItems = new ArrayList<>();
        try {
            long currentTime = new Date().getTime();
            for (String category : mediaCategories) {
                String type = category.replace("WhatsApp ", "");
                // The type keeps any inner space, so Voice Notes reads deletedDirPath plus .Voice
                // Notes.
                File deletedDir = Environment.getExternalStoragePublicDirectory(deletedDirPath + "." + type);

                if (deletedDir.isDirectory() && deletedDir.listFiles() != null) {
                    File[] files = deletedDir.listFiles();
                    if (files != null && files.length > 0) {
                        Collections.sort(Arrays.asList(files), new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                long diff = f2.lastModified() - f1.lastModified();
                                return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                            }
                        });
                    }

                    // Unlike loadRecentMedia there is no age cut-off here; every file is
                    // collected, and the count is capped only after the merged sort.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i] != null && !files[i].isDirectory() && !files[i].getAbsolutePath().contains(".nomedia")) {
                            MediaItem item = new MediaItem();
                            item.time = files[i].lastModified();
                            item.path = String.valueOf(files[i].getAbsoluteFile());
                            item.category = type;
                            allItems.add(item);
                        }
                    }
                }
            }

            Collections.sort(allItems, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem item1, MediaItem item2) {
                    long diff = item2.time - item1.time;
                    return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                }
            });

            // Keep at most the 20 newest deleted items
            if (allItems.size() == 0) {
                MediaItem placeholder = new MediaItem();
                placeholder.category = "dummy";
                result.add(placeholder);
            } else if (allItems.size() <= 20) {
                result = allItems;
            } else if (allItems.size() > 20) {
                // With 25 deleted files, subList(0, 20) keeps the 20 newest, and copying them into
                // a new ArrayList detaches the result from allItems; 20 or fewer files return the
                // sorted list unchanged.
                result = new ArrayList<>(allItems.subList(0, 20));
            }

        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
        return result;
    }

    public final ArrayList<MediaItem> loadFolderMedia(File dir) {
        ArrayList<MediaItem> resultList = new ArrayList<>();
        // Starting from an empty array means a missing or unlistable folder skips the loop and
        // ends in the placeholder.
        File[] fileList = new File[0];

        try {
            if (dir.isDirectory() && dir.listFiles() != null) {
                fileList = dir.listFiles();
                if (fileList != null && fileList.length > 0) {
                    Collections.sort(Arrays.asList(fileList), new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            long diff = f2.lastModified() - f1.lastModified();
                            return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                        }
                    });
                }
            }

            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i] != null && !fileList[i].isDirectory() && !fileList[i].getAbsolutePath().contains(".nomedia")) {
                        MediaItem item = new MediaItem();
                        // Only the file name decides the label. A guessed content type starting
                        // with image gives Images, and any other file, including a name with no
                        // known type, gives Video; e.g. a.jpg gives image/jpeg and Images, b.mp4
                        // gives Video.
                        String mimeType = URLConnection.guessContentTypeFromName(String.valueOf(fileList[i].getAbsoluteFile()));
                        if (mimeType != null && mimeType.startsWith("image")) {
                            item.time = fileList[i].lastModified();
                            item.path = String.valueOf(fileList[i].getAbsoluteFile());
                            item.category = "Images";
                        } else {
                            item.time = fileList[i].lastModified();
                            item.path = String.valueOf(fileList[i].getAbsoluteFile());
                            item.category = "Video";
                        }
                        resultList.add(item);
                    }
                }
            }

            if (resultList.size() == 0) {
                MediaItem placeholder = new MediaItem();
                placeholder.category = "dummy";
                resultList.add(placeholder);
            }

        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
        return resultList;
    }

    // ---- Media Handling ----

    public void openMedia(ArrayList<MediaItem> itemList, int position, int mode) {
        try {
            // position comes from the touch listener and indexes the list that the adapter was
            // built from; time, category and path are read before any branch.
            long time = itemList.get(position).time;
            String type = itemList.get(position).category;
            String path = itemList.get(position).path;

            // Placeholder items from the loaders have no path, so they stop here with a toast
            // before any intent is built.
            if ("dummy".equals(type)) {
                Toast.makeText(getActivity(), "Nothing to see here", Toast.LENGTH_LONG).show();
                return;
            }

            // Status and saved items (modes 1 and 2) always open in ShowMediaActivity with their
            // type and mode, whether loadFolderMedia labelled them Images or Video.
            if (mode > 0) {
                prefs.setFromActivity(true);
                Intent intent = new Intent(getContext(), ShowMediaActivity.class)
                        .putExtra("path", path)
                        .putExtra("type", type)
                        .putExtra("time", time)
                        .putExtra("delOrSave", mode);
                getActivity().startActivity(intent);
                return;
            }

            // For recent and deleted items (modes 0 and -1), images and stickers also open in
            // ShowMediaActivity, but without the type extra.
            if ("Images".equals(type) || "Stickers".equals(type)) {
                Intent intent = new Intent(getContext(), ShowMediaActivity.class)
                        .putExtra("path", path)
                        .putExtra("time", time)
                        .putExtra("delOrSave", mode);
                getActivity().startActivity(intent);
                return;
            }

            // For other media types, use a file provider
            File file = new File(path);
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under a path that provider exposes; otherwise getUriForFile throws and the outer
            // catch logs it.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.example.chatbin.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI without needing storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Animated gifs go out as video and voice notes as audio; documents get the
            // extension-based MIME type, and an apk also shows a toast that points to long press.
            if ("Video".equals(type) || "Animated Gifs".equals(type)) {
                intent.setDataAndType(fileUri, "video/*");
            } else if ("Audio".equals(type) || "Voice Notes".equals(type)) {
                intent.setDataAndType(fileUri, "audio/*");
            } else if ("Documents".equals(type)) {
                String mimeType = getMimeType(path);
                intent.setDataAndType(fileUri, mimeType);
                if ("application/vnd.android.package-archive".equals(mimeType)) {
                    Toast.makeText(getActivity(), "This is an apk file, long press to download it", Toast.LENGTH_LONG).show();
                }
            }

            // This inner catch turns the exception raised when no app can handle the intent into a
            // toast instead of a log entry.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "No Application found to open this media, please long press for more info", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    public void onMediaLongPress(ArrayList<MediaItem> itemList, int position, int mode, View view) {
        try {
            long time = itemList.get(position).time;
            String type = itemList.get(position).category;
            String path = itemList.get(position).path;

            if ("dummy".equals(type)) {
                Toast.makeText(getActivity(), "Nothing to see here", Toast.LENGTH_LONG).show();
                return;
            }

            String timeStr;
            // Only recent (0) and deleted (-1) items get a formatted time and the dialog; status
            // and saved items get a custom toast asking for a single tap.
            if (mode == MODE_DELETED) {
                timeStr = dateFormat.format(time);
            } else if (mode == DEFAULT_MODE) {
                timeStr = dateFormat.format(time);
            } else {
                // Show a toast for unsupported modes
                LayoutInflater inflater = getLayoutInflater();
                View toastLayout = inflater.inflate(R.layout.content_custom_toast, view.findViewById(R.id.CustomToast));
                Toast customToast = new Toast(getActivity());
                ((TextView) toastLayout.findViewById(R.id.ToastText)).setText("Long press is only for media, try single click");
                customToast.setDuration(Toast.LENGTH_SHORT);
                customToast.setView(toastLayout);
                customToast.show();
                return;
            }

            // The dialog's type comes from the extension, not the category, so a .jpg shows
            // image/jpeg and an unknown extension shows null.
            String mediaType = getMimeType(path);
            showMediaDialog(path, timeStr, mediaType, mode);

        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder errorClass = new StringBuilder().append(getClass().getSimpleName())
                    .append(":: Line no.").append(lineNo).append("::");
            ExceptionLogger.logException(e, errorClass, errorLog);
        }
    }

    /**
     * All four arguments are final so the button listeners can still read them after the dialog is
     * shown; every button works on path directly.
     */
    public final void showMediaDialog(final String path, final String time, final String mediaType, final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("More info");

        // The name is everything after the last slash, e.g. a path ending /.Images/a.jpg shows
        // a.jpg.
        String itemName = path.substring(path.lastIndexOf("/") + 1);
        StringBuilder msg = new StringBuilder()
                .append("• Media type \n: " + mediaType + "\n")
                .append(new StringBuilder("• name : \n").append(itemName).append("\n").toString())
                .append("• time : \n" + time + "\n");

        builder.setMessage(msg.toString());
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // fileName keeps its leading slash, and dirPath is the path with that name
                // removed; for a path ending .Deleted/.Images/a.jpg, fileName is /a.jpg and
                // dirPath ends in .Deleted/.Images.
                String fileName = path.substring(path.lastIndexOf("/"));
                String dirPath = path.replace(fileName, "");
                String recoveredType;

                // split takes a regex, so each dot matches any character. For a deleted item the
                // text after .Deleted/ is .Images, and removing the dots gives Images. For a
                // recent item the text after the prefix and its space is the category, and for
                // voice notes it also carries the week subfolder.
                if (mode == MODE_DELETED) {
                    recoveredType = dirPath.split(".Deleted/")[1].replace(".", "");
                } else {
                    recoveredType = dirPath.split(".WhatsApp ")[1];
                }

                // The target is a folder under the public Download directory whose name ends with
                // the recovered type; MediaFileManager.copyFile gets the source folder, the
                // slash-prefixed name and that folder.
                File destDir = Environment.getExternalStoragePublicDirectory("Download/ChatBin recovered " + recoveredType);
                MediaFileManager.copyFile(dirPath, fileName, String.valueOf(destDir), getActivity());
                Toast.makeText(getActivity(), "Downloaded to /Download/ChatBin recovered " + recoveredType, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toast appears before deletion. Once MediaFileManager.deleteMediaFile
                // returns, refreshAll reloads all four lists so the item disappears, and a failure
                // is printed to standard output with the time instead of going to ExceptionLogger.
                Toast.makeText(getContext(), "Media is being deleted", Toast.LENGTH_LONG).show();
                try {
                    MediaFileManager.deleteMediaFile(path, getActivity());
                    refreshAll();
                } catch (Exception e) {
                    Calendar calendar = Calendar.getInstance();
                    System.out.println(new StringBuilder("issue => ").append(e.toString())
                            .append(" Current time => ").append(calendar.getTime()).toString());
                }
            }
        });
        builder.show();
    }

    // ---- Helpers ----

    public final String getMimeType(String pathStr) {
        // The dot is escaped because split takes a regex. The last piece is the extension, e.g.
        // /x/a.tar.gz gives gz and doc.pdf gives pdf, which MimeTypeMap maps to application/pdf.
        String[] splits = pathStr.split("\\.");
        String extension = splits[splits.length - 1];
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

}
