/*
 * Shows a sender's picture in a dialog and lets the user pick one of the sender's phone numbers to
 * call. onCreateView reads senderName, image and phoneList from the arguments bundle. It decodes
 * the image bytes into the icon view and fills contactList through PopupListAdapter. Tapping a
 * non-empty row passes its text to callNumberOrWait, which starts an ACTION_CALL intent for "tel:"
 * plus that text. Exceptions during setup or dialing are caught and handed to ExceptionLogger, so
 * a failure still returns the inflated view.
 */
package app.chat.ui2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ErrorContext;

import app.chat.ui.PopupListAdapter;
import app.logging.ExceptionLogger;

import com.quavoza.chatbin.R;

import java.util.ArrayList;

public class PopUpFragment extends DialogFragment {
    public static final int DEFAULT_POSITION = 0;
    public String senderName;
    public ArrayList<String> phoneList;
    /**
     * Text of the placeholder row used when no numbers are passed. It is added to the list as
     * data, so whatever this holds is what the row displays.
     */
    public String unavailableText = "Not available";
    /**
     * Created in each onCreateView and also used by callNumberOrWait. Row clicks can only happen
     * after the view exists, so the field is set by then.
     */
    public ErrorContext logger;
    /**
     * Encoded image bytes from the "image" argument. While this stays null, the icon view keeps
     * whatever its layout gives it.
     */
    public byte[] image = null;
    public ListView contactList;
    public TextView instructionText;
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialogView = inflater.inflate(R.layout.dialog_pop_up_frag, container, false);
        ImageView iv = dialogView.findViewById(R.id.largeIconFrag);
        // Set before the try block so that the catch below has a logger to pass to
        // ExceptionLogger.
        logger = new ErrorContext(getContext());
        contactList = dialogView.findViewById(R.id.contactListFrag);
        instructionText = dialogView.findViewById(R.id.textInsFrag);

        try{
            Bundle arguments = getArguments();
            // Without an arguments bundle the three fields keep their previous values; on a fresh
            // instance that means null, so the placeholder branch runs.
            if (arguments != null) {
                senderName = arguments.getString("senderName");
                image = arguments.getByteArray("image");
                phoneList = arguments.getStringArrayList("phoneList");
            }
            if (image != null) {
                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then leaves the icon empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                iv.setImageBitmap(bitmap);
            }
            // An empty list takes the same placeholder branch as a null one, because size() != 0
            // fails.
            if (phoneList != null && phoneList.size() != 0){
                instructionText.setVisibility(View.VISIBLE);
                // senderName is concatenated as it is, so a missing "senderName" argument gives
                // the text "Choose number to call null".
                instructionText.setText("Choose number to call "+senderName);
                PopupListAdapter adapter = new PopupListAdapter(dialogView.getContext(), phoneList);
                contactList.setAdapter(adapter);
                contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Rows that hold null or the empty string are ignored. Any other row text
                        // is dialed unchanged; for example "12345" becomes the URI "tel:12345".
                        if (parent.getItemAtPosition(position) != null && !"".equals(parent.getItemAtPosition(position))) {
                            callNumberOrWait((String) parent.getItemAtPosition(position));
                        }
                    }
                });
            }
            else{
                // A missing or empty list shows a single "Not available" row. No click listener is
                // set, so that row can never be dialed. The row goes into a new list, so the
                // arguments' list stays empty when the view is created again.
                phoneList = new ArrayList<>();
                phoneList.add(unavailableText);
                instructionText.setVisibility(View.GONE);
                PopupListAdapter adapter = new PopupListAdapter(dialogView.getContext(), phoneList);
                contactList.setAdapter(adapter);
            }
            // The window is resized only after the list is filled. If anything above throws, this
            // step is skipped and the dialog keeps its default size.
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            getDialog().getWindow().setLayout(width, height);
        }
        catch(Exception e){
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
        return dialogView;
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, and startActivity throws without
     * the call permission or a handling activity. That exception is logged here rather than passed
     * to the click listener.
     */
    private void callNumberOrWait(String defaultCallNum) {
        try{
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse( "tel:" + defaultCallNum ));
            startActivity(callIntent);
        }
        catch(Exception e){
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(PopUpFragment.this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }
}
