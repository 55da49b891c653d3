// Stand-in for the MoPub ad SDK (not rebuilt; no network).
package com.mopub.common.privacy;

import adstub.AdFill;

/** showConsentDialog() shows nothing; it records this manager in AdFill.shown. */
public class PersonalInfoManager {
    public boolean showConsentDialog() {
        AdFill.shown.add(this);
        return true;
    }
}
