/*
 * Static entry points for five MoPub interstitial events: loaded, failed, shown, clicked and
 * dismissed. Each receives the app's MoPubInterstitialListener and the MoPubInterstitial it
 * concerns, so a caller can route an SDK callback through one shared place.
 */
package app.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class MoPubInterstitialEvents {
    public static void onInterstitialLoaded(MoPubInterstitialListener listener,
            MoPubInterstitial interstitial) {
    }

    /**
     * Only the failure hook also receives the MoPubErrorCode reported for the interstitial.
     */
    public static void onInterstitialFailed(MoPubInterstitialListener listener,
            MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
    }

    public static void onInterstitialShown(MoPubInterstitialListener listener,
            MoPubInterstitial interstitial) {
    }

    public static void onInterstitialClicked(MoPubInterstitialListener listener,
            MoPubInterstitial interstitial) {
    }

    public static void onInterstitialDismissed(MoPubInterstitialListener listener,
            MoPubInterstitial interstitial) {
    }
}
