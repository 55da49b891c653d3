// Stand-in for the Audience Network ad SDK (not rebuilt; no network).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adstub.AdFill;

/** A load reports no fill unless AdFill.fill is set. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Both arguments are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        final boolean fill = AdFill.fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (fill) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Only calls onInterstitialDisplayed; the SDK opens a full-screen ad, here nothing is shown or
     * dismissed.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        listener.onInterstitialDisplayed(this);
        return true;
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
