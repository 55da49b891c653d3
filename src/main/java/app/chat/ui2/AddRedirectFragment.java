/*
 * Dialog that takes a calling code and a phone number, checks them, and opens a chat link for the
 * combined number in another app. The last region is kept in the RigionCode preference as a
 * comma-separated name and code. loadSavedRegion turns that value into the country label and the
 * code field. The redirect button and CountryCodeFragment both write that preference and then call
 * loadSavedRegion again, so the label always follows the stored value. Tapping the label opens
 * CountryCodeFragment with this dialog as its parent.
 */
package app.chat.ui2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ErrorContext;
import androidx.fragment.app.DialogFragment;

import app.changelog.ChatPrefs;
import app.changelog.PhoneContacts;
import app.logging.ExceptionLogger;
import com.quavoza.chatbin.R;

@SuppressWarnings("ALL")
public class AddRedirectFragment extends DialogFragment {

    public Button dismissButton;
    public Button redirectButton;
    public EditText codeEditText, numberEditText;
    public TextView countryText;

    /**
     * Set only by the redirect button, to the code field's text, just before the stored region is
     * compared and possibly replaced.
     */
    public String regionCode;
    /**
     * Maps a typed code to the country string that is stored in RigionCode.
     */
    public PhoneContacts codeHelper;
    /**
     * Created in onCreateView and passed to every ExceptionLogger call here, including the one in
     * the static openWhatsAppChat.
     */
    public ErrorContext logger;
    /**
     * Its prefs field is read and its editor field is written and committed; both belong to the
     * wrapper.
     */
    public ChatPrefs prefs;

    /**
     * Splits the stored value only at the first comma: a stored "Chile, +56" puts "+56" in the
     * code field and "Chile(+56)" in the label, then moves focus to the number field. A value with
     * no comma, including the empty default, leaves the fields as they are and shows the "Select
     * region" prompt. The views and prefs must be set before this runs, since CountryCodeFragment
     * calls it as well.
     */
    public void loadSavedRegion() {
        String rigionCode = prefs.prefs.getString("RigionCode", "");
        if (rigionCode != "" && rigionCode.contains(",")) {
            countryText.setText(rigionCode);
            String[] codeNameArry = rigionCode.split(",", 2);
            codeEditText.setText(codeNameArry[1].trim());
            countryText.setText(codeNameArry[0].trim() + "(" + codeNameArry[1].trim() + ")");
            numberEditText.requestFocus();
        } else {
            countryText.setText("Select region");
        }
    }

