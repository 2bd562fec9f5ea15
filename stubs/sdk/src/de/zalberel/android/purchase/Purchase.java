// Stand-in for an in-app billing purchase (Google Play billing is not here).
package de.zalberel.android.purchase;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
