/*
 * Fills a LinearLayout with a loaded Audience Network native banner (icon, title, social context,
 * sponsored label and call to action) and adds it into the loader's RelativeLayout host. On any
 * error it loads a MoPub banner into the loader's MoPubView. Unlike NativeAdEventListener, the
 * error path checks no preference and changes no view visibility.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAdListener implements NativeAdListener {
    private static final String TAG = "NativeBannerAdListener";

    /**
     * The ad's own view, filled by id and attached into loader.container. It must hold every *_b
     * id used below, or a lookup returns null and the next call on it throws.
     */
    public final LinearLayout container;
    public final NativeBannerAdLoader loader;

    public NativeBannerAdListener(NativeBannerAdLoader loader,LinearLayout container) {
        this.container=container;
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The host is shown and the preference written before the identity check, so an unrelated
        // ad's callback also reveals the host.
        loader.container.setVisibility(View.VISIBLE);
        Log.d(TAG, "Native ad is loaded and ready to be displayed!");
        loader.adPrefs.setWorking(true);
        // Only handle the ad this loader is currently holding
        if (loader.bannerAd == null || loader.bannerAd != ad) {
            return;
        }
        // The added flag on the loader keeps this view from being attached twice. Re-adding a
        // parented view would throw IllegalStateException.
        if(!loader.added){
            loader.added=true;
            loader.container.addView(container);}
        // Unregister last ad
        loader.bannerAd.unregisterView();

        NativeBannerAd nativeAd=loader.bannerAd;
        MediaView nativeAdIcon = container.findViewById(R.id.native_icon_view_b);
        TextView nativeAdSocialContext = container.findViewById(R.id.native_ad_social_context_b);
        TextView sponsoredLabel = container.findViewById(R.id.native_ad_sponsored_label_b);
        Button nativeAdCallToAction = container.findViewById(R.id.native_ad_call_to_action_b);
        TextView nativeAdTitle = container.findViewById(R.id.native_ad_title_b);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action is listed as clickable; the icon is passed separately as the
        // ad's icon view.
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                container, nativeAdIcon,clickableViews);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
        // The loader's Context must implement MoPubView.BannerAdListener, or this cast throws. The
        // fallback runs on every error, whatever the stored preference says.
        loader.mopubView.setBannerAdListener((MoPubView.BannerAdListener)loader.context);
        loader.mopubView.setAdUnitId(loader.context.getString(R.string.bin_pub_ban));
        loader.mopubView.loadAd();
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "Native ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d(TAG, "Native ad impression logged!");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.e(TAG, "Native ad finished downloading all assets.");
    }
}
