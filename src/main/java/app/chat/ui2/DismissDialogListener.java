/*
 * Dialog button handler that closes its dialog; the GalleryFragment passed to the constructor is
 * neither stored nor used.
 */
package app.chat.ui2;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(GalleryFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
