/*
 * Creates and reuses a single Audience Network NativeAd per loader and requests loads for it.
 * Results go to a NativeAdEventListener, which fills the given layout and may fall back to the
 * MoPub view. All fields are public because that listener reads and updates them directly.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import app.changelog.ChatPrefs;

public class NativeAdLoader {
    public Context context;
    // adLayout is the native ad container
    public NativeAdLayout adLayout;
    // adPrefs is an object of type ChatPrefs.
    public ChatPrefs adPrefs;
    public MoPubView mopubView;
    public NativeAd nativeAd;
    public NativeAdListener listener;
    public NativeAdBase.NativeLoadAdConfig loadConfig;
    /**
     * Set by the listener after it adds its container into adLayout, so the attach happens once
     * per loader.
     */
    public boolean added;

    public void loadAd(RelativeLayout adview) {
        if (nativeAd == null) {
            // Instantiate a NativeAd object.
            nativeAd = new NativeAd(context, context.getString(R.string.new_native));

        }

        // A fresh listener and config are built whenever the ad is not yet loaded, so the latest
        // adview is used. For example, the first call builds with adview A. A later call after a
        // successful load finds all three conditions false, reuses the listener holding A, and
        // ignores the new argument.
        if (listener == null || loadConfig == null || !nativeAd.isAdLoaded()) {
            listener = new NativeAdEventListener(this, adview);

            loadConfig = nativeAd.buildLoadAdConfig().withAdListener(listener).build();
        }
        nativeAd.loadAd(loadConfig);

    }

    public NativeAdLoader(Context context, NativeAdLayout adLayout, MoPubView mopubView) {
        this.context = context;
        this.adLayout = adLayout;
        this.mopubView = mopubView;
        // The listener reads adPrefs.prefs and calls setWorking on this instance.
        adPrefs = new ChatPrefs(context);
    }
}
