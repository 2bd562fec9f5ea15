/*
 * Lets the user buy the offline package through in-app billing and then download it through
 * InstallService. onCreate sets the texts for the purchased or unpurchased state. A tap on the buy
 * row first checks free disk space, then either opens the purchase dialog or asks the service to
 * start its task. onStart starts and binds the service, which reports TaskStatus updates to
 * onUpdate while this activity is its UI listener; onUpdate drives the progress view and switches
 * the layout for each task state. Purchase results pass through onActivityResult to mApp.mHelper
 * and then to mPurchaseFinishedListener, which marks the package as bought.
 */
package de.zalberel.android.screens.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.BaseActivity;
import de.zalberel.android.core.service.Listener;
import de.zalberel.android.core.service.ServiceBinder;
import de.zalberel.android.core.service.TaskState;
import de.zalberel.android.core.service.TaskStatus;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.install.InstallService;
import de.zalberel.android.data.install.RetryProceed;
import de.zalberel.android.data.install.YesNo;
import de.zalberel.android.purchase.IabHelper;
import de.zalberel.android.purchase.IabResult;
import de.zalberel.android.purchase.Purchase;
import de.zalberel.android.purchase.SkuDetails;
import de.zalberel.android.util.UiUtils;
import de.zalberel.android.views.download.DownloadStatusView;

import java.io.File;

