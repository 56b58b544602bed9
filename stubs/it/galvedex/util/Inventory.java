// Stand-in for the in-app billing helper (it.galvedex.util, talking to the Play billing service, not
// served here): the service is never reached, so the app always stays unpaid.
// This file: the products owned, always none.
package it.galvedex.util;

/**
 * The purchases owned by the user: none.
 */
public class Inventory {

    /**
     * The purchase of the product, or null when it is not owned (always).
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
