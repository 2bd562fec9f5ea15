/*
 * Runs the offline-data install as a background service task. It asks Install for the byte size of
 * the packages due, publishes that size, waits for the user's confirmation and only then runs the
 * install. This order is required, because doInstall refuses to run before queryDataToInstall has
 * been called. The task is also the install's transfer listener and turns byte counts into
 * progress updates.
 */
package de.zalberel.android.data.install;

import android.content.Context;

import de.zalberel.android.R;
import de.zalberel.android.core.App;
import de.zalberel.android.core.service.AbsServiceTask;
import de.zalberel.android.data.SettingsStore;
import de.zalberel.android.util.IOUtil;
import de.zalberel.android.util.UiUtils;

import java.sql.SQLException;

/**
 * Task to perform non-blocking data installation processing.
 */
public class InstallTask extends AbsServiceTask implements IOUtil.TransferListener {
    private final Install mInstall;
    private Context mContext;
    private long mBytesTransferred = 0;

    public InstallTask(Context context) {
        super(context);
        mContext = context;
        try {
            // The language is read once here, so the whole task installs data for the language set
            // at construction; an SQLException from getting the DAOs is wrapped unchecked.
            mInstall = new Install(SettingsStore.getInstance(context).getLanguage(), context);
        } catch (SQLException e) {
            throw new RuntimeException("Error creating install", e);
        }
    }

    @Override
    protected void doProcess() throws Exception {
        // first, ask what to download and how big that is
        long size = mInstall.queryDataToInstall();

        // Zero means no package is newer than its installed copy, so returning here skips both the
        // confirmation and the install.
        if (size <= 0) {
            // nothing to do
            App.logDebug("Nothing to Download, all packages up-to date.");
            return;
        }

        updateAndPublish(getContext().getString(R.string.ready), size, false);

        // ask user for confirmation
        awaitConfirmation(getContext().getString(R.string.confirm_download));

        if (shouldContinue()) {
            // download
            updateAndPublish(getContext().getString(R.string.downloading_data), false);
            updateMessage(UiUtils.getFormattedFileSize(size));
            mInstall.doInstall(this);
        }
    }

    @Override
    public void onBytesTransferred(long numBytes) {
        // The count keeps adding up across every package downloaded during one install, so
        // progress is a running total rather than per file.
        mBytesTransferred += numBytes;
        updateProgress(mBytesTransferred, false);
    }
}
