package de.zalberel.android.core.service;

/**
 * State types of an {@link AbsServiceTask}.
 * <p/>
 * Task state is {@link #READY} at start; if user interaction is required, the state is {@link #WAITING_FOR_CONFIRMATION}.
 * Otherwise, the task runs through until it is in an error state ({@link #FINISH_ERROR}) or successfully finished ({@link #FINISH_OK}).
 * If the task is cancelled from outside, the state is {@link #FINISH_CANCELLED}.
 */
public enum TaskState {
    /**
     * Ready state is set when the task is created until it is started, when it then starts with {@link #RUNNING}.
     */
    READY,
    /**
     * The task is launching or is executing.
     */
    RUNNING,
    /**
     * Special waiting state where the task is blocked until the user interacted.
     * This is mostly the case when the user gets a warning or further notice.
     */
    WAITING_FOR_CONFIRMATION,
    /**
     * Task ended with errors, containing an error notice as for the user.
     * This state is a terminal state, meaning if it is set, the task will surely be finished.
     */
    FINISH_ERROR,
    /**
     * Task got cancelled with an cancellation notice for the user.
     * This state is a terminal state, meaning if it is set, the task will surely be finished.
     */
    FINISH_CANCELLED,
    /**
     * Task finished completely without errors or aborts and will tell the user that everything went ok.
     * This state is a terminal state, meaning if it is set, the task will surely be finished.
     */
    FINISH_OK;

    /**
     * Check if new state is allowed, else throw exception.
     *
     * @param newState new state to set
     * @throws java.lang.IllegalStateException thrown if new state is not allowed
     * @throws java.lang.IllegalArgumentException thrown if new state is {@link #READY}
     */
    public void ensureAllowedSwitchTo(TaskState newState) {
        // FINISH_ERROR is reachable from every state, including itself and the other finished
        // states. FINISH_CANCELLED and RUNNING need a state that is not finished, and RUNNING may
        // follow itself. FINISH_OK and WAITING_FOR_CONFIRMATION need READY or RUNNING, so a task
        // cannot finish successfully while it is waiting.
        boolean allowed;
        switch (newState) {
            case FINISH_ERROR:
                allowed = true;
                break;
            case FINISH_CANCELLED:
                allowed = isIn(READY, RUNNING, WAITING_FOR_CONFIRMATION);
                break;
            case FINISH_OK:
                allowed = isIn(READY, RUNNING);
                break;
            case RUNNING:
                allowed = isIn(READY, RUNNING, WAITING_FOR_CONFIRMATION);
                break;
            case WAITING_FOR_CONFIRMATION:
                allowed = isIn(READY, RUNNING);
                break;
            default:
                // READY is never a valid target. A null newState fails earlier, with a
                // NullPointerException from the switch.
                throw new IllegalArgumentException("Next state must be one of values of enum " + TaskState.class.getName() + ".");
        }
        if (!allowed) {
            throw new IllegalStateException("State change not allowed: " + name() + " to " + newState.name());
        }
    }

    /**
     * Check if this entry is in the provided values. If none are provided, {@code false} is returned.
     *
     * @param values values to check
     * @return true if match
     */
    public boolean isIn(TaskState... values) {
        // An explicit null array and an empty argument list both give false.
        if (values != null) {
            for (TaskState value : values) {
                if (this == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
