/*
 * Plain mutable holder for one featured app entry; the constructor sets every field as given, with
 * no checks on null or empty values.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * A featured app: its name, package, description, icon and whether it is installed.
 */
public class AppInfo2 {
    public String name;
    public String packageName;
    public String details;
    public Drawable icon;
    public boolean installed;

    public AppInfo2(String name, String packageName, String details, Drawable icon, boolean installed) {
        this.name = name;
        this.packageName = packageName;
        this.details = details;
        this.icon = icon;
        this.installed = installed;
    }
}