/**
 * Activity responsible for showing the download and purchase options for the
 * offline package.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener,
        ServiceConnection, Listener<TaskStatus> {
    /**
     * Built once; Html.fromHtml turns the font tag into a colored span inside the logo text.
     */
    private static final Spanned LOGO_TEXT = Html.fromHtml("top<font color=\"#fc8f01\">10</font>berlin");

    final String TAG = "ZalbeRel - DownloadActivity";

    private TextView mTxvPacketLoaded;
    private TextView mTxvBuyPacket;
    private DownloadStatusView mDownloadStatusView;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It is null until the binding
     * has connected, so callers check it first.
     */
    private InstallService mInstallService;
    /**
     * Handed to the progress view on each status update; it aborts the running task if the service
     * is connected.
     */
    private Listener<Void> mAbortListener;
    private App mApp;
    private SettingsStore mSettingsStore;
    private LinearLayout mLayoutDownloadStatus;
    private LinearLayout mLLBuyPacket;
    private TextView mTxvDownloadTitle;
    private TextView mTxvDownloadSubtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        TextView txvLogo = (TextView) findViewById(R.id.txv_top_10_logo);
        mTxvBuyPacket = (TextView) findViewById(R.id.txv_buy_offline_packet);
        mLLBuyPacket = (LinearLayout) findViewById(R.id.ll_buy_offline_package);
        mLayoutDownloadStatus = (LinearLayout) findViewById(R.id.layout_download_progress);
        mDownloadStatusView = (DownloadStatusView) findViewById(R.id.download_status_view);
        mTxvPacketLoaded = (TextView) findViewById(R.id.txv_offline_packet_loaded);
        mTxvDownloadTitle = (TextView) findViewById(R.id.txv_download_title);
        mTxvDownloadSubtitle = (TextView) findViewById(R.id.txv_download_subtitle);
        // The packet-loaded text stays hidden until a status update shows it.
        mTxvPacketLoaded.setVisibility(View.GONE);
        txvLogo.setTypeface(UiUtils.getZektonTypeFace(this));
        txvLogo.setText(LOGO_TEXT);

        mAbortListener = new Listener<Void>() {
            @Override
            public void onUpdate(Void unused) {
                if (mInstallService != null) {
                    mInstallService.abortTask();
                }
            }
        };

        mLLBuyPacket.setOnClickListener(this);

        // mApp holds the purchase flag and the billing helper mHelper used below.
        mApp = ((App) getApplication());
        mSettingsStore = SettingsStore.getInstance(this);

        // When the package is purchased, the buy row becomes a start-download button. Otherwise
        // its text is the buy label, the price, a line break and the formatted total size.
        if (mApp.isOfflinePurchased()) {
            mTxvBuyPacket.setText(getString(R.string.start_download));
            mTxvDownloadTitle.setText(getString(R.string.thanks_for_buy_packet));
            mTxvDownloadSubtitle.setText(getString(R.string.enjoy_offline_use));
        } else {
            String packetPriceButtonText =  getString(R.string.buy_offline_package) + " " + SettingsStore.getInstance(this).getOfflinePrice() +"\n(" + getString(R.string.total_size)+UiUtils.getFormattedFileSize(SettingsStore.getInstance(this).getOfflineSize())+")";
            mTxvBuyPacket.setText(packetPriceButtonText);
        }
        App.trackScreenView("Download Offline Package");
    }

    @Override
    protected String getScreenName() {
        return "Download Offline Package";
    }

    /**
     * Handles the click actions for this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_buy_offline_package:
                // The check runs before both branches, so even the purchase dialog requires enough
                // free space; the free byte count is compared with getOfflineSize.
                long diskspace = determineAvailableDiskSpace();
                if (diskspace < SettingsStore.getInstance(this).getOfflineSize()) {
                    Toast.makeText(this, R.string.diskspace_error, Toast.LENGTH_LONG).show();
                    break;
                }
                if (!mApp.isOfflinePurchased()) {
                    buyOfflinePopUp();
                } else {
                    // The layout switches at once, but triggerTask runs only if the service is
                    // already bound; otherwise the tap starts nothing.
                    mTxvBuyPacket.setVisibility(View.GONE);
                    mLayoutDownloadStatus.setVisibility(View.VISIBLE);

                    if (mInstallService != null) {
                        mInstallService.triggerTask();
                    }
                }
                break;

            default:
                //unknown button
        }
    }

    /**
     * Determines the free space available for the download of the data-packet.
     */
    public long determineAvailableDiskSpace() {
        // File.getFreeSpace returns the unallocated bytes on the partition that holds the data
        // directory, or 0 if the path names no partition, in which case any positive offline size
        // fails the check.
        File path = Environment.getDataDirectory();
        long freeSpace = path.getFreeSpace();

        return freeSpace;
    }

    /**
     * Builds a pop-up to purchase the offline package. Gets texts and prices dynamically from iabHelper informations.
     */
    @SuppressLint("LongLogTag")
    private void buyOfflinePopUp() {
        SkuDetails skuDetails;
        String description;
        String price;

        // A null SkuDetails from App, meaning the details are not loaded yet, surfaces as the
        // caught NullPointerException; the user then gets a toast and no dialog.
        try {
            skuDetails = App.getOfflineSkuDetails();
            description  = skuDetails.getDescription();
            price = skuDetails.getPrice();

        } catch(NullPointerException e) {
            Log.e(TAG, "ItemDetails are not loaded. Can't load price nor description.");
            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            return; //do not show pop-up
        }

        // The message is the SKU description, a blank line, and the price placed into the
        // premium_price format string.
        AlertDialog.Builder adb = new AlertDialog.Builder(this)
                .setTitle(R.string.in_app_sale_offline_package)
                .setMessage(description + "\n\n" + String.format(getString(R.string.premium_price), price));

        // Buy starts the purchase flow before dismissing the dialog; Cancel only dismisses it.
        adb.setPositiveButton(getString(R.string.buy_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                purchaseOffline();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setCancelable(false) // click out of pop-up not possible
                .setInverseBackgroundForced(true).show();
    }

    /**
     * Starts the in-App purchase Flow.
     */
    @SuppressLint("LongLogTag")
    public void purchaseOffline() {
        String payload = "";
        try {
            // 10001 is the request code for the billing activity; its result reaches
            // onActivityResult, which hands it to mHelper first. An IllegalStateException from the
            // helper is only logged, so the user sees no feedback.
            mApp.mHelper.launchPurchaseFlow(this, App.SKU_PURCHASE_OFFLINE_STRING, 10001, mPurchaseFinishedListener, payload);
        } catch (IllegalStateException e) {
            Log.e(TAG, "couldnt launch purchase flow: " + e.getLocalizedMessage());
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Nothing is done if the billing helper is gone by the time the result arrives.
            if (mApp.mHelper == null) {
                return;
            }

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);

            //Checks if purchase was performed successfully
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                mSettingsStore.setPurchaseVerified(false);
                // Inside the anonymous listener, this refers to the listener, so
                // getDownloadActivity supplies the Context.
                Toast.makeText(getDownloadActivity(), R.string.validation_error, Toast.LENGTH_SHORT).show();

            } else {
                Log.d(TAG, "Purchase successful.");
                String sku = info.getSku();

                // Only the offline SKU changes state; any other SKU is ignored. The download is
                // not started here: the user taps the button again, and the tap now takes the
                // purchased branch of onClick.
                if (sku.equals(App.SKU_PURCHASE_OFFLINE_STRING)) {
                    // bought the offline package
                    mSettingsStore.setPurchaseVerified(true);
                    mApp.setIsOfflinePurchased(true);

                    mTxvBuyPacket.setText(getString(R.string.start_download));
                    mTxvDownloadTitle.setText(getString(R.string.thanks_for_buy_packet));
                    mTxvDownloadSubtitle.setText(getString(R.string.enjoy_offline_use));
                }
            }
        }
    };

    /**
     * Handles the results from in-App activities.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!mApp.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            //handles error in itself
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Lets anonymous classes obtain this activity as a Context.
     */
    public Activity getDownloadActivity() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, InstallService.class);
        // Starting the service before binding keeps it running after onStop unbinds, so a download
        // can continue while the activity is stopped.
        startService(intent);
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstallService != null) {
            // Detaches the activity so the service no longer calls onUpdate on it while it is
            // stopped.
            mInstallService.setUiStatusListener(null);
        }
        // onStart always binds, so the binding goes even before the service has connected.
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the service's ServiceBinder. Registering as the listener makes the
        // service deliver its TaskStatus updates here.
        mInstallService = (InstallService) ((ServiceBinder) binder).getService();
        mInstallService.setUiStatusListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mInstallService = null;
    }

    @Override
    public void onUpdate(TaskStatus status) {
        TaskState state = status.getState();
        // The progress view is updated for every state before the state-specific layout is
        // applied; states without a case get only this update.
        mDownloadStatusView.setProgress(status.isIndeterminate(), status.getPercentageProgress(),
                status.getMessage(), mAbortListener);

        switch (state) {
            case RUNNING:
                showDownloadingView();
                break;

            // The service waits for a yes or no answer, which waitForConfirmation forwards through
            // notifyConfirmAnswer.
            case WAITING_FOR_CONFIRMATION:
                mTxvBuyPacket.setVisibility(View.GONE);
                mLayoutDownloadStatus.setVisibility(View.VISIBLE);
                waitForConfirmation(status);
                break;

            case FINISH_ERROR:
                mTxvDownloadTitle.setText(getString(R.string.save_roaming_fees));
                mTxvDownloadSubtitle.setText(getString(R.string.save_yourself_from_roaming));
                mTxvBuyPacket.setVisibility(View.GONE);
                mLayoutDownloadStatus.setVisibility(View.VISIBLE);
                offerRetryOrProceed(status);
                break;

            // Cancelling restores the initial layout, with the buy row visible and the status area
            // hidden.
            case FINISH_CANCELLED:
                mTxvBuyPacket.setVisibility(View.VISIBLE);
                mLayoutDownloadStatus.setVisibility(View.GONE);
                mTxvDownloadTitle.setText(getString(R.string.save_roaming_fees));
                mTxvDownloadSubtitle.setText(getString(R.string.save_yourself_from_roaming));
                break;

            case FINISH_OK:
                // A finished install also marks the purchase as verified, then opens
                // OfflineSettingsActivity.
                SettingsStore.getInstance(this).setPurchaseVerified(true);
                Intent intent = new Intent(this, OfflineSettingsActivity.class);
                startActivity(intent);
                break;

            default:
        }
    }

    private void showDownloadingView() {

        mTxvPacketLoaded.setVisibility(View.VISIBLE);
        mTxvPacketLoaded.setText(getString(R.string.offline_packet_loaded));
        mTxvBuyPacket.setVisibility(View.GONE);
        mLayoutDownloadStatus.setVisibility(View.VISIBLE);
        mTxvDownloadTitle.setText(getString(R.string.thanks_for_buy_packet));
        mTxvDownloadSubtitle.setText(getString(R.string.enjoy_offline_use));
    }

    private void waitForConfirmation(TaskStatus status) {
        mTxvPacketLoaded.setVisibility(View.VISIBLE);
        App.logDebug("Total size " + status.getTotalSize());
        // Shows the total download size the service reports, before the user confirms.
        mTxvPacketLoaded.setText(getString(R.string.total_size) + UiUtils.getFormattedFileSize(status.getTotalSize()));

        mDownloadStatusView.offerConfirmation(status.getMessage(), new Listener<YesNo>() {
            @Override
            public void onUpdate(YesNo result) {
                switch (result) {
                    case YES:
                        mInstallService.notifyConfirmAnswer(true);
                        break;

                    case NO:
                        mInstallService.notifyConfirmAnswer(false);
                        break;

                    default:
                }
            }
        });
    }

    /**
     * Switches the layout view to offer retrying or cancelling the download.
     */
    private void offerRetryOrProceed(TaskStatus status) {
        mTxvPacketLoaded.setVisibility(View.GONE);
        // RETRY asks the service to run its task again. PROCEED gives up and returns to the layout
        // with the buy row, the same one that FINISH_CANCELLED shows.
        mDownloadStatusView.offerRetryOrProceed(getString(R.string.error_occurred), new Listener<RetryProceed>() {
            @Override
            public void onUpdate(RetryProceed result) {
                switch (result) {
                    case RETRY:
                        mInstallService.triggerTask();
                        break;

                    case PROCEED:
                        mTxvBuyPacket.setVisibility(View.VISIBLE);
                        mLayoutDownloadStatus.setVisibility(View.GONE);
                        mTxvDownloadTitle.setText(getString(R.string.save_roaming_fees));
                        mTxvDownloadSubtitle.setText(getString(R.string.save_yourself_from_roaming));
                        break;
                }
            }
        });
    }
}
