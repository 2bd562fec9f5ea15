package de.zalberel.android.core.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;
import de.zalberel.android.R;
import de.zalberel.android.core.App;

/**
 * Meta-heavy task model for a task in a foreground service with confirmation logic, UI status handling and
 * better organization of implemented task.
 * Also recognizes easy cancellation.
 */
public abstract class AbsServiceTask extends AsyncTask<Void, Void, Void> implements TaskProgressListener {

    /**
     * Limiter of how frequent the UI can be updated.
     */
    private static final long MIN_UPDATE_INTERVAL = 500L;
    /**
     * Locking object used for the user confirmation process.
     * The task waits on it until the matching {@link #notifyConfirmAnswer(boolean)} method is called.
     */
    private final Object LOCK = new Object();
    /**
     * Context the task was created with.
     */
    private Context mContext;

    /**
     * Single handler that is used for thread-safe UI updates.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receiver for UI updates based on the status of the task.
     */
    private Listener<TaskStatus> mStatusListener;
    /**
     * Container of the task status.
     */
    private final TaskStatus mTaskStatus = new TaskStatus();

    /**
     * Timestamp of the last UI update.
     */
    private long mLastUpdateTime;

    /**
     * Construct task with the given context.
     *
     * @param context any context
     */
    public AbsServiceTask(Context context) {
        mContext = context;
    }

    /**
     * Set new listener in form of the UI status listener.
     *
     * @param statusListener listener for UI updates of the task
     */
    protected void setStatusListener(Listener<TaskStatus> statusListener) {
        mStatusListener = statusListener;
        // Publishes at once so a newly set listener gets the current status without waiting for
        // the next change. A RUNNING update may still be throttled here.
        publishStatus();
    }

