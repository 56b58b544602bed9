// Stand-in for the ads consent library's com.google.ads.consent.ConsentStatus (not served): the
// status the stand-in reports and the one the app compares with.
package com.google.ads.consent;

/**
 * The user's consent to personalized ads.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED
}
