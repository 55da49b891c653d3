// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdFill;

/** A load reports no fill unless AdFill.fill is set. */
public class MoPubInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * Activity and ad unit id are ignored.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = AdFill.fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = fill;
            if (fill) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only calls onInterstitialShown; no full-screen ad appears and dismissal or click callbacks
     * never fire, unlike the SDK.
     */
    public boolean show() {
        if (!ready) {
            return false;
        }
        listener.onInterstitialShown(this);
        return true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
