// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (not served): a request that goes
// nowhere, so what it is built with is not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {

        /**
         * Extras for one ad network adapter (e.g. the non-personalized ads flag).
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
