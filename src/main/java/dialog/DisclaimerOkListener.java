/*
 * Closes the dialog and does nothing else. The activity it is given is kept in a field, but
 * onClick never reads it.
 */
package dialog;

import android.content.DialogInterface;

import com.quavoza.chatbin.activity.MainActivity;

/**
 * "okay" of MainActivity's disclaimer: closes it. MainActivity stores that it was shown.
 */
public class DisclaimerOkListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DisclaimerOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
