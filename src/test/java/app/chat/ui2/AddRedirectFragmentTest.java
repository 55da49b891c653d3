/*
 * Robolectric tests for the redirect flow in MainActivity. AddRedirectFragment validates a code
 * and a number, then opens a chat in the com.whatsapp app and saves the region.
 * CountryCodeFragment filters countries and writes its pick back, also after the activity is
 * recreated. open() seeds the chatBinPref flags, starts MainActivity, taps redirect_fab and
 * returns the fragment found by its tag.
 */
package app.chat.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddRedirectFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private AddRedirectFragment open() {
        app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putBoolean("IsFirstTimeLaunch", false)
                .putBoolean("ShouldShowDisclaimer", false).putBoolean("IsOpening", true).putBoolean("Notidailog", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.redirect_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Intents started during setup are cleared, so later getNextStartedActivity calls only see
        // the redirect.
        shadowOf(activity).clearNextStartedActivities();
        return (AddRedirectFragment) activity.getSupportFragmentManager().findFragmentByTag("AddRedirect Fragment");
    }

    private void redirect(AddRedirectFragment f, String code, String number) {
        f.codeEditText.setText(code);
        f.numberEditText.setText(number);
        f.redirectButton.performClick();
    }

    @Test
    public void checksEntryThenOpensWhatsAppChatAndKeepsRegion() {
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registering an activity in com.whatsapp with a VIEW filter for https makes the chat
        // intent resolvable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wa);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wa, filter);
        AddRedirectFragment f = open();
        assertEquals("Select region", f.countryText.getText().toString());

        // The code is checked first: an empty code puts an error on the code field and leaves the
        // number field without one.
        redirect(f, "", "9876543210");
        assertEquals("Please enter code", f.codeEditText.getError().toString());
        assertNull(f.numberEditText.getError());
        // With a code present, a five-digit number is rejected and no activity starts.
        redirect(f, "91", "12345");
        assertNull(f.codeEditText.getError());
        assertEquals("Please enter a valid phone number", f.numberEditText.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        redirect(f, "91", "9876543210");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat intent targets com.whatsapp and joins code and number without '+': code 91 and
        // number 9876543210 give phone=919876543210.
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", chat.getDataString());
        // The region is saved under RigionCode as "Name,+code", the same form findCountry returns,
        // and shown as "Name(+code)".
        assertEquals("India,+91", app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).getString("RigionCode", ""));
        assertEquals("India(+91)", f.countryText.getText().toString());
        // Reopening the redirect fragment prefills the code field with +91 from the saved region.
        assertEquals("+91", open().codeEditText.getText().toString());
    }

    @Test
    public void countryCodeFragmentPicksACode() throws Exception {
        AddRedirectFragment f = open();
        f.countryText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CountryCodeFragment pick = (CountryCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("CountryCodeFrag Fragment");
        // Filtering finishes asynchronously, so the loop polls up to 200 times, 10 ms apart, until
        // one row is left.
        pick.searchBox.setText("kenya");
        ListView list = pick.countryListView;
        for (int i = 0; i < 200 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the single row saves the pick, fills the code and country texts on the redirect
        // fragment and removes the picker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kenya,+254", app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).getString("RigionCode", ""));
        assertEquals("+254", f.codeEditText.getText().toString());
        assertEquals("Kenya(+254)", f.countryText.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CountryCodeFrag Fragment"));
    }

    @Test
    public void countryPickedAfterRecreationReachesRedirect() {
        open().countryText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds both fragments; the picker's first row, +93, must still reach the new
        // AddRedirectFragment found by tag.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((CountryCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("CountryCodeFrag Fragment")).countryListView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AddRedirectFragment f = (AddRedirectFragment) activity.getSupportFragmentManager().findFragmentByTag("AddRedirect Fragment");
        assertEquals("Afghanistan(+93)", f.countryText.getText().toString());
    }
}
