package de.zalberel.android.core.service;

import android.os.Binder;

/**
 * Binder for separating Activity from Service.
 * Allows to carefully link both components.
 */
public class ServiceBinder<T> extends Binder {

    /**
     * Reference to the used service.
     */
    private final T mService;

    /**
     * Construct binder.
     *
     * @param service service to host for this binder
     */
    public ServiceBinder(T service) {
        mService = service;
    }

    /**
     * Return the wrapped service.
     *
     * @return wrapped service
     */
    public T getService() {
        // Returns the service passed in, so a bound client in the same process calls its methods
        // directly.
        return mService;
    }
}
