/*
 * Handles MoPub consent dialog callbacks through the given PersonalInfoManager. When the dialog
 * finishes loading it is shown at once; when loading fails, only a log line is written and nothing
 * else is retried or changed.
 */
package app.ads;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

public class ConsentListener implements ConsentDialogListener {
    /**
     * The dialog is shown through this same manager, so it should be the one the dialog load was
     * requested on.
     */
    public final PersonalInfoManager infoManager;

    public ConsentListener(MoPubInitializer initializer, PersonalInfoManager infoManager) {
        this.infoManager = infoManager;
    }

    // Consent form loaded successfully, show it!
    @Override
    public void onConsentDialogLoaded() {
        infoManager.showConsentDialog();
    }

    // Consent form was not loaded, continue on!
    @Override
    public void onConsentDialogLoadFailed(final MoPubErrorCode errorCode) {
        MoPubLog.i("Consent dialog failed to load.");
    }

}
