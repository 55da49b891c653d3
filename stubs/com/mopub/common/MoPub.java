// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    /** Always succeeds; the listener hears it on the main looper. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
            SdkInitializationListener listener) {
        // Context and configuration are ignored.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
