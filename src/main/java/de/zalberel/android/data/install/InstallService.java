package de.zalberel.android.data.install;

import de.zalberel.android.core.service.AbsNotificationUi;
import de.zalberel.android.core.service.AbsService;
import de.zalberel.android.core.service.AbsServiceTask;

/**
 * Service to handle installation tasks, e.g. download and install (and update) of archives etc.
 */
public class InstallService extends AbsService {
    private static final int NOTIFY_ID_INSTALL = 1001;

    @Override
    protected AbsNotificationUi createNotificationUi() {
        // NOTIFY_ID_INSTALL identifies this service's notification, and interruptibleForeground is
        // false.
        return new InstallNotificationUI(NOTIFY_ID_INSTALL, this, false);
    }

    @Override
    protected AbsServiceTask createTask() {
        return new InstallTask(this);
    }
}
