package de.zalberel.android.core.service;

/**
 * Flag object for maintaining a current status of something.
 */
public class TaskStatus {

    /**
     * Current state.
     */
    private TaskState mState = TaskState.READY;
    /**
     * Current message to display on the notification.
     */
    private String mMessage = "";
    /**
     * Total size of the progress, if the current progress has a maximum value.
     * {@code 0} if no total exists.
     */
    private long mTotalSize = 0L;
    /**
     * Current absolute progress to be displayed by the notification. If {@link #mIndeterminate} is {@code true},
     * this value is ignored.
     */
    private long mProgressSize = 0L;
    /**
     * Flag indicating if {@link #mProgressSize} should be used or not.
     */
    private boolean mIndeterminate = true;

    public TaskState getState() {
        return mState;
    }

    /**
     * Set the new state to represent.
     * Before the new state is set, it gets validated.
     *
     * @param state new state to set
     * @throws java.lang.IllegalStateException if the state change is not allowed
     * @see TaskState#ensureAllowedSwitchTo(TaskState)
     */
    void setState(TaskState state) {
        // Validation runs first, so a rejected switch leaves the current state unchanged.
        mState.ensureAllowedSwitchTo(state);
        mState = state;
    }

    public long getProgressSize() {
        return mProgressSize;
    }

    void setProgressSize(long progressSize) {
        mProgressSize = progressSize;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * The setters are package-private: only code in this package changes the status, while
     * listeners only read it.
     */
    void setMessage(String message) {
        mMessage = message;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
    }

    /**
     * Return the ratio of progress and total size between {@code 0} and {@code 100}.
     * Calculation is based on {@link #mTotalSize} and {@link #mProgressSize}.
     * <p/>
     * If the total size is not positive, {@code 0} is returned.
     *
     * @return Current progress expressed as a ratio between {@code 0} and {@code 100}.
     */
    public int getPercentageProgress() {
        // A total of zero or less returns 0, which avoids division by zero.
        if (mTotalSize > 0L) {
            // The long division truncates before rounding, so 2 of 3 gives 200 / 3 = 66. Results
            // are clamped: 250 of 200 gives 100, and negative progress gives 0.
            return Math.max(0, Math.min(100, Math.round(100L * mProgressSize / mTotalSize)));
        } else {
            return 0;
        }
    }

}
