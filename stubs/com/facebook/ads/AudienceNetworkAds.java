// Stand-in for the Audience Network ad SDK (not rebuilt; no network).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /**
     * Lacks the SDK's isSuccess(); only the message is kept.
     */
    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /** Always succeeds; the listener hears it on the main looper. */
        public void initialize() {
            final InitListener initListener = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                // isInitialized stays false until the main looper runs this task.
                initialized = true;
                initListener.onInitialized(new InitResult("Initialized"));
            });
        }
    }
}
