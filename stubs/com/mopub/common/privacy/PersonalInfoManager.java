// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common.privacy;

/** showConsentDialog() shows nothing and says so. */
public class PersonalInfoManager {
    public boolean showConsentDialog() {
        return false;
    }
}
