// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.mobileads;

/**
 * Only NO_FILL exists.
 */
public enum MoPubErrorCode {
    NO_FILL
}
