package app.chat.ui2;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ErrorContext;

import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.List;

import app.changelog.ChatDatabase;
import app.chat.model.AppInfo;
import app.chat.ui.AppSelectAdapter;
import app.logging.ExceptionLogger;

/**
 * Lists the installed apps that are not system apps, those monitored (APPS, MONITOR = 1)
 * ticked. Saving stores the ticks in APPS and rebuilds the icon row of the target fragment, the
 * ChatTabFragment that opened this dialog.
 */
public class AppDialogFragment extends DialogFragment {

    private ArrayList<AppInfo> apps;
    private ChatDatabase database;
    private ErrorContext logger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_app_dialog, container, false);
        database = new ChatDatabase(getActivity());
        logger = new ErrorContext(getActivity());
        ListView appList = view.findViewById(R.id.app_list);
        Button saveButton = view.findViewById(R.id.button_save);

        try {
            // com.whatsapp always leads the icon row, and this app is not offered for its own
            // notifications.
            List<String> monitored = database.getMonitoredPackageList();
            PackageManager pm = getActivity().getPackageManager();
            List<PackageInfo> packList = pm.getInstalledPackages(0);
            apps = new ArrayList<AppInfo>();
            for (PackageInfo packInfo : packList) {
                String packageName = packInfo.packageName;
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && !"com.whatsapp".equals(packageName)
                        && !getActivity().getPackageName().equals(packageName)) {
                    apps.add(new AppInfo(pm.getApplicationLabel(packInfo.applicationInfo).toString(), packageName,
                            pm.getApplicationIcon(packInfo.applicationInfo), true, 0, monitored.contains(packageName)));
                }
            }
            appList.setAdapter(new AppSelectAdapter(getActivity(), apps));
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A ticked app is stored with MONITOR 1, an unticked one is removed.
                    SQLiteDatabase db = database.getWritableDatabase();
                    for (AppInfo app : apps) {
                        if (app.selected) {
                            ContentValues values = new ContentValues();
                            values.put("PACKAGE_NAME", app.packageName);
                            values.put("MONITOR", 1);
                            db.insertWithOnConflict("APPS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        } else {
                            db.delete("APPS", "PACKAGE_NAME = ?", new String[]{app.packageName});
                        }
                    }
                    db.close();

                    ChatTabFragment chatTab = (ChatTabFragment) getTargetFragment();
                    chatTab.setupIconRecycler(chatTab.rootView);
                    dismiss();
                } catch (Exception e) {
                    int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(AppDialogFragment.this.getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
                }
            }
        });

        return view;
    }
}
