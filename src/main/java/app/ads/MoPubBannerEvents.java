/*
 * Static entry points for five MoPub banner events: loaded, failed, clicked, expanded and
 * collapsed. Each receives the app's MoPubBannerListener and the MoPubView it concerns. Only the
 * failure hook also takes the MoPubErrorCode.
 */
package app.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class MoPubBannerEvents {
    public static void onBannerLoaded(MoPubBannerListener listener,
            MoPubView banner) {
    }

    public static void onBannerFailed(MoPubBannerListener listener,
            MoPubView banner, MoPubErrorCode errorCode) {
    }

    public static void onBannerClicked(MoPubBannerListener listener,
            MoPubView banner) {
    }

    public static void onBannerExpanded(MoPubBannerListener listener,
            MoPubView banner) {
    }

    public static void onBannerCollapsed(MoPubBannerListener listener,
            MoPubView banner) {
    }
}
