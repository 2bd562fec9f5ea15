/*
 * Supplies the install service's notification, whose tap opens the download screen; other
 * notification behaviour comes from the base class, configured by the constructor's id, service
 * and foreground flag.
 */
package de.zalberel.android.data.install;

import android.app.PendingIntent;
import android.content.Intent;

import de.zalberel.android.core.service.AbsNotificationUi;
import de.zalberel.android.core.service.AbsService;
import de.zalberel.android.screens.download.DownloadActivity;

/**
 * UI for InstallService.
 */
public class InstallNotificationUI extends AbsNotificationUi {
    public InstallNotificationUI(int notifyId, AbsService service, boolean interruptibleForeground) {
        super(notifyId, service, interruptibleForeground);
    }

    @Override
    protected PendingIntent createNotificationIntent() {
        Intent intent = new Intent(getService(), DownloadActivity.class);
        // FLAG_CANCEL_CURRENT cancels an existing pending intent with the same request code before
        // this one is made, so the tap always carries this fresh intent.
        return PendingIntent.getActivity(getService(), 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
