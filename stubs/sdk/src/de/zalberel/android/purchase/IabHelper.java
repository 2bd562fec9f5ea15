// Stand-in for the Google Play in-app billing helper: Play billing is not here, so it answers unpaid.
package de.zalberel.android.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * SKUs the user owns. Only tests fill it; nothing in the app does, so the app stays unpaid.
     */
    static final Set<String> sOwnedSkus = new HashSet<String>();

    private boolean mSetupDone;
    private int mRequestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Reports success at once without binding to any billing service, unlike the Play helper,
     * which answers after binding.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /**
     * Calls the listener synchronously on the caller's thread; the Play helper queries on a
     * background thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        checkSetupDone();
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku,
                        "In-app purchases are not available in this build.", "-"));
            }
        }
        synchronized (sOwnedSkus) {
            for (String sku : sOwnedSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * Answers at once with no purchase screen; only SKUs in sOwnedSkus succeed.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone();
        mRequestCode = requestCode;
        boolean owned;
        synchronized (sOwnedSkus) {
            owned = sOwnedSkus.contains(sku);
        }
        if (owned) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not available in this build."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mRequestCode != -1 && requestCode == mRequestCode;
    }

    public void dispose() {
        mSetupDone = false;
    }

    private void checkSetupDone() {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
