/*
 * Logs each Audience Network interstitial callback under one tag. It changes shared state only on
 * a successful load, when it marks the owning InterstitialAdManager as loaded. That manager must
 * be passed in at construction, because the load callback writes straight to its field.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FbInterstitialListener implements InterstitialAdListener {
    private static final String TAG = "FbInterstitialListener";

    public final InterstitialAdManager manager;

    public FbInterstitialListener(InterstitialAdManager manager) {
        this.manager=manager;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
        // Only this callback writes loaded. Error, display and dismissal leave it as they found
        // it, so after one successful load it stays true.
        manager.loaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(TAG, "Interstitial ad impression logged!");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failed load only logs the SDK's message; the manager's loaded flag keeps its previous
        // value.
        Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial displayed callback
        Log.e(TAG, "Interstitial ad displayed.");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial dismissed callback
        Log.e(TAG, "Interstitial ad dismissed.");
    }
}
