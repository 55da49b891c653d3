/*
 * Gives MoPub's interstitial callback interface an app-level name, adding no members.
 */
package app.ads;

import com.mopub.mobileads.MoPubInterstitial;

public interface MoPubInterstitialListener extends MoPubInterstitial.InterstitialAdListener {}
