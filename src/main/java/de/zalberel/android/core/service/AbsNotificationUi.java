package de.zalberel.android.core.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import de.zalberel.android.R;

/**
 * Manages an ongoing notification for the registered {@link TaskStatus listener}.
 */
public abstract class AbsNotificationUi extends BroadcastReceiver implements Listener<TaskStatus> {

    private static final String KEY_NOTIFICATION_ID = "notification_id";
    /**
     * Intent action for cancelling the running task.
     */
    private static final String ACTION_CANCEL = "action_cancel";
    /**
     * Service this UI is for.
     */
    private final AbsService mService;
    /**
     * Manager for displaying the notification.
     */
    private final NotificationManagerCompat mNotificationManager;
    /**
     * Builder for updating the content of the notification.
     */
    private final NotificationCompat.Builder mBuilder;
    /**
     * Unique id of the notification.
     */
    private final int mNotificationId;
    /**
     * Determines if the task can be cancelled.
     */
    private final boolean mCanCancelTask;
    /**
     * Flag if notification's UI is currently being updated.
     */
    private boolean mEnabled = false;

    /**
     * Construct the UI manager.
     *
     * @param notificationId Unique id of the notification.
     * @param service        Service this UI is for.
     * @param canCancelTask  Flag indicating if the task can be cancelled and if that should be handled by this
     *                       notification.
     */
    public AbsNotificationUi(int notificationId,
                             AbsService service,
                             boolean canCancelTask) {
        // mService must be set before createBuilder(), which reads it through getService().
        // createNotificationIntent() is called from here, inside this constructor, before any
        // subclass field initializers have run.
        mNotificationId = notificationId;
        mService = service;
        mCanCancelTask = canCancelTask;
        mNotificationManager = NotificationManagerCompat.from(service);
        mBuilder = createBuilder();

        // Swiping the notification away fires the delete intent, and onReceive turns it into
        // abortTask(). The notification id is the request code, so each instance keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT only updates that one's id extra.
        if (mCanCancelTask) {
            Intent actionIntent = new Intent(ACTION_CANCEL);
            actionIntent.putExtra(KEY_NOTIFICATION_ID, mNotificationId);
            mBuilder.setDeleteIntent(
                    PendingIntent.getBroadcast(mService, mNotificationId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }

    /**
     * Create the pending intent that is launched when the notification is clicked.
     *
     * @return intent, or {@code null} for none
     */
    protected abstract PendingIntent createNotificationIntent();

    /**
     * Create the builder for the notification.
     *
     * @return builder
     */
    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getService());
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(getService().getString(R.string.app_name));
        // A max of 0 with indeterminate false shows no progress bar until the first onUpdate.
        builder.setProgress(0, 0, false);
        PendingIntent intent = createNotificationIntent();
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        return builder;
    }

    protected final AbsService getService() {
        return mService;
    }

    /**
     * Set if the notification should be on screen or not.
     *
     * @param enabled Flag indicating visibility of the notification: {@code true} for displaying a notification with
     *                updates; {@code false} for removing notification.
     */
    public final void setEnabled(boolean enabled) {
        // A cancellable task uses a plain notification the user can swipe away. Otherwise
        // startForeground pins the notification until it is disabled.
        if (mCanCancelTask) {
            updateEnabledCancellable(enabled);
        } else {
            updateEnabledNonCancellable(enabled);
        }
    }

    /**
     * Show and update or hide notification.
     *
     * @param enabled {@code true} for showing notification; {@code false} for removing it.
     */
    private void updateEnabledCancellable(boolean enabled) {
        // Acting only on a change keeps register and unregister paired. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (mEnabled) {
                mNotificationManager.notify(mNotificationId, mBuilder.build());
                // The receiver is registered only while the notification is shown, so a delete
                // broadcast is not handled while it is hidden.
                mService.registerReceiver(this, new IntentFilter(ACTION_CANCEL));
            } else {
                mService.unregisterReceiver(this);
                mNotificationManager.cancel(mNotificationId);
            }
        }
    }

    /**
     * Enforce and update or hide notification as a foreground service, making it not cancellable.
     *
     * @param enabled {@code true} for showing notification; {@code false} for removing it.
     */
    private void updateEnabledNonCancellable(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (mEnabled) {
                mService.startForeground(mNotificationId, mBuilder.build());
            } else {
                // true also removes the foreground notification.
                mService.stopForeground(true);
                mNotificationManager.cancel(mNotificationId);
            }
        }
    }

    @Override
    public final void onUpdate(TaskStatus status) {
        // Updates are dropped while disabled, so a hidden notification is not posted again.
        if (mEnabled) {
            mBuilder.setContentText(status.getMessage());
            // The max is 100 because getPercentageProgress() returns 0 to 100.
            mBuilder.setProgress(100, status.getPercentageProgress(), status.isIndeterminate());
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id check leaves this task alone when a broadcast carries another notification id.
        // The -1 default never matches unless the id itself is -1.
        if (ACTION_CANCEL.equals(intent.getAction()) && //
                intent.getIntExtra(KEY_NOTIFICATION_ID, -1) == mNotificationId && //
                mService != null) {
            mService.abortTask();
        }
    }

}
