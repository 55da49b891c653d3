/*
 * The action is fixed by the stage string given at construction. Any stage other than "NG" or "DG"
 * falls through and does nothing, the same as "GG".
 */
package dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.quavoza.chatbin.activity.MainActivity;

/**
 * "Ok" of MainActivity's storage dialog. Stage "NG" requests the permission, "DG" (asked or denied
 * before) opens the app's settings, "GG" (held) does nothing.
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String stage;

    public PermissionDialogListener(MainActivity activity, String stage) {
        this.activity = activity;
        this.stage = stage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ("NG".equals(stage)) {
            // Stored with commit, which writes synchronously, before the request is made, so the
            // asked state is saved while the system permission dialog is showing.
            activity.preferences.editor.putBoolean("StorageAsked", true);
            activity.preferences.editor.commit();
            // MainActivity.onRequestPermissionsResult opens the status tab for 421 once granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 421);
        } else if ("DG".equals(stage)) {
            // The package URI opens this app's own details screen, where the user can grant
            // storage access by hand.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    }
}
