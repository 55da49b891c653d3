/*
 * Gives MoPub's banner callback interface an app-level name, adding no members.
 */
package app.ads;

import com.mopub.mobileads.MoPubView;

public interface MoPubBannerListener extends MoPubView.BannerAdListener {}
