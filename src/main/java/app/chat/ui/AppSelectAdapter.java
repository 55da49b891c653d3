/*
 * Backs a checkable list of apps, each row showing an app's name, icon and a check box tied to
 * that app's selected flag. getView inflates a row once, caches its views in an AppViewHolder kept
 * as the view's tag, and on reuse rebinds them from the AppInfo at that position. Ticking a box
 * writes straight into the AppInfo objects held in apps, so the caller reads the selection back
 * from that same list.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;

import com.quavoza.chatbin.R;

import java.util.ArrayList;

import app.chat.model.AppInfo;
import app.logging.LogHelper;
import app.logging.ExceptionLogger;

/**
 * Adapter that lists apps with their icon and a check box to select them
 */
public class AppSelectAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy: count, items and selection state all come from it, and
     * check box clicks change its elements in place.
     */
    public ArrayList<AppInfo> apps;
    public Context context;
    /**
     * Crash reporter for writing exceptions
     */
    public ErrorContext errorReporter;

    /**
     * Constructor for AppSelectAdapter
     *
     * @param context context
     * @param apps    list of apps
     */
    public AppSelectAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.errorReporter = new ErrorContext(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id stops matching the same app once the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AppInfo info;
        final AppViewHolder holder;
        try {
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.single_app_pop_layout, null, true);
                holder = new AppViewHolder();
                holder.appName = view.findViewById(R.id.app_name_pop);
                holder.checkBox = view.findViewById(R.id.check_app);
                holder.appIcon = view.findViewById(R.id.app_icon_pop);
                view.setTag(holder);
            } else
                holder = (AppViewHolder) view.getTag();

            info = apps.get(position);
            holder.appName.setText(info.name);

            // The checked state is set on every bind and the listener is replaced with one that
            // captures this row's info, so a recycled row neither shows nor updates the previous
            // app.
            holder.checkBox.setChecked(info.selected);
            holder.appIcon.setImageDrawable(info.icon);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.selected = ((CheckBox) v).isChecked();
                }
            });
        } catch (Exception e) {
            // The line number comes from the current thread's stack trace, not from the caught
            // exception, and is logged together with the class.
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            Class thisClass = AppSelectAdapter.class;
            StringBuilder stringBuilder = new StringBuilder();
            LogHelper.appendLocation(
                    thisClass,
                    stringBuilder,
                    ":: Line no.",
                    lineNumber,
                    "::");
            ExceptionLogger.logException(e, stringBuilder, errorReporter);
        }
        // After an exception the view is still returned, possibly half bound, or null if the
        // failure came before inflation finished.
        return view;
    }

    /**
     * Holds the views of one app row
     */
    public class AppViewHolder {
        public TextView appName;
        public ImageView appIcon;
        public CheckBox checkBox;
    }
}
