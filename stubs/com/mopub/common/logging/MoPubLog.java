// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    /**
     * Only INFO, unlike the SDK.
     */
    public enum LogLevel {
        INFO
    }

    public static void i(String message) {
        Log.i("MoPub", message);
    }
}
