// Stand-in for the Audience Network ad SDK (not rebuilt; no network).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adstub.AdFill;

/**
 * Shared by NativeAd and NativeBannerAd. A load reports no fill unless AdFill.fill is set; the
 * texts are the ones a test put in AdFill. Views are not tracked (no clicks, no impressions).
 */
public abstract class NativeAdBase implements Ad {
    private boolean loaded;

    /**
     * Context and placement id are ignored.
     */
    NativeAdBase(Context context, String placementId) {
    }

    public NativeLoadAdConfig.Builder buildLoadAdConfig() {
        return new NativeLoadAdConfig.Builder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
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

    public boolean isAdLoaded() {
        return loaded;
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return AdFill.advertiserName;
    }

    public String getAdSocialContext() {
        return AdFill.socialContext;
    }

    public String getAdCallToAction() {
        return AdFill.callToAction;
    }

    public boolean hasCallToAction() {
        return AdFill.callToAction != null && !AdFill.callToAction.isEmpty();
    }

    /**
     * Null unless a test sets AdFill.sponsoredLabel, whereas the SDK supplies a localized
     * "Sponsored" label.
     */
    public String getSponsoredTranslation() {
        return AdFill.sponsoredLabel;
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }

        public static class Builder {
            private NativeAdListener listener;

            public Builder withAdListener(NativeAdListener listener) {
                this.listener = listener;
                return this;
            }

            public NativeLoadAdConfig build() {
                return new NativeLoadAdConfig(listener);
            }
        }
    }
}
