/*
 * Checks that OurOtherAppActivity lists four apps. The one found in the package manager is marked
 * installed with a disabled button. A click on an uninstalled app's button opens its Play Store
 * page. Only com.quavoza.cbbackup is installed in the shadow package manager, and the list shows
 * it at position 2.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.quavoza.chatbin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OurOtherAppActivityTest {
    @Test
    public void marksInstalledAppAndOpensStorePageOfAnother() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.quavoza.cbbackup";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        OurOtherAppActivity activity = Robolectric.buildActivity(OurOtherAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.appList);
        assertEquals(4, list.getAdapter().getCount());

        Button backup = list.getChildAt(2).findViewById(R.id.installed);
        assertEquals("Installed", backup.getText().toString());
        assertFalse(backup.isEnabled());

        // Row 0 is not installed, so its button reads Install and opens an ACTION_VIEW on the
        // store details URL for that package.
        Button cotrack = list.getChildAt(0).findViewById(R.id.installed);
        assertEquals("Install", cotrack.getText().toString());
        cotrack.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cb.cotrack", store.getDataString());
    }
}