    @Override
    public View onCreateView(LayoutInflater LyInfr, ViewGroup viewGrp, Bundle savedInstanceState) {
        // Inflated without attaching, because the dialog adds the returned view itself.
        View v = LyInfr.inflate(R.layout.frag_add_redirect, viewGrp, false);
        // prefs and logger are created before the try, so loadSavedRegion and every catch block
        // below can use them.
        prefs = new ChatPrefs(getActivity());
        logger = new ErrorContext(getActivity());

        redirectButton = v.findViewById(R.id.button_redirect);
        dismissButton = v.findViewById(R.id.button_dismiss);

        countryText = v.findViewById(R.id.country);
        codeEditText = v.findViewById(R.id.code);
        numberEditText = v.findViewById(R.id.number);

        codeHelper = new PhoneContacts();
        // If restoring or sizing fails, the error is logged and the listeners below are still
        // attached.
        try {

            loadSavedRegion();

            // A fixed pixel size from dimension resources replaces the window's default size.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.redirect_popup_width);
            int dialogHeight = getResources().getDimensionPixelSize(R.dimen.redirect_popup_height);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        } catch (Exception e) {
            // The message is the class's simple name plus a line number read from the current
            // thread's stack, not from the exception.
            int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
        }

        redirectButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            public void onClick(View view) {
                try {
                    View focusView = null;
                    boolean cancel = false;

                    // Reset errors.
                    codeEditText.setError(null);
                    numberEditText.setError(null);

                    // Store values at the time of the redirect attempt.
                    String codeStr = codeEditText.getText().toString();
                    String numberStr = numberEditText.getText().toString();


                    // Only one field is flagged per tap, because the number is checked only when
                    // the code is non-empty.
                    if (TextUtils.isEmpty(codeStr)) {
                        codeEditText.setError("Please enter code");
                        focusView = codeEditText;
                        cancel = true;
                    }else {
                        if (!isValidMobile(numberStr)) {
                            numberEditText.setError("Please enter a valid phone number");
                            focusView = numberEditText;
                            cancel = true;
                        }
                    }

                    if (cancel) {
                        // There was an error; don't attempt Redirect and focus the first
                        // form field with an error.
                        focusView.requestFocus();
                    } else {

                        // On a valid tap, the stored region is replaced only when the typed code
                        // differs from the stored one. The code is compared both as typed and with
                        // "+" added, so typing "56" or "+56" both match a stored " +56" after
                        // trimming.
                        if (codeEditText.getText() != null) {

                            regionCode = codeEditText.getText().toString();
                            String codeStrPref = prefs.prefs.getString("RigionCode", "");

                            if (codeStrPref != "" && codeStrPref.contains(",")) {

                                String[] codeNameArry = codeStrPref.split(",", 2);
                                if (!codeNameArry[1].trim().equals(regionCode) && !codeNameArry[1].trim().equals("+" + regionCode)) {
                                    String countryStr = codeHelper.findCountry(regionCode);
                                    prefs.editor.putString("RigionCode", countryStr);
                                    // commit writes synchronously, so loadSavedRegion below reads
                                    // the new value.
                                    prefs.editor.commit();
                                    loadSavedRegion();
                                }

                            } else {
                                // With no usable stored value, the typed code's country is always
                                // stored.
                                String countryStr = codeHelper.findCountry(regionCode);
                                prefs.editor.putString("RigionCode", countryStr);
                                prefs.editor.commit();
                                loadSavedRegion();
                            }
                        }

                        // Uses codeStr, captured before the preference update. Code "+56" and
                        // number "912345678" give "+56912345678" even if loadSavedRegion rewrote
                        // the code field.
                        openWhatsAppChat(AddRedirectFragment.this, codeStr + numberStr);
                    }

                } catch (Exception e) {
                    int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
                }
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
                }
            }
        });

        // Clears both field errors, then opens the country picker through the parent fragment
        // manager with this dialog as its parent. The picker calls loadSavedRegion after a choice.
        countryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    codeEditText.setError(null);
                    numberEditText.setError(null);
                    FragmentManager fm = getParentFragmentManager();
                    CountryCodeFragment countryCodeDialog = new CountryCodeFragment(AddRedirectFragment.this);
                    countryCodeDialog.show(fm, "CountryCodeFrag Fragment");
                } catch (Exception e) {
                    int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
                }
            }
        });


        return v;
    }

    /**
     * Builds a view intent for the send link with fullNumber appended unencoded, limited to one
     * fixed package. The intent starts only if that package resolves it; otherwise nothing happens
     * and nothing is logged. The fragment must be attached, because getActivity is called before
     * the try.
     */
    public static void openWhatsAppChat(AddRedirectFragment addRedirectFragment, String fullNumber) {
        PackageManager pm = addRedirectFragment.getActivity().getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_VIEW);
        String ADVANCED_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
        try {
            String url = "https://api.whatsapp.com/send?phone=" + fullNumber;
            waIntent.setPackage(ADVANCED_WHATSAPP_PACKAGE_NAME);
            waIntent.setData(Uri.parse(url));
            if (waIntent.resolveActivity(pm) != null) {
                addRedirectFragment.getActivity().startActivity(waIntent);
            }
        } catch (Exception e) {
            int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(addRedirectFragment.getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), addRedirectFragment.logger);
        }
    }

    /**
     * Accepts a number only if the platform PHONE pattern matches it and its length is 6 to 13
     * characters inclusive, counting any separators the pattern allows. For example, "12345" fails
     * and "912345678" passes.
     */
    private boolean isValidMobile(String phone) {
        boolean check = false;
        if (!Patterns.PHONE.matcher(phone).matches()) {
            check = false;
        } else {
            if (phone.length() < 6 || phone.length() > 13) {
                check = false;
            } else {
                check = true;
            }
        }
        return check;
    }

}
