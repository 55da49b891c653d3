/*
 * Creates and reuses one Audience Network NativeBannerAd per loader and starts loads whose results
 * go to a NativeBannerAdListener. The constructor's RelativeLayout is the host, and the
 * LinearLayout given to loadAd is the ad view placed inside it. Public fields are shared with the
 * listener, which updates added and uses mopubView and adPrefs.
 */
package app.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import app.changelog.ChatPrefs;

public class NativeBannerAdLoader {
    public Context context;
    public RelativeLayout container;
    // adPrefs is an object of type ChatPrefs.
    public ChatPrefs adPrefs;
    public MoPubView mopubView;
    public NativeBannerAd bannerAd;
    public NativeAdListener adListener;
    public NativeAdBase.NativeLoadAdConfig loadConfig;
    /**
     * Set by the listener once the ad view is added into container, so the attach happens once per
     * loader.
     */
    public boolean added;

    public void loadAd(LinearLayout adview) {
        if (bannerAd == null) {
            // Instantiate a NativeBannerAd object.
            bannerAd = new NativeBannerAd(context, context.getString(R.string.nat_ban_ad_id));

        }

        // A new listener and config are built while the banner is not loaded, so the latest adview
        // is used. Once the banner reports loaded, later calls reuse the earlier listener, and
        // their adview argument has no effect.
        if (adListener == null || loadConfig == null || !bannerAd.isAdLoaded()) {
            adListener = new NativeBannerAdListener(this,adview);

            loadConfig = bannerAd.buildLoadAdConfig().withAdListener(adListener).build();
        }
        bannerAd.loadAd(loadConfig);
    }


    public NativeBannerAdLoader(Context context, RelativeLayout container,MoPubView mopubView) {
        this.context = context;
        this.container=container;
        this.mopubView=mopubView;
        // The listener calls setWorking on this instance after each successful load.
        adPrefs = new ChatPrefs(context);
    }
}
