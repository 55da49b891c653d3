/*
 * Dialog button handler that only dismisses its own dialog; the fragment argument is not kept.
 */
package app.chat.ui2;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(ChatTabFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
