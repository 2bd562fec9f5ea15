// Stand-in for the in-app billing inventory (Google Play billing is not here).
package de.zalberel.android.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks getPurchase and getAllOwnedSkus, which the Play sample Inventory offers.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
