/*
 * Robolectric tests for the ad code: banner and native fallback to MoPub views, an interstitial
 * after returning from SupportActivity, one-time SDK start-up and consent-dialog display. AdFill
 * is a static switch that decides whether the next load fills, and with which texts. Static state
 * outlives a single test, so setUp resets the SDK flags and tearDown clears AdFill.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.mopub.common.privacy.PersonalInfoManager;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.AdminSettingsActivity;
import com.quavoza.chatbin.activity.ChatScreen;
import com.quavoza.chatbin.activity.MainActivity;
import com.quavoza.chatbin.activity.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import adstub.AdFill;
import app.changelog.ChatPrefs;
import app.chat.ui.ChatListAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() {
        // Both the app's own flag and the SDK's private static flag are cleared, so the once-only
        // start-up check begins from scratch.
        AudienceNetworkState.initialized = false;
        ReflectionHelpers.setStaticField(AudienceNetworkAds.class, "initialized", false);
        MoPubInitializer.instance = null;
        MoPubInitializer.sdkReady.setValue(null);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        AdFill.fill = false;
        AdFill.advertiserName = AdFill.bodyText = AdFill.callToAction = null;
    }

    private static void idle() {
        // Runs every queued main-looper task, so ad callbacks posted by loads have fired before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long logs(String tag, String msg) {
        // Counts log lines of one tag whose message equals msg exactly.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void chatScreenBannerFallsBackToMoPub() {
        Intent intent = new Intent().putExtra("senderName", "Ann");
        ChatScreen chat = Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
        // With no fill, the banner falls back to the MoPub view, which must have the chat screen
        // as listener and the bin_pub_ban unit id.
        idle();
        assertSame(chat, ReflectionHelpers.getField(chat.bannerView, "listener"));
        assertEquals(chat.getString(R.string.bin_pub_ban),
                ReflectionHelpers.getField(chat.bannerView, "adUnitId"));
    }

    @Test
    public void nativeAdFillsLayoutAndStaysOnLaterFailure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        ChatListAdapter adapter = new ChatListAdapter(main, new ArrayList<>(), null);
        // Position 3 yields an ad row even with an empty chat list; the adapter's NativeAdLoader
        // and the row's holder are taken from that row.
        View row = adapter.getView(3, null, new FrameLayout(main));
        NativeAdLoader loader = adapter.adLoader;
        ChatListAdapter.ChatViewHolder holder = (ChatListAdapter.ChatViewHolder) row.getTag();
        idle();
        assertSame(main, ReflectionHelpers.getField(loader.mopubView, "listener"));
        assertEquals(View.VISIBLE, loader.mopubView.getVisibility());
        assertEquals(View.GONE, loader.adLayout.getVisibility());

        AdFill.fill = true;
        AdFill.advertiserName = "Acme";
        AdFill.bodyText = "Best app";
        AdFill.callToAction = "Install";
        loader.loadAd(holder.nativeAdView);
        idle();
        // A filled native load marks ChatPrefs as working.
        assertTrue(new ChatPrefs(main).isWorking());
        // Two passes: the first checks the filled ad, and then a failing load runs. The second
        // pass checks that the filled ad stays shown rather than falling back to the MoPub view.
        for (int step = 0; step < 2; step++) {
            assertEquals("Acme", ((TextView) row.findViewById(R.id.native_ad_title)).getText());
            assertEquals("Best app", ((TextView) row.findViewById(R.id.native_ad_body)).getText());
            TextView action = row.findViewById(R.id.native_ad_call_to_action);
            assertEquals("Install", action.getText());
            assertEquals(View.VISIBLE, action.getVisibility());
            assertEquals(View.VISIBLE, loader.adLayout.getVisibility());
            assertEquals(View.GONE, loader.mopubView.getVisibility());
            AdFill.fill = false;
            loader.loadAd(holder.nativeAdView);
            idle();
        }
    }

    @Test
    public void settingsThanksAndShowsInterstitialOnceAfterSupport() {
        AdFill.fill = true;
        ActivityController<AdminSettingsActivity> settings =
                Robolectric.buildActivity(AdminSettingsActivity.class).setup();
        idle();
        assertTrue(settings.get().interstitialManager.loaded);
        settings.pause();
        // Pausing settings and running SupportActivity through its whole lifecycle mimics a visit
        // to the support screen.
        Robolectric.buildActivity(SupportActivity.class).setup().pause().stop().destroy();
        settings.resume();
        assertEquals("Thank you for supporting us", ShadowToast.getTextOfLatestToast());
        // The first resume thanks the user and shows the interstitial once, which uses it up, so
        // loaded turns false.
        assertEquals(1, logs("FbInterstitialListener", "Interstitial ad displayed."));
        assertFalse(settings.get().interstitialManager.loaded);
        ShadowToast.reset();
        // A second pause and resume must neither toast again nor display another interstitial.
        settings.pause().resume();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, logs("FbInterstitialListener", "Interstitial ad displayed."));
    }

    @Test
    public void mainActivityStartsBothSdksOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MoPubInitializer first = MoPubInitializer.instance;
        assertNotNull(first);
        assertTrue(AudienceNetworkState.initialized);
        assertEquals(Boolean.TRUE, MoPubInitializer.sdkReady.getValue());
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertSame(first, MoPubInitializer.instance);
        // Two MainActivity starts leave one FBAudienceNetwork log line and the same
        // MoPubInitializer, so each SDK started only once.
        assertEquals(1, ShadowLog.getLogsForTag("FBAudienceNetwork").size());
    }

    @Test
    public void consentListenerShowsDialogWhenLoaded() {
        int[] shown = {0};
        // The fake PersonalInfoManager counts showConsentDialog calls in a one-element array,
        // because the anonymous class cannot assign a captured local.
        ConsentListener listener = new ConsentListener(null, new PersonalInfoManager() {
            @Override
            public boolean showConsentDialog() {
                return ++shown[0] > 0;
            }
        });
        // A failed dialog load shows nothing; only onConsentDialogLoaded triggers a show.
        listener.onConsentDialogLoadFailed(null);
        assertEquals(0, shown[0]);
        listener.onConsentDialogLoaded();
        assertEquals(1, shown[0]);
    }
}
