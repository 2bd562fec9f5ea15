package de.zalberel.android.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

/**
 * Environment for executing a background task in a service with an ongoing Android notification that runs during
 * background execution.
 */
public abstract class AbsService extends Service {

    /**
     * Manager for displaying an ongoing notification.
     */
    private AbsNotificationUi mAbsNotificationUi;
    /**
     * Task the service is executing.
     */
    private AbsServiceTask mTask;

    /**
     * Task status listener for the service's UI, so the activity which binds to the service.
     */
    private Listener<TaskStatus> mUiStatusListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are created up front because setUiStatusListener() and triggerTask() use them
        // without null checks.
        mAbsNotificationUi = createNotificationUi();
        mTask = createTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification before the reference is dropped; for a cancellable UI this also
        // unregisters its receiver.
        mAbsNotificationUi.setEnabled(false);
        mAbsNotificationUi = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder wraps this same service.
        return new ServiceBinder<>(this);
    }

    /**
     * Create concrete service task.
     *
     * @return task object
     */
    protected abstract AbsServiceTask createTask();

    /**
     * Create concrete notification UI manager.
     *
     * @return notification UI manager
     */
    protected abstract AbsNotificationUi createNotificationUi();

    /**
     * Start the background task, or start a new one if the previous task has ended.
     */
    public void triggerTask() {
        // An AsyncTask instance executes only once, so a task that has ended is replaced by a
        // fresh one. If neither check holds, the call does nothing.
        if (mTask.isReady()) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mTask.hasEnded()) {
            mTask = createTask();
            // Hands the current listener to the new task, which starts with none.
            setUiStatusListener(mUiStatusListener);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Set listener for UI updates for the set activity.
     * If there is no activity registered, the service shows an ongoing android notification while the task runs.
     *
     * @param uiStatusListener listener for UI updates
     */
    public void setUiStatusListener(Listener<TaskStatus> uiStatusListener) {
        mUiStatusListener = uiStatusListener;
        // A bound activity takes over the updates, so the notification is hidden. With no
        // activity, the notification shows only while the task runs; otherwise nothing is left to
        // show and the service stops itself.
        if (mUiStatusListener != null) {
            mAbsNotificationUi.setEnabled(false);
            mTask.setStatusListener(mUiStatusListener);
        } else {
            if (mTask.isRunning()) {
                mAbsNotificationUi.setEnabled(true);
                mTask.setStatusListener(mAbsNotificationUi);
            } else {
                stopSelf();
            }
        }
    }

    /**
     * Immediately abort current task; this will also stop the service if no activity is currently registered as
     * receiver of the task's UI updates.
     */
    public void abortTask() {
        mTask.abort();
        // With an activity attached, the service keeps running so the activity still receives the
        // final cancelled status.
        if (mUiStatusListener == null) {
            stopSelf();
        }
    }

    /**
     * End the state of waiting for user confirmation with new information: if {@code false}, the task will be
     * aborted, otherwise the process will be continued.
     *
     * @param approved aborted if {@code false}, otherwise continues
     */
    public void notifyConfirmAnswer(boolean approved) {
        // Answers outside the waiting state are ignored, so a late refusal cannot abort a task
        // that is running again.
        if (mTask.isWaitingForConfirmation()) {
            mTask.notifyConfirmAnswer(approved);
        }
    }
}
