/*
 * Lists AppInfo2 entries with name, details, icon and an install button whose label, background
 * and enabled state follow the installed flag. Row views are cached in an AppViewHolder kept in
 * the view tag. Clicking the button opens the app's details page on the Google Play store, built
 * from its package name and sent with ACTION_VIEW.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import model.AppInfo2;

import com.quavoza.chatbin.R;

import java.util.ArrayList;

public class OurAppsAdapter extends BaseAdapter {

    public ArrayList<AppInfo2> apps;
    public Context context;
    public ErrorContext errorContext;
    public OurAppsAdapter(Context context, ArrayList<AppInfo2> apps) {
        this.context = context;
        this.apps = apps;
        errorContext = new ErrorContext(context);

    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        // The whole bind is inside the try; on failure the error is logged and convertView is
        // returned, possibly partly bound.
        try
        {
        AppViewHolder viewHolder;
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.our_app_layout,  null,true);

            viewHolder = new AppViewHolder();
            //setting the data
            viewHolder.nameView = convertView.findViewById(R.id.app_name);
            viewHolder.detailsView = convertView.findViewById(R.id.app_details);
            viewHolder.iconView = convertView.findViewById(R.id.app_icon_pop);
            viewHolder.installButton = convertView.findViewById(R.id.installed);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        final AppInfo2 app = this.apps.get(pos);

        viewHolder.nameView.setText(app.name);
        viewHolder.detailsView.setText(app.details);
        viewHolder.iconView.setImageDrawable(app.icon);
        String installed = "Install";


        // Both branches set the background and the enabled state, so a recycled row never keeps
        // the previous app's button state.
        if(app.installed) {
            installed = "Installed";

            viewHolder.installButton.setBackground(context.getResources().getDrawable(R.drawable.ripple_installed));
            // A disabled button does not fire its click listener, so only apps that are not
            // installed open the store page.
            viewHolder.installButton.setEnabled(false);

        } else {
            viewHolder.installButton.setBackground(context.getResources().getDrawable(R.drawable.ripple_not_installed));
            viewHolder.installButton.setEnabled(true);
        }
        viewHolder.installButton.setText(installed);
        // The listener is set again on every bind so it captures this position's app rather than
        // the app a recycled row showed before.
        viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // If no activity can handle the URL, startActivity throws
                    // ActivityNotFoundException, which the catch below logs.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName));
                    context.startActivity(intent);
                } catch (Exception e) {
                    StringBuilder location = new StringBuilder();
                    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                    int lineNo = stackTraceElements[2].getLineNumber();
                    // Inside the anonymous listener, getClass() gives the listener's class rather
                    // than OurAppsAdapter.
                    LogHelper.appendLocation(getClass(), location, ":: Line no.", lineNo, "::");
                    ExceptionLogger.logException(e,location,errorContext);
                }
            }
        });
        }catch (Exception e){
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(OurAppsAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;
    }


    public class AppViewHolder {
        public TextView nameView, detailsView;
        public ImageView iconView;
        public Button installButton;
    }


}
