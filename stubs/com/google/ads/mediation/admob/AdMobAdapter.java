// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (not served): only its class is used, as
// the key of an ad request's extras.
package com.google.ads.mediation.admob;

/**
 * The AdMob network adapter.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
