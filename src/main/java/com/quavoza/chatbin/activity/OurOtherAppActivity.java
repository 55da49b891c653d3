/*
 * Lists a fixed set of four other apps, each flagged as installed or not, by comparing their
 * package names with the device's packages that lack the system flag. getNonSystemPackages fills
 * installedPackages, and buildAppList then reads and adds to that same set, so the set must be
 * refreshed before each build. onCreate and onResume both rebuild the list and attach a new
 * OurAppsAdapter, so the flags reflect installs made while the screen was in the background.
 */
package com.quavoza.chatbin.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.chat.ui.OurAppsAdapter;

import com.quavoza.chatbin.R;

import model.AppInfo2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class OurOtherAppActivity extends AppCompatActivity {
    public ArrayList<AppInfo2> apps;
    public ListView appList;
    /**
     * Filled by getNonSystemPackages; buildAppList also adds the four featured package names to
     * it.
     */
    public Set<String> installedPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_other_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // requireNonNull throws at once if setSupportActionBar left no action bar, before the
        // later calls on actionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayUseLogoEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        actionBar.setWindowTitle("Featured Apps");
        appList = findViewById(R.id.appList);
        installedPackages = getNonSystemPackages();
        apps = buildAppList();

        OurAppsAdapter adapter = new OurAppsAdapter(this, apps);
        appList.setAdapter(adapter);

    }

    public final ArrayList<AppInfo2> buildAppList() {

        ArrayList<AppInfo2> apps = new ArrayList<>();

        Drawable icon = getResources().getDrawable(R.drawable.ic_cotrack);
        // Set.add returns false when the name was already present, so installed is true exactly
        // when the package was found on the device, and as a side effect the name is inserted.
        // With the package installed, add returns false and installed becomes true; a second build
        // on the same set would report every app as installed.
        boolean installed = !installedPackages.add("com.cb.cotrack");

        AppInfo2 app = new AppInfo2("Co-track", "com.cb.cotrack","Co tracker is a great tool to help you find vaccine slots in your area, It keep checking for the available slots automatically and notifies you the earliest", icon, installed);
        apps.add(app);

        icon = getResources().getDrawable(R.drawable.ic_cbr);
        installed = !installedPackages.add("com.quavoza.cbbloatremover");

        app = new AppInfo2("CB bloat remover and Apk extractor", "com.quavoza.cbbloatremover","CB bloat remover and Apk extractor is a great tool to uninstall bloatware and system apps from your mobile to have a clean UI.\n" +
                "We can also extract apks with this app.\n", icon, installed);
        apps.add(app);

        icon = getResources().getDrawable(R.drawable.ic_cbb);
        installed = !installedPackages.add("com.quavoza.cbbackup");

        app = new AppInfo2("CB Backup", "com.quavoza.cbbackup","You can save your entire WhatsApp chat here and delete it from WhatsApp and cloud so it can be safe within your mobile, you can export it whenever you want, delete it, and import it again, install to explore more", icon, installed);
        apps.add(app);

        icon = getResources().getDrawable(R.drawable.ic_cb_files);
        installed = !installedPackages.add("com.cb.cbfiles");
        app = new AppInfo2("CB Files", "com.cb.cbfiles", "CB files is a minimalistic file browser, It contains CB gallery to provide more features", icon, installed);
        apps.add(app);

        return apps;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The set is rebuilt first because the previous buildAppList left all four featured names
        // in it.
        this.installedPackages = this.getNonSystemPackages();
        apps = buildAppList();
        OurAppsAdapter adapter = new OurAppsAdapter(this, apps);
        appList.setAdapter(adapter);
    }



    public final Set<String> getNonSystemPackages() {
        final PackageManager pm = this.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        Set<String> packageSet = new HashSet<>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Only packages without FLAG_SYSTEM are kept, so a featured package present as a
            // system app would show as not installed.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageSet.add(appInfo.packageName);
            }
        }
        return packageSet;
    }

}
