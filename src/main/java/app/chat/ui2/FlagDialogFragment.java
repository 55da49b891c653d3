/*
 * Small dialog that shows an animated image and an exit icon. It sizes its window from the popup
 * dimension resources and makes the window background transparent. It closes when the exit icon is
 * tapped and shows a long toast when the image is tapped. Each step is wrapped so that a failure
 * is passed to ExceptionLogger with the logger created here rather than thrown.
 */
package app.chat.ui2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.ErrorContext;
import androidx.fragment.app.DialogFragment;

import app.logging.ExceptionLogger;
import com.quavoza.chatbin.R;
import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("ALL")
public class FlagDialogFragment extends DialogFragment {

    public GifImageView flagView;
    public ImageView exitButton;
    public ErrorContext logger;

    @Override
    public View onCreateView(LayoutInflater LyInfr, ViewGroup viewGrp, Bundle savedInstanceState) {

        View v = LyInfr.inflate(R.layout.frag_flag_dialog, viewGrp, false);
        exitButton = v.findViewById(R.id.exit);
        flagView = v.findViewById(R.id.flag_gif);
        // Created before the try so that every catch block below has a logger.
        logger = new ErrorContext(getActivity());

        try {

            // If sizing fails, for example because there is no dialog window, the error is logged
            // and the click listeners are still attached.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int dialogHeight = getResources().getDimensionPixelSize(R.dimen.popup_height);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        } catch (Exception e) {
            int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
        }


        // Closes through getDialog, so this relies on the fragment being shown as a dialog.
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
                }
            }
        });

        // Tapping the image only shows the toast; the dialog stays open.
        flagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Toast.makeText(getActivity(), "💝 Love from India 💝", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
                }
            }
        });

        return v;
    }
}
