/*
 * Draws the app icon cells at a size taken from the screen, with a count badge when an app has a
 * count and an add image for apps that are not installed. IconTouchListener is attached to the
 * RecyclerView separately: it feeds touches to a GestureDetector, and when a single tap lands on a
 * cell it either opens AppDialogFragment for an app that is not installed or makes that app
 * current on the ChatTabFragment and reloads its chats. The listener reads apps from the
 * fragment's appItems, not from this adapter's icons, so the two lists must keep the same order.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ErrorContext;
import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.Objects;

import app.chat.model.AppInfo;
import app.chat.ui2.AppDialogFragment;
import app.chat.ui2.ChatTabFragment;
import app.chat.ui2.RefreshClickListener;
import app.logging.LogHelper;
import app.logging.ExceptionLogger;

/**
 * Adapter to draw the app icon cells
 */
public class IconListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself; getItemCount and binding read it directly.
     */
    public ArrayList<AppInfo> icons;
    public Context context;
    /**
     * Crash reporter for writing exceptions
     */
    public ErrorContext errorReporter;

    /**
     * Constructor for IconListAdapter
     *
     * @param context context
     * @param icons   list of app items
     */
    public IconListAdapter(Context context, ArrayList<AppInfo> icons) {
        this.icons = icons;
        this.context = context;
        this.errorReporter = new ErrorContext(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IconViewHolder h = (IconViewHolder) holder;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Cells are square at one twelfth of the screen height, with a bottom margin of one
            // fiftieth of the width: a 1920 by 1080 screen gives 160 px cells and a 21 px margin.
            int cell = metrics.heightPixels / 12;
            int bottomMargin = metrics.widthPixels / 50;


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cell, cell);
            params.setMargins(0, 0, 0, bottomMargin);
            h.cellLayout.setLayoutParams(params);
            h.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            AppInfo info = icons.get(position);
            h.iconView.setImageDrawable(info.icon);
            // The badge shows only for a positive count, and both branches run so that a recycled
            // cell never keeps an old badge.
            if (info.count > 0) {
                h.countBadge.setVisibility(View.VISIBLE);
            } else {
                h.countBadge.setVisibility(View.GONE);
            }
            // This runs after the app icon is set, so for an app that is not installed the add
            // drawable and the bubble background replace it. A recycled cell drops that background.
            if (!info.installed) {
                h.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_redirect_b, null));
                h.iconView.setBackground(context.getResources().getDrawable(R.drawable.pic_bubble, null));
            } else {
                h.iconView.setBackground(null);
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            Class thisClass = IconListAdapter.class;
            StringBuilder stringBuilder = new StringBuilder();
            LogHelper.appendLocation(
                    thisClass,
                    stringBuilder,
                    ":: Line no.",
                    lineNumber,
                    "::");
            ExceptionLogger.logException(e, stringBuilder, errorReporter);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached; onBindViewHolder
        // replaces those params on every bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_cell_layout, parent, false);
        return new IconViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    /**
     * Has no methods; the touch listener casts it to ChatTabFragment.IconClickHandler to reach the
     * fragment.
     */
    public interface SelectionListener {
    }

    /**
     * Turns taps on icon cells into app switching without consuming any touch events, so the list
     * still scrolls and handles the touches itself.
     */
    public static class IconTouchListener implements RecyclerView.OnItemTouchListener {
        public GestureDetector gestureDetector;
        public SelectionListener adapter;

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        /**
         * The recycler view is kept for hit testing on long press; with a null adapter no tap is
         * ever handled.
         */
        public IconTouchListener(Context context, final RecyclerView recyclerView, final SelectionListener adapter) {
            this.adapter = adapter;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && adapter != null) {
                        int pos = recyclerView.getChildAdapterPosition(child);
                        Objects.requireNonNull(adapter);
                    }
                }

                // Returning true makes the detector report a tap's finger lift as handled, and
                // that report is what lets onInterceptTouchEvent act.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // every single tap is handled as a click
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            final View child = rv.findChildViewUnder(e.getX(), e.getY());

            // The detector is fed only while a cell is under the finger and an adapter is set, so
            // a gesture that starts outside every cell never reaches it.
            if (child != null && adapter != null && gestureDetector.onTouchEvent(e)) {

                // This adapter position indexes the fragment's appItems, and the cast requires the
                // listener to be an IconClickHandler.
                int position = rv.getChildAdapterPosition(child);
                ChatTabFragment.IconClickHandler clickHandler = (ChatTabFragment.IconClickHandler) adapter;
                AppInfo appInfo = clickHandler.fragment.appItems.get(position);
                if (!appInfo.installed) {
                    //Not installed
                    Bundle bundle = new Bundle();
                    FragmentManager fm = clickHandler.fragment.getActivity().getSupportFragmentManager();
                    bundle.putString("from", "activity");
                    AppDialogFragment f = new AppDialogFragment();
                    Fragment parent = clickHandler.fragment;
                    // This throws IllegalArgumentException, which nothing in this method catches,
                    // for a parent in another FragmentManager or one whose target chain reaches f.
                    f.setTargetFragment(parent, 1337);
                    f.setArguments(bundle);
                    f.show(fm, "App Fragment");
                } else {
                    // The chosen package is stored on the fragment and committed at once to
                    // preferences under CurrentApp, before any view is updated.
                    clickHandler.fragment.currentPackage = appInfo.packageName;
                    clickHandler.fragment.prefs.editor.putString("CurrentApp", clickHandler.fragment.currentPackage);
                    clickHandler.fragment.prefs.editor.commit();

                    // The redirect button shows only for this one package id; the mute frame
                    // follows the working flag in prefs, and the mark-read view shows, with a
                    // RefreshClickListener, only while the package has unread messages.
                    if ("com.whatsapp".equals(clickHandler.fragment.currentPackage)) {
                        clickHandler.fragment.redirectFab.setVisibility(View.VISIBLE);
                    } else {
                        clickHandler.fragment.redirectFab.setVisibility(View.GONE);
                    }
                    if (clickHandler.fragment.prefs.isWorking()) {
                        clickHandler.fragment.muteFrame.setVisibility(View.VISIBLE);
                    } else {
                        clickHandler.fragment.muteFrame.setVisibility(View.GONE);
                    }
                    int unread_total = clickHandler.fragment.database.getUnreadCount(clickHandler.fragment.currentPackage);
                    if (unread_total > 0) {
                        clickHandler.fragment.markReadView.setVisibility(View.VISIBLE);
                        clickHandler.fragment.markReadView.setOnClickListener(new RefreshClickListener(clickHandler));
                    } else {
                        clickHandler.fragment.markReadView.setVisibility(View.GONE);
                    }
                    // Chats are reloaded last, once the fragment's current package and views
                    // already match the tapped app.
                    clickHandler.fragment.loadChatsForPackage(appInfo.packageName, true);
                }
            }

            // The only return is false, so the RecyclerView keeps receiving every event and this
            // listener never takes the gesture over.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Holds the views of each icon cell
     */

    public class IconViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused on every bind.
         */
        public ImageView iconView, countBadge;
        public RelativeLayout cellLayout;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            countBadge = itemView.findViewById(R.id.app_count);
            cellLayout = itemView.findViewById(R.id.cell_main);
        }
    }


}
