/*
 * Negative-button handler for the skip warning: it only dismisses the dialog and leaves
 * preferences and navigation untouched.
 */
package helpers;

import android.content.DialogInterface;

import com.quavoza.chatbin.activity.WelcomeActivity;

/**
 * "cancel" of the skip warning: closes it and stays on the welcome screen.
 */
public class SkipCancelListener implements DialogInterface.OnClickListener {
    public final WelcomeActivity activity;

    public SkipCancelListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
