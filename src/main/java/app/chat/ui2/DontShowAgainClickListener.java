/*
 * Dialog button handler that records a "don't show again" choice. When the box is checked, it sets
 * Notidailog to false and commits it synchronously. It closes the dialog in every case.
 */
package app.chat.ui2;

import android.content.DialogInterface;
import android.widget.CheckBox;

public class DontShowAgainClickListener implements DialogInterface.OnClickListener {
    public final app.chat.ui2.ChatTabFragment fragment;
    public final CheckBox dontShowBox;

    public DontShowAgainClickListener(app.chat.ui2.ChatTabFragment fragment, CheckBox dontShowBox) {
        this.fragment = fragment;
        this.dontShowBox = dontShowBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dontShowBox.isChecked()) {
            fragment.prefs.editor.putBoolean("Notidailog", false);
            fragment.prefs.editor.commit();
        }
        dialog.dismiss();
    }
}
