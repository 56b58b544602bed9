// Stand-in for the in-app billing helper (it.galvedex.util, talking to the Play billing service, not
// served here): the service is never reached, so the app always stays unpaid.
// This file: a purchase, which the stand-in never makes.
package it.galvedex.util;

/**
 * A purchase of a product (SKU). The stand-in billing service makes none.
 */
public class Purchase {

    private final String sku;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
