// Stand-in for the ads consent library's com.google.ads.consent.ConsentInformation (not served):
// consent is never asked here, so it is always unknown.
package com.google.ads.consent;

import android.content.Context;

/**
 * The stored ads consent of the user.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Always UNKNOWN.
     */
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
