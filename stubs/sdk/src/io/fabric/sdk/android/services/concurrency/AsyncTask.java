// Stand-in for Fabric's AsyncTask: only its THREAD_POOL_EXECUTOR, a working thread pool.
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncTask {

    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    private AsyncTask() {
    }
}
