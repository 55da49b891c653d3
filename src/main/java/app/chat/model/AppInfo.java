package app.chat.model;

import android.graphics.drawable.Drawable;

/**
 * An app of the chat tab's icon row and of the monitored-apps list: its unread count, whether it
 * is installed and whether it is ticked for monitoring.
 */
public class AppInfo {
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean installed;
    public int count;
    public boolean selected;

    public AppInfo(String name, String packageName, Drawable icon, boolean installed, int count, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.installed = installed;
        this.count = count;
        this.selected = selected;
    }
}
