/*
 * Bundles a Context, one Facebook and one MoPub interstitial slot, and a loaded flag that
 * FbInterstitialListener sets when the Facebook interstitial loads.
 */
package app.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAdManager {
    public Context context;
    public InterstitialAd fbInterstitial;
    public MoPubInterstitial mopubInterstitial;


    public boolean loaded = false;

    public InterstitialAdManager(Context context) {
        this.context = context;

    }



}
