package app.ads;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

/**
 * Creating an instance starts MoPub SDK initialization. Readiness is reported only through
 * sdkReady, never through instance state.
 */
public class MoPubInitializer {
    /**
     * postValue hands the value to the main thread. It stays null until initialization finishes,
     * and nothing here ever sets it to false.
     */
    final public static MutableLiveData<Boolean> sdkReady = new MutableLiveData<>();
    //Shared instance of MoPubInitializer:
    public static MoPubInitializer instance;

    /*
    This is the constructor of the MoPubInitializer class. It takes one argument of type
    Activity, which is the current activity.
     */
    public MoPubInitializer(Activity activity) {
        //Initialize the SdkConfiguration.Builder object with your ad unit ID and log level:
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                .withLogLevel(MoPubLog.LogLevel.INFO);

        //Build the SdkConfiguration object:
        SdkConfiguration sdkConfiguration = builder.build();

        //Implement the onInitializationFinished() method of the SdkInitializationListener interface
        SdkInitializationListener listener = () -> {
            //Use the static sdkReady variable to notify all observers that the SDK is now ready:
            sdkReady.postValue(true);
        };

        //Initialize the MoPub SDK with your activity and SdkConfiguration object:
        MoPub.initializeSdk(activity, sdkConfiguration, listener);
    }


}
