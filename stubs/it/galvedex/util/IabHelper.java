// Stand-in for the in-app billing helper (it.galvedex.util, talking to the Play billing service, not
// served here): the service is never reached, so the app always stays unpaid.
// This file: the helper; setup, purchase, inventory query and consume all report failure at once.
package it.galvedex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * In-app billing helper. The billing service is unavailable: every operation ends with a failed
 * IabResult, given to its listener straight away.
 */
public class IabHelper {

    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    /**
     * Told when setup ends.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Told when a purchase flow ends.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Told when an inventory query ends.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Told when a consume ends.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Setup fails: the billing service is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(failure());
    }

    /**
     * The purchase fails, with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(failure(), null);
    }

    /**
     * The query fails, with no inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(failure(), null);
    }

    /**
     * The consume fails.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, failure());
    }

    /**
     * No purchase flow is ever started, so no activity result is the helper's: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Nothing to release.
     */
    public void dispose() {
    }

    private static IabResult failure() {
        return new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, UNAVAILABLE);
    }
}
