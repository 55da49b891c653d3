/*
 * Lists countries from PhoneContacts through a CountryAdapter and narrows the list through the
 * adapter's filter on every change to the search box. A pick goes through ChatPrefs.setRegionCode
 * before loadSavedRegion runs on the parent. The parent shows it only if the stored string
 * contains a comma; otherwise it shows its region prompt. The dialog is sized from the media popup
 * dimensions and drawn on a transparent window.
 */
package app.chat.ui2;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ErrorContext;
import androidx.fragment.app.DialogFragment;

import app.changelog.ChatPrefs;
import app.changelog.PhoneContacts;
import app.chat.ui.CountryAdapter;
import app.logging.ExceptionLogger;
import com.quavoza.chatbin.R;

import java.util.ArrayList;

/**
 * Searchable country list. Picking an entry stores it as the region and asks parentFragment to
 * reload. The one-argument constructor also makes it the target fragment, from which a recreated
 * dialog takes it back.
 */
@SuppressWarnings("ALL")
public class CountryCodeFragment extends DialogFragment {

    /**
     * Set by the one-argument constructor and set again from the target fragment in onCreateView.
     */
    public AddRedirectFragment parentFragment;
    public ListView countryListView;
    public ArrayList<String> countries; //We will be loading the list of countries to this array
    public PhoneContacts codeHelper;
    public EditText searchBox;
    public CountryAdapter adapter;
    public ChatPrefs prefs;

    public ErrorContext logger;

    @SuppressLint("ValidFragment")
    public CountryCodeFragment(AddRedirectFragment parentFragment) {
        this.parentFragment = parentFragment;
        setTargetFragment(parentFragment, 0);
    }

    /**
     * The framework uses this constructor when it recreates the fragment; parentFragment then
     * comes only from getTargetFragment.
     */
    public CountryCodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater LyInfr, ViewGroup viewGrp, Bundle savedInstanceState) {
        View v = LyInfr.inflate(R.layout.frag_countrycode_dialog, viewGrp, false);

        try {

            // Overwrites the constructor's value, so the parent is whatever target fragment is set
            // at view creation. A failed cast or any other setup error is logged by the catch
            // below.
            parentFragment = (AddRedirectFragment) getTargetFragment();
            codeHelper = new PhoneContacts();
            prefs = new ChatPrefs(getActivity());
            logger = new ErrorContext(getActivity());

            countryListView = v.findViewById(R.id.countryCodeListView);
            // The adapter is built on the full country list, which the search box then narrows.
            countries = codeHelper.getCountryList();

            //populate list adapter with the country list
            adapter = new CountryAdapter(getActivity(), countries);
            countryListView.setAdapter(adapter);

            searchBox = v.findViewById(R.id.searchView_cc);

            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // The preference is written before the parent reloads, since loadSavedRegion
                    // reads it back. The dialog closes only after both steps.
                    prefs.setRegionCode((String) parent.getItemAtPosition(position));
                    parentFragment.loadSavedRegion();
                    getDialog().dismiss();
                }
            });

            getDialog().setTitle("App");

            // The transparent background set below leaves only the layout's own drawing visible
            // around the fixed-size content.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.media_popup_width);
            int dialogHeight = getResources().getDimensionPixelSize(R.dimen.media_popup_height);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        } catch (Exception e) {
            int error_Line_No = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(error_Line_No).append("::"), logger);
        }


        // Attached after the try, so searchBox and adapter must have been set inside it. Only
        // onTextChanged acts, passing the whole current text to the adapter's filter each time.
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = s.toString();
                adapter.filter.filter(text);
            }
        });


        return v;
    }
}
