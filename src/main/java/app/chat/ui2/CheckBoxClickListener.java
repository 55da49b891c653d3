package app.chat.ui2;

import android.view.View;
import android.widget.CheckBox;

import com.quavoza.chatbin.activity.MainActivity;

/**
 * The snackbar opt-out is saved only when the box is checked. dismiss() is called on the shared
 * snackbar regardless of the box.
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    public final GalleryFragment fragment;
    public final CheckBox checkBox;

    public CheckBoxClickListener(GalleryFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        if (checkBox.isChecked()) {
            fragment.prefs.editor.putBoolean("ShowCbtrackSnackBarNew", false);
            fragment.prefs.editor.commit();
        }

        MainActivity.activeSnackbar.dismiss();
    }
}
