// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    SdkConfiguration() {
    }

    public static class Builder {
        /**
         * Ad unit id and log level are dropped.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
