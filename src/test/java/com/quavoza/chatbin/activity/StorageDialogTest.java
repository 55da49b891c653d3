/*
 * Checks the storage permission flow MainActivity runs when the status tab is tapped. A rationale
 * dialog comes first. OK either requests WRITE_EXTERNAL_STORAGE or, when a rationale should be
 * shown, opens the app's settings page instead. Cancel returns to the chat tab. The gallery tab
 * appears only after a granted result, and the chosen tab is kept as CurrentItem in the activity's
 * preferences.
 */
package com.quavoza.chatbin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavoza.chatbin.R;

import app.chat.ui2.ChatTabFragment;
import app.chat.ui2.GalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class StorageDialogTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Clears the first-launch flag so setup shows the tabs instead of handing over to the welcome
     * screen. It then taps the status tab, checks the rationale dialog, presses the given button
     * and runs the posted work.
     */
    private MainActivity statusTabClicked(int button) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.statusTab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Provide permissions for accessing media and statuses",
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles first so a pending fragment transaction is committed before the shown tab is read.
     */
    private static Object shownTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void okRequestsStorageAndGrantOpensStatusTab() {
        MainActivity main = statusTabClicked(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // While the request is still pending, the chat tab stays shown.
        assertTrue(shownTab(main) instanceof ChatTabFragment);

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No permission for Storage", ShadowToast.getTextOfLatestToast());
        assertTrue(shownTab(main) instanceof ChatTabFragment);
        // Clearing the started activities makes sure the settings intent read next comes from this
        // second OK press. After the denial, that press opens the app settings page instead of
        // asking again.
        shadowOf(main).clearNextStartedActivities();
        main.statusTab.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A granted result for the same request switches to the gallery and records status as the
        // current item.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shownTab(main) instanceof GalleryFragment);
        assertEquals("status", main.preferences.prefs.getString("CurrentItem", ""));
    }

    @Test
    public void okAfterDenialOpensAppSettings() {
        // With the shadow reporting that a rationale should be shown, OK opens the details
        // settings for this package and makes no permission request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity main = statusTabClicked(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void cancelGoesBackToChatTab() {
        // Cancel stores chat as the current item, asks for nothing and dismisses the dialog.
        MainActivity main = statusTabClicked(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("chat", main.preferences.prefs.getString("CurrentItem", ""));
        assertTrue(shownTab(main) instanceof ChatTabFragment);
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
