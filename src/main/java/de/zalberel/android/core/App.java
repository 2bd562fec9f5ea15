package de.zalberel.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.zalberel.android.R;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.install.Install;
import de.zalberel.android.purchase.IabHelper;
import de.zalberel.android.purchase.IabResult;
import de.zalberel.android.purchase.Inventory;
import de.zalberel.android.purchase.SkuDetails;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Application class holding process-wide state in static fields. The static getters and helpers
 * only work after onCreate has run.
 */
public class App extends MultiDexApplication {

    private static final String LOG_TAG = "ZalbeRel";

    private static ConnectivityManager sConnectivityManager;

    //Sets up the in app purchases
    public static String SKU_PURCHASE_OFFLINE_STRING = "zalberel.offlinepackage";
    public IabHelper mHelper;
    private static Inventory inAppInventory;
    private boolean mIsOfflinePurchased = false;

    private static SettingsStore mSettingsStore;

    private static String sDeviceID;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up first so that failures in the setup steps after it can be
        // reported.
        Fabric.with(this, new Crashlytics());

        // isConnectedToNetwork reads this static field, so calling it before onCreate throws a
        // NullPointerException.
        sConnectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        JodaTimeAndroid.init(this);
        sDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        final GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and dispatched every 1800 seconds (30 minutes).
        googleAnalytics.setLocalDispatchPeriod(1800);

        // Set up a tracker and the settings we always want to keep for it.
        sTracker = googleAnalytics.newTracker(getString(R.string.tracker_id));
        sTracker.enableExceptionReporting(true);
        // Automatic activity tracking is off, so screens are reported only through
        // trackScreenView.
        sTracker.enableAutoActivityTracking(false);

        //init settings store
        mSettingsStore = SettingsStore.getInstance(this);
        // Must run after mSettingsStore is assigned, because the inventory listener reads and
        // writes the store.
        checkInventory();

        //if querying the size of the offline package fails, the size is simply not stored
        try {
            Install install = new Install(SettingsStore.getInstance(this).getLanguage(),this);
            long size = install.queryDataToInstall();

            mSettingsStore.setOfflineSize(size);
        } catch (Exception e){}

    }

    //Google Analytics tracker
    public static Tracker sTracker;

    public static Tracker getTracker() {
        return sTracker;
    }

    /**
     * Returns false when there is no active network.
     */
    public static boolean isConnectedToNetwork() {
        NetworkInfo activeNetworkInfo = sConnectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void logError(String message, Throwable t) {
    }

    public static void logError(String message) {
    }

    public static void logDebug(String message) {
    }

    //Google Play in-app billing setup
    public void checkInventory() {

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup and the inventory query both finish asynchronously. Until the listener chain
        // completes, isOfflinePurchased returns false and getOfflineSkuDetails returns null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("ZalbeRel", "IabHelper setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("ZalbeRel", "Error setting up in-app billing");
                } else {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d("ZalbeRel", "Setup successful. Now querying inventory.");

                    //give it a list of skus we want
                    List<String> mThingsToQuery = new ArrayList<>();
                    mThingsToQuery.add(SKU_PURCHASE_OFFLINE_STRING);

                    // Passing true also requests SKU details, which getSkuDetails in the listener
                    // relies on for the price.
                    mHelper.queryInventoryAsync(true,mThingsToQuery,mGotInventoryListener);
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // When the query fails, the last verified flag from the settings store is used, so a
        // purchase still counts on an offline start.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                Log.e("ZalbeRel", "Failed to query inventory: " + result);

                //maybe there is no internet, check to see if we have purchased it in the past
                mIsOfflinePurchased = mSettingsStore.isPurchaseVerified();

            } else {

                Log.d("ZalbeRel", "Query inventory was successful.");

                // Kept in a static field so getOfflineSkuDetails can read it. It stays null until
                // a query succeeds.
                inAppInventory = inventory;

                SkuDetails skuDetails = inAppInventory.getSkuDetails(SKU_PURCHASE_OFFLINE_STRING);

                //store the details in the settings store. This way we don't query google each time the settings view is opened
                if (skuDetails != null) {
                    String price = skuDetails.getPrice();
                    mSettingsStore.setOfflinePrice(price);
                }

                // The persisted flag is overwritten on every successful query, so a purchase
                // missing from the inventory also clears it.
                mIsOfflinePurchased = inAppInventory.hasPurchase(SKU_PURCHASE_OFFLINE_STRING);

                //set a flag so if we lose internet we know whether the user has purchased the package or not
                mSettingsStore.setPurchaseVerified(mIsOfflinePurchased);

            }
        }
    };

    //this allows us to get the description or price of the package to show it in the settings screen
    public static SkuDetails getOfflineSkuDetails() {
        // Returns null until an inventory query has succeeded, or when the inventory has no
        // details for this SKU.
        SkuDetails skuDetails = null;
        if (inAppInventory !=null) {
            skuDetails = inAppInventory.getSkuDetails(SKU_PURCHASE_OFFLINE_STRING);
        }
        if (skuDetails==null) {
            Log.w(LOG_TAG, "this apk is for the google play store, but no offline package purchase has been set up for it yet!");
        }
        return skuDetails;
    }

    public void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public boolean isOfflinePurchased() {
        return mIsOfflinePurchased;
    }

    public void setIsOfflinePurchased (boolean value) {
        mIsOfflinePurchased = value;
    }

    public static String getDeviceID() {
        return sDeviceID;
    }

    /**
     * Sends nothing when analytics is disabled in settings or the name is null or empty.
     */
    public static void trackScreenView(String screenName) {
        if (mSettingsStore.isAnalyticsEnabled()) {
            if (!TextUtils.isEmpty(screenName)) {
                sTracker.setScreenName(screenName);
                sTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }
}
