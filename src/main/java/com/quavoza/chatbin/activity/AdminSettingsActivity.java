package com.quavoza.chatbin.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ErrorContext;

import app.ads.FbInterstitialListener;
import app.ads.InterstitialAdManager;
import app.ads.MoPubInterstitialEvents;
import app.ads.MoPubInterstitialListener;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.chat.ui2.SettingsFragment;
import app.logging.ExceptionLogger;

import com.facebook.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.quavoza.chatbin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Settings screen that hosts SettingsFragment and also takes the MoPub interstitial callbacks,
 * which it passes on to MoPubInterstitialEvents.
 */
public class AdminSettingsActivity extends AppCompatActivity implements MoPubInterstitialListener {

    /**
     * for logging
     */
    public ErrorContext reporter;
    public ChatPrefs preferences;
    public ChatDatabase database;
    public InterstitialAdManager interstitialManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_settings);
        // in absence of this line errors can't be logged
        database = new ChatDatabase(this);
        preferences = new ChatPrefs(this);
        // reporter has to exist before the try block, because the outer catch passes it to
        // ExceptionLogger.
        reporter = new ErrorContext(this);
        try {
            /** intial setup code for enabling new notification */
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String flag = bundle.getString("from");
                if (flag != null) {
                    // Opened from the notification ("from" = "noti"): this turns off the
                    // new-message preference, resets "NextNotification" to "0" and removes the
                    // notification.
                    if ("noti".equals(flag)) {
                        try {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putBoolean(this.getString(R.string.notifications_key_new_message), false);
                            editor.commit();

                            preferences.editor.putString("NextNotification", "0");
                            preferences.editor.commit();

                            Toast.makeText(this, "Notifications can be enabled again", Toast.LENGTH_SHORT).show();

                            //cancel notification once its clicked from new on at a time notification center
                            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // 420 has to match the id the notification was posted with. Cancelling
                            // an id that is not showing does nothing.
                            nMgr.cancel(420);
                        } catch (Exception e) {
                            Calendar calander = Calendar.getInstance();
                            System.out.println("Current time => "
                                    + calander.getTime());
                            SimpleDateFormat simpleFormat = new SimpleDateFormat(
                                    "dd/MM/yyyy HH:mm:ss");
                            database.insertException(e.toString(), simpleFormat.format(calander.getTime()));
                        }
                    }
                }
            }
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
            // With readAgain false, defaults from pref_main are written only once, so values the
            // user already set are kept.
            PreferenceManager.setDefaultValues(AdminSettingsActivity.this, R.xml.pref_main, false);
            // onResume reads interstitialManager, so it has to be assigned before the first
            // resume.
            loadInterstitial();
        } catch (Exception e) {
            /** error logging code**/
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // FromSupport is a one-shot flag. It is cleared at once, so the thank-you toast and ad
        // show only once each time the flag is set.
        if (preferences.prefs.getBoolean("FromSupport", false)) {
            Toast.makeText(AdminSettingsActivity.this, "Thank you for supporting us", Toast.LENGTH_LONG).show();
            preferences.editor.putBoolean("FromSupport", false);
            preferences.editor.commit();
            // show the Facebook ad if it is loaded, otherwise the MoPub one when ready
            if (interstitialManager.loaded) {
                interstitialManager.fbInterstitial.show();
                // The Facebook ad is marked used after it is shown, so a later resume tries MoPub
                // instead of showing it again.
                interstitialManager.loaded = false;
            } else if (interstitialManager.mopubInterstitial.isReady()) {
                interstitialManager.mopubInterstitial.show();
            }
        }
    }

    /**
     * Loads an interstitial ad.
     */
    public final void loadInterstitial() {
        // A new manager is built on every call, which replaces the ads from any earlier load.
        interstitialManager = new InterstitialAdManager(this);
        InterstitialAd fbAd = new InterstitialAd(this, getString(R.string.new_cb_int));
        interstitialManager.fbInterstitial = fbAd;
        FbInterstitialListener fbListener = new FbInterstitialListener(interstitialManager);
        fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(fbListener).build());
        Context context = interstitialManager.context;
        interstitialManager.mopubInterstitial = new MoPubInterstitial((Activity) context, context.getString(R.string.bin_pub_ins));
        // Both casts work only while the manager's context is an Activity that implements the
        // MoPub listener. This activity is passed in for that.
        interstitialManager.mopubInterstitial.setInterstitialAdListener((MoPubInterstitial.InterstitialAdListener) interstitialManager.context);
        interstitialManager.mopubInterstitial.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        MoPubInterstitialEvents.onInterstitialLoaded(this, interstitial);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        MoPubInterstitialEvents.onInterstitialFailed(this, interstitial, errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        MoPubInterstitialEvents.onInterstitialShown(this, interstitial);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        MoPubInterstitialEvents.onInterstitialClicked(this, interstitial);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        MoPubInterstitialEvents.onInterstitialDismissed(this, interstitial);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
