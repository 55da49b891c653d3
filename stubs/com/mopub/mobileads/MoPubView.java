// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import adstub.AdFill;

/** A load reports no fill unless AdFill.fill is set; nothing is drawn either way. */
public class MoPubView extends FrameLayout {
    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        // The id is stored but never read, so every id loads alike, unlike MoPub, which requests
        // ads for that unit.
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        final BannerAdListener bannerListener = listener;
        final boolean fill = AdFill.fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                bannerListener.onBannerLoaded(this);
            } else {
                bannerListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
