package de.zalberel.android.core.service;

/**
 * Listener for updates of a specific data holder.
 */
public interface Listener<T> {

    /**
     * Receive updated data.
     *
     * @param data updated data
     */
    void onUpdate(T data);
}
