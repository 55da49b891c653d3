// Stand-in for the Audience Network ad SDK (not rebuilt; no network).
package com.facebook.ads;

/**
 * No getErrorCode(), unlike the SDK's AdError.
 */
public class AdError {
    static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
