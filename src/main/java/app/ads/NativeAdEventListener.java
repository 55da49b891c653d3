/*
 * Renders a loaded Audience Network native ad into a caller-supplied RelativeLayout and switches
 * the loader's views between the native layout and its MoPub banner. NativeAdLoader creates this
 * listener with the container, and the two share the loader's nativeAd, adLayout, mopubView,
 * adPrefs and added flag, which this class both reads and writes. A successful load calls
 * adPrefs.setWorking(true). An error reads the IsWorking preference to decide whether to fall
 * back.
 */
package app.ads;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the full native ad layout with title, body, media and icon, then registers it for clicks.
 * On error it falls back to a MoPub banner unless the stored IsWorking preference is true.
 */
public class NativeAdEventListener implements NativeAdListener {
    private static final String TAG = "NativeAdEventListener";

    /**
     * Inflated ad view that is attached into adLayout and searched by id. It must contain every
     * native_ad_* id used below, or findViewById returns null and the following setText call
     * throws.
     */
    public final RelativeLayout container;
    public final NativeAdLoader adloader;

    public NativeAdEventListener(NativeAdLoader adloader, RelativeLayout container) {
        this.container = container;
        this.adloader = adloader;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Views are swapped and the preference is written before the identity check. A callback
        // for some other ad therefore still shows the native layout and hides the banner, even
        // though it fills nothing.
        adloader.adLayout.setVisibility(View.VISIBLE);
        adloader.mopubView.setVisibility(View.GONE);
        Log.d(TAG, "Native ad is loaded and ready to be displayed!");
        adloader.adPrefs.setWorking(true);
        // Only handle the ad this loader is currently holding
        if (adloader.nativeAd == null || adloader.nativeAd != ad) {
            return;
        }
        // The added flag lives on the loader, so repeated loads attach the container only once. A
        // second addView of a view that already has a parent would throw IllegalStateException.
        if (!adloader.added) {
            adloader.added = true;
            adloader.adLayout.addView(container);
        }

        // Unregister last ad
        adloader.nativeAd.unregisterView();

        NativeAd nativeAd = adloader.nativeAd;
        TextView nativeAdSocialContext = container.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = container.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = container.findViewById(R.id.native_ad_call_to_action);
        TextView nativeAdTitle = container.findViewById(R.id.native_ad_title);
        MediaView nativeAdIcon = container.findViewById(R.id.native_ad_icon);
        MediaView nativeAdMedia = container.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = container.findViewById(R.id.native_ad_body);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Specify the clickable areas.
        // For FB audience native ad.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action are clickable views. Media and icon go to the SDK as
        // the ad's media and icon views, not in this list.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                container, nativeAdMedia, nativeAdIcon, clickableViews);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int pressType = motionEvent.getAction();
                if (pressType == MotionEvent.ACTION_DOWN) {
                    int id = view.getId();
                }
                return false; // allow click to be processed
            }
        };
        adloader.nativeAd.setOnTouchListener(onTouchListener);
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

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
        // The fallback runs only when IsWorking is false or absent. Once it is true, a failed load
        // leaves both views as they were.
        if (!adloader.adPrefs.prefs.getBoolean("IsWorking", false)) {
            adloader.adLayout.setVisibility(View.GONE);
            adloader.mopubView.setVisibility(View.VISIBLE);
            // The cast requires the loader's Context to implement MoPubView.BannerAdListener;
            // otherwise a ClassCastException is thrown here.
            adloader.mopubView.setBannerAdListener((MoPubView.BannerAdListener) adloader.context);
            // The ad unit id comes from the bin_pub_ban string resource. It is set before loadAd
            // so that the request uses it.
            adloader.mopubView.setAdUnitId(adloader.context.getString(R.string.bin_pub_ban));
            adloader.mopubView.loadAd();
        }
    }
}
