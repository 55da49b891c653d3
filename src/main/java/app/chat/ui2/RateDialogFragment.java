/*
 * Shows a dialog that asks the user to rate the app. onCreateView titles the dialog with the
 * "senderName" argument, sizes the window, clears its background and animates the rating bar up to
 * five stars. The rate button opens a store page through ACTION_VIEW and then dismisses the
 * dialog; the dismiss button only dismisses. Setup and click failures are caught and logged
 * through ExceptionLogger with logger. The buttons are wired outside the setup try block, so they
 * work even when setup throws.
 */
package app.chat.ui2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ErrorContext;

import app.logging.LogHelper;
import app.logging.ExceptionLogger;

import com.quavoza.chatbin.R;

public class RateDialogFragment extends DialogFragment {
    public String senderName;
    public ErrorContext logger;
    public Button rateButton, dismissButton;
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.frag_rate_dialog, container, false);
        // The logger and both buttons are set before the try block, so the listeners below can be
        // attached even if setup inside it fails.
        logger = new ErrorContext(getContext());
        rateButton = dialogView.findViewById(R.id.button_rate);
        dismissButton = dialogView.findViewById(R.id.button_dismiss);

        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                senderName = arguments.getString("senderName");
            }
            // With no arguments, senderName keeps its previous value; on a fresh instance that is
            // null, so the dialog gets a null title.
            getDialog().setTitle(senderName);
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            getDialog().getWindow().setLayout(width, height);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
            // ObjectAnimator drives the "rating" property through setRating. From 0, the bar fills
            // to 5 over 1000 ms; if the bar already shows 5, nothing visibly changes.
            ObjectAnimator animation = ObjectAnimator.ofFloat(ratingBar, "rating"
                    , ratingBar.getRating(), 5f);
            animation.setDuration(1000);
            animation.start();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.quavoza.chatbin"));
                    startActivity(storeIntent);

                    // Dismissal comes after startActivity. If the store page cannot be opened, the
                    // exception skips this step and the dialog stays open.
                    getDialog().dismiss();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder builder = new StringBuilder();
                    // Inside this anonymous listener, getClass() is the listener's own class, not
                    // RateDialogFragment, and that is the name written to the log.
                    LogHelper.appendLocation(getClass(), builder, ":: Line no.", lineNumber, "::");
                    ExceptionLogger.logException(e, builder, logger);
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder builder = new StringBuilder();
                    LogHelper.appendLocation(getClass(), builder, ":: Line no.", lineNumber, "::");
                    ExceptionLogger.logException(e, builder, logger);
                }
            }
        });
        return dialogView;
    }
}
