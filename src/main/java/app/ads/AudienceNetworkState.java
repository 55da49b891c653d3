/*
 * Holds process-wide static Audience Network state: a shared Context slot and an initialized flag.
 * The nested init listener logs the SDK's result message and then sets initialized to true.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkState {
    public static Context appContext;
    public static boolean initialized = false;

    public static class AudienceNetworkInitListener implements AudienceNetworkAds.InitListener {
        /**
         * Logs the SDK's init message and marks Audience Network as initialized.
         */
        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
            AudienceNetworkState.initialized = true;
        }
    }
}