    /**
     * With a thread-safe process, notify all recipients of new state.
     * Also limits UI updates to save CPU cycles.
     */
    private void publishStatus() {
        // Only RUNNING updates are throttled, so switches to the waiting or finished states are
        // always posted. With a post at 1000 ms, an update at 1300 ms is dropped and one at 1500
        // ms is posted. A dropped update is not retried.
        if (TaskState.RUNNING == mTaskStatus.getState()) {
            if (System.currentTimeMillis() - mLastUpdateTime < MIN_UPDATE_INTERVAL) {
                return;
            }
            mLastUpdateTime = System.currentTimeMillis();
        }
        // Posting to the main looper runs the listener and EventBus on the UI thread. The runnable
        // reads the shared mTaskStatus when it runs, so it shows the latest values rather than
        // those at posting time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onUpdate(mTaskStatus);
                }
                // The event is sticky, so a subscriber that registers later still receives the
                // last state.
                EventBus.getDefault().postSticky(mTaskStatus.getState());
            }
        });
    }

    /**
     * The state is set to {@link TaskState#RUNNING}.
     * The actual task execution will be triggered by {@link #doInBackground(Void...)}.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground and sets the state without publishing it.
        // If the task was aborted before it started, this throws IllegalStateException, because a
        // finished state cannot switch back to RUNNING.
        mTaskStatus.setState(TaskState.RUNNING);
    }

    /**
     * Run the actual process of the task and set the final state.
     * If the task was already cancelled when an exception occurs, the exception is only logged.
     * If any other exception occurs, the error state will be set.
     */
    @Override
    protected final Void doInBackground(Void... params) {
        try {
            doProcess();
            // If the task was aborted just as doProcess returned, the switch from FINISH_CANCELLED
            // to FINISH_OK is rejected. The IllegalStateException then lands in the catch below
            // and is logged as an interruption.
            setAndPublish(TaskState.FINISH_OK);
        } catch (Exception e) {
            // abort() sets FINISH_CANCELLED before interrupting the thread. The exception caused
            // by the interrupt is therefore only logged and does not overwrite the cancelled
            // state.
            if (TaskState.FINISH_CANCELLED == mTaskStatus.getState()) {
                App.logError("Service task interrupted.", e);
            } else {
                App.logError("Service task error.", e);
                // FINISH_ERROR is accepted from any state, so this call cannot throw from the
                // state check.
                setAndPublish("Error", TaskState.FINISH_ERROR);
            }
        }
        return null;
    }

    /**
     * Check if the state changes are allowed, set them and publish the new state.
     *
     * @param newState new state
     */
    private void setAndPublish(TaskState newState) {
        mTaskStatus.setState(newState);
        publishStatus();
    }

    /**
     * Check if the state changes are allowed, set them and publish the new state and message.
     *
     * @param message new message
     * @param newState new state
     */
    private void setAndPublish(String message, TaskState newState) {
        mTaskStatus.setMessage(message);
        setAndPublish(newState);
    }

    /**
     * Wait for confirmation that the task should continue; this will block the service's background thread.
     * If an abort signal comes in, a cancellation will be triggered as regularly, finishing the task as cancelled.
     * Ensure that you come back and reset the {@code isIndeterminate} value if you change it to {@code false}.
     *
     * @param message message
     * @throws InterruptedException for blocking coordination inside a task
     */
    protected final void awaitConfirmation(final String message) throws InterruptedException {
        // While waiting, the bar shows 0 as a determinate value instead of an indeterminate
        // spinner.
        mTaskStatus.setProgressSize(0L);
        mTaskStatus.setIndeterminate(false);
        setAndPublish(message, TaskState.WAITING_FOR_CONFIRMATION);
        // Blocks the worker thread until notifyConfirmAnswer(true) calls notifyAll. A refusal or
        // abort() interrupts the thread through cancel(true), so InterruptedException leaves
        // doProcess and the task ends as cancelled.
        synchronized (LOCK) {
            LOCK.wait();
        }
        // Resuming always restores indeterminate progress. The switch from
        // WAITING_FOR_CONFIRMATION to RUNNING is allowed.
        mTaskStatus.setIndeterminate(true);
        setAndPublish(TaskState.RUNNING);
    }

    /**
     * Main procedure of the task.
     *
     * @throws Exception on any failure of the task
     */
    protected abstract void doProcess() throws Exception;

    /**
     * Update message and indeterminate flag of the status holder and publish the status.
     *
     * @param message       message, can be empty but not {@code null}
     * @param isIndeterminate flag if progressing is indeterminate or determinate
     */
    protected final void updateAndPublish(String message, boolean isIndeterminate) {
        mTaskStatus.setIndeterminate(isIndeterminate);
        mTaskStatus.setMessage(message);
        publishStatus();
    }

    /**
     * Update message, total size and indeterminate flag of the status holder and publish the status.
     *
     * @param message       message, can be empty but not {@code null}
     * @param totalSize      total size of the task
     * @param isIndeterminate {@code false} if current progress can be expressed as a ratio of total size
     */
    protected final void updateAndPublish(String message, long totalSize, boolean isIndeterminate) {
        mTaskStatus.setIndeterminate(isIndeterminate);
        mTaskStatus.setTotalSize(totalSize);
        mTaskStatus.setMessage(message);
        publishStatus();
    }

    /**
     * If {@code approved} is {@code true}, the waiting task will receive a release notify call, continuing the task.
     * Otherwise, the task will regularly be killed via a call to {@link #abort()}, ending this instance of the task.
     *
     * @param approved if {@code true}, the task will continue, else it will be aborted
     */
    public final void notifyConfirmAnswer(boolean approved) {
        if (approved) {
            synchronized (LOCK) {
                // Each task has its own LOCK, so this wakes only this task in awaitConfirmation().
                LOCK.notifyAll();
            }
        } else {
            abort();
        }
    }

    /**
     * Allows external classes to abort the task.
     */
    final void abort() {
        // The state is set before cancel(true) so that doInBackground already sees
        // FINISH_CANCELLED when the interrupt arrives. A task that has already reached a finished
        // state, including after an earlier abort, is left as it is.
        if (!hasEnded()) {
            setAndPublish(mContext.getString(R.string.cancel), TaskState.FINISH_CANCELLED);
            cancel(true);
        }
    }

    /**
     * Check for a cancellation of the task. With this method, the service can be stopped immediately if the current
     * processing takes a while.
     * Also checks if the running thread got interrupted, clearing the interrupted flag.
     *
     * @return true if the task should still continue and is not interrupted; false if canceled or interrupted
     */
    protected final boolean shouldContinue() {
        // Thread.interrupted() clears the flag, so after a bare interrupt without cancel only the
        // first call returns false.
        return !isCancelled() && !Thread.interrupted();
    }

    /**
     * If the task is running, update the current absolute progress and publish the status.
     * No abort will be triggered, that is only planned by user action and directly or indirectly through {@link
     * #notifyConfirmAnswer(boolean)}.
     *
     * @param progressSize    absolute progress to set
     * @param indeterminate {@code false} if current progress can be expressed as a ratio of total size
     */
    @Override
    public final void updateProgress(long progressSize, boolean indeterminate) {
        // Progress is ignored while waiting or finished, so the 0 set for a confirmation is not
        // overwritten.
        if (TaskState.RUNNING == mTaskStatus.getState()) {
            updateAndPublish(progressSize, indeterminate);
        }
    }

    /**
     * Update the current progress message.
     *
     * @param message message
     */
    @Override
    public void updateMessage(String message) {
        // Messages are not gated by state and may still change after the task has finished.
        updateAndPublish(message);
    }

    /**
     * Update the current message of the background process and publish the status.
     *
     * @param message message, can be empty but not {@code null}
     */
    private void updateAndPublish(String message) {
        mTaskStatus.setMessage(message);
        publishStatus();
    }

    public boolean isReady() {
        return TaskState.READY == mTaskStatus.getState();
    }

    public boolean isRunning() {
        return TaskState.RUNNING == mTaskStatus.getState();
    }

    public boolean isWaitingForConfirmation() {
        return TaskState.WAITING_FOR_CONFIRMATION == mTaskStatus.getState();
    }

    /**
     * True once the task reached one of the terminal states.
     */
    public boolean hasEnded() {
        return mTaskStatus.getState().isIn(TaskState.FINISH_OK, TaskState.FINISH_ERROR, TaskState.FINISH_CANCELLED);
    }

    /**
     * Return the context the task was created with.
     *
     * @return context
     */
    protected final Context getContext() {
        return mContext;
    }

    /**
     * Update status values and publish the status.
     *
     * @param progressSize    new absolute progress
     * @param isIndeterminate {@code false} if current status can be expressed as a ratio of total size
     */
    private void updateAndPublish(long progressSize, boolean isIndeterminate) {
        mTaskStatus.setProgressSize(progressSize);
        mTaskStatus.setIndeterminate(isIndeterminate);
        publishStatus();
    }

}
