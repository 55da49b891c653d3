/*
 * Click handler for the positive button of the skip warning on WelcomeActivity. It clears the
 * first-launch flag in the activity's preferences, then opens the main screen.
 */
package helpers;

import android.content.DialogInterface;

import com.quavoza.chatbin.activity.WelcomeActivity;

/**
 * "Ok" of the skip warning: the first launch counts as done, so later launches stay on the main
 * screen, and the main screen opens.
 */
public class FeatureWarningOkListener implements DialogInterface.OnClickListener {
    public final WelcomeActivity activity;

    public FeatureWarningOkListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.editor.putBoolean("IsFirstTimeLaunch", false);
        activity.preferences.editor.commit();
        // The flag is committed before navigation starts, so the next launch already sees it
        // cleared.
        WelcomeActivity.launchHomeScreen(activity);
    }
}
