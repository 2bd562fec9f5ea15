/*
 * Tests buying, downloading and updating the offline package under Robolectric. A shadow of
 * Environment returns the app's files directory as the data directory for every test here. setPaid
 * rewrites IabHelper's static set of owned SKUs and runs the inventory check again, and @After
 * resets it to unpaid. The download test steps through cancel and confirm on the download screen.
 * It holds the OfflineDBHelper monitor to catch the install thread blocked in doInstall while the
 * screen is stopped, waits for the foreground notification to reach 100, and then checks that a
 * newer data package is installed on its own.
 */
package de.zalberel.android.purchase;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import de.zalberel.android.AppTest;
import de.zalberel.android.R;
import de.zalberel.android.TestUtil;
import de.zalberel.android.core.App;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.data.install.Install;
import de.zalberel.android.data.install.InstallService;
import de.zalberel.android.data.offline.OfflineDBHelper;
import de.zalberel.android.data.offline.models.InstallPackage;
import de.zalberel.android.screens.download.DownloadActivity;
import de.zalberel.android.screens.download.OfflineSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host has no /data partition: the device's data directory is the app's files dir. */
@Config(shadows = OfflinePackageJobsTest.DataPartition.class)
public class OfflinePackageJobsTest extends AppTest {

    @Implements(Environment.class)
    public static class DataPartition extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() {
            return RuntimeEnvironment.getApplication().getFilesDir();
        }
    }

    /** Makes the billing stand-in answer paid or unpaid (only tests may) and lets the app ask it again. */
    public static void setPaid(App app, boolean paid) {
        // The set is cleared first, so calls replace the state rather than add to it;
        // checkInventory has to follow for the app to see the change.
        IabHelper.sOwnedSkus.clear();
        if (paid) {
            IabHelper.sOwnedSkus.add(App.SKU_PURCHASE_OFFLINE_STRING);
        }
        app.checkInventory();
    }

    @After
    public void unpaid() {
        setPaid(app, false);
    }

    @Test
    public void buyOfflinePackage() throws Exception {
        bindInstallService();
        DownloadActivity activity = TestUtil.launch(DownloadActivity.class, new Intent(app, DownloadActivity.class));
        // Unpaid, the label starts with the buy text followed by " -", with "-" standing where the
        // price goes.
        assertTrue(text(activity, R.id.txv_buy_offline_packet).startsWith(app.getString(R.string.buy_offline_package) + " -"));

        activity.findViewById(R.id.ll_buy_offline_package).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.getOfflineSkuDetails().getDescription() + "\n\n" + app.getString(R.string.premium_price, "-"),
                shadowOf(dialog).getMessage().toString());
        // Confirming the purchase ends in the validation error toast, and the package stays
        // unbought.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.validation_error), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isOfflinePurchased());
    }

    @Test
    public void downloadAndInstallOfflinePackage() throws Exception {
        setPaid(app, true);
        final InstallService service = bindInstallService();
        ActivityController<DownloadActivity> controller =
                Robolectric.buildActivity(DownloadActivity.class, new Intent(app, DownloadActivity.class)).setup();
        DownloadActivity activity = controller.get();
        // Once paid, the same label offers to start the download instead.
        assertEquals(app.getString(R.string.start_download), text(activity, R.id.txv_buy_offline_packet));

        // cancel at the confirmation
        activity.findViewById(R.id.ll_buy_offline_package).performClick();
        shown(activity.findViewById(R.id.btn_positive_download));
        // Cancelling at the confirmation brings the label back and installs nothing.
        activity.findViewById(R.id.btn_negative_download).performClick();
        shown(activity.findViewById(R.id.txv_buy_offline_packet));
        assertFalse(SettingsStore.getInstance(app).isOfflineDataInstalled());

        // confirm; the screen is left while the package downloads, the notification shows the run
        activity.findViewById(R.id.ll_buy_offline_package).performClick();
        shown(activity.findViewById(R.id.btn_positive_download));
        assertEquals(app.getString(R.string.confirm_download), text(activity, R.id.txv_info_download));
        OfflineDBHelper db = OfflineDBHelper.getInstance(app, SettingsStore.getInstance(app).getLanguage());
        // The install thread has to be waiting in awaitConfirmation before the click, so the click
        // is what releases it.
        installThread(Thread.State.WAITING, "awaitConfirmation");
        // Holding the helper's monitor keeps the install thread BLOCKED in doInstall, so the
        // screen is paused and stopped while the install is still running. Leaving the block lets
        // the install go on.
        synchronized (db) {
            activity.findViewById(R.id.btn_positive_download).performClick();
            installThread(Thread.State.BLOCKED, "doInstall");
            controller.pause().stop();
        }
        assertEquals(app.getString(R.string.app_name),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the service's last foreground notification until its progress reaches 100.
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(shadowOf(notifications).getNotification(
                        shadowOf(service).getLastForegroundNotificationId())).getProgress() == 100;
            }
        });
        assertTrue(SettingsStore.getInstance(app).isOfflineDataInstalled());

        // back on the screen: done
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        TestUtil.follow(activity, OfflineSettingsActivity.class);

        // a newer data package alone: the images and the map stay installed
        Dao<InstallPackage, String> installed = db.getDao(InstallPackage.class);
        InstallPackage data = installed.queryForId(InstallPackage.PACKAGE_ID_DATA);
        // Backdating the installed data package by a day makes it outdated, so exactly its size is
        // pending, and the map and images are not.
        data.timestamp = data.timestamp.minusDays(1);
        installed.update(data);
        Install install = new Install(db.getLanguage(), app);
        assertEquals(data.size, install.queryDataToInstall());
        install.doInstall(null);
        // After that install nothing is pending, so the query returns 0.
        assertEquals(0, new Install(db.getLanguage(), app).queryDataToInstall());
    }

    private InstallService bindInstallService() {
        // Registering the binder for this component makes bindService return this instance, so the
        // test can inspect its notifications.
        InstallService service = Robolectric.buildService(InstallService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InstallService.class),
                service.onBind(null));
        return service;
    }

    private static void shown(final View view) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits until the install task's thread is in the state inside the method. */
    private static void installThread(final Thread.State state, final String method) throws Exception {
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans the stack traces of all live threads. A thread matches when it is in the
                // given state and the method name appears anywhere in its trace text.
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (thread.getKey().getState() == state && Arrays.toString(thread.getValue()).contains(method)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static String text(DownloadActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
