package de.zalberel.android.core.service;

/**
 * This listener can be passed to a task running in a worker thread to update it from inside the worker task.
 */
public interface TaskProgressListener {

    /**
     * Update the absolute progress of the task.
     *
     * @param absoluteProgress - {@code 0...N}
     * @param indeterminate - {@code false} if absolute progress represents a progress to a specific value; otherwise {@code true}
     */
    void updateProgress(long absoluteProgress, boolean indeterminate);

    /**
     * Update the task message.
     *
     * @param message message
     */
    void updateMessage(String message);
}
