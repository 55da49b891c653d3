/*
 * Robolectric test of choosing monitored apps. Two user apps and one system app are faked, and one
 * user app is pre-marked in the APPS table. In MainActivity's ChatTabFragment, the last icon cell
 * opens AppDialogFragment. The test checks that the dialog lists only the non-system apps with
 * their saved ticks, then flips both ticks, saves and checks the tab's app list.
 */
package app.chat.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.changelog.ChatDatabase;
import app.chat.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppDialogFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Installs a fake package through the shadow PackageManager; flags lets a test mark it
     * FLAG_SYSTEM.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Taps the centre of a RecyclerView child with a down and an up event, then drains the main
     * looper so the tap's effects are applied.
     */
    private void tap(RecyclerView rv, int position) {
        View cell = rv.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addCellOpensDialogAndSavedTickJoinsTheRow() {
        install("org.telegram.messenger", 0);
        install("com.viber.voip", 0);
        install("com.android.systemthing", ApplicationInfo.FLAG_SYSTEM);
        ContentValues v = new ContentValues();
        v.put("PACKAGE_NAME", "com.viber.voip");
        v.put("MONITOR", 1);
        SQLiteDatabase w = new ChatDatabase(app).getWritableDatabase();
        // MONITOR 1 marks com.viber.voip as monitored, so its dialog row should start ticked.
        w.insert("APPS", null, v);
        w.close();
        app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false)
                .putBoolean("ShouldShowDisclaimer", false).putBoolean("IsOpening", true).putBoolean("Notidailog", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChatTabFragment tab = (ChatTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView rv = tab.rootView.findViewById(R.id.icon_recycler);
        // Three cells before saving; position 2, the last one, opens the dialog.
        assertEquals(3, rv.getAdapter().getItemCount());
        tap(rv, 2);

        AppDialogFragment dialog = (AppDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("App Fragment");
        ListView list = dialog.getView().findViewById(R.id.app_list);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // Each on-screen row's checkbox must match the item's selected state, and each is then
        // clicked to flip it.
        for (int i = 0; i < list.getChildCount(); i++) {
            AppInfo info = (AppInfo) list.getAdapter().getItem(i);
            shown.add(info.packageName + "=" + info.selected);
            CheckBox box = list.getChildAt(i).findViewById(R.id.check_app);
            assertEquals(info.selected, box.isChecked());
            box.performClick();
        }
        shown.sort(null);
        // The system app is missing from the list; sorting makes the list order irrelevant.
        assertEquals(Arrays.asList("com.viber.voip=true", "org.telegram.messenger=false"), shown);
        dialog.getView().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("App Fragment"));
        // After the flips, org.telegram.messenger is ticked and com.viber.voip is not. The dialog
        // is gone, and the tab still has three items, with the newly ticked package at index 1 and
        // an item reporting installed false at index 2.
        assertEquals(3, tab.appItems.size());
        assertEquals("org.telegram.messenger", tab.appItems.get(1).packageName);
        assertFalse(tab.appItems.get(2).installed);
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
