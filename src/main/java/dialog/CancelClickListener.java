/*
 * Writes "chat" under "CurrentItem" through MainActivity's shared preference editor and then
 * closes the dialog. The activity is kept only to reach that editor.
 */
package dialog;

import android.content.DialogInterface;

import com.quavoza.chatbin.activity.MainActivity;

/**
 * "cancel" of MainActivity's storage dialog: the stored tab goes back to the chat item and the
 * dialog closes.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously, so the value is stored before the dialog closes.
        activity.preferences.editor.putString("CurrentItem", "chat");
        activity.preferences.editor.commit();

        dialog.dismiss();
    }
}
