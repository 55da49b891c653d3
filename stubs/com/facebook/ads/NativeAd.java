// Stand-in for the Audience Network ad SDK (not rebuilt; no network).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import adstub.AdFill;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdBodyText() {
        return AdFill.bodyText;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
            List<View> clickableViews) {
    }

    /**
     * The listener is dropped, unlike the SDK.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
    }
}
