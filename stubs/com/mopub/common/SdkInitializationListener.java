// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
