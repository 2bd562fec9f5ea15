/*
 * Runs loadInBackground on an AsyncTask worker, keeps its result or thrown exception, and reports
 * both on the main thread through onEndLoading, with onStartLoading called first. The inner task
 * is created once per instance, and an AsyncTask executes only once, so run can be used once per
 * DataLoadTask.
 */
package de.zalberel.android.core;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public abstract class DataLoadTask<T> {

    private final Task mTask = new Task();
    private T mResult;
    private Exception mError;
    private boolean mHasData;
    private boolean mSuccess;

    private final class Task extends AsyncTask<Void, Void, Void> {

        @Override protected void onPreExecute() {
            super.onPreExecute();
            onStartLoading();
        }

        @Override protected Void doInBackground(Void... voids) {
            try {
                mResult = loadInBackground();
            } catch (Exception e) {
                if (!isCancelled()) {
                    App.logError("Error executing data load task.", e);
                }
                mError = e;
            }
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // hasData is false for null or an empty array, collection or map, and true for any
            // other non-null result; a failed load leaves mResult null, so hasData is false too.
            // E.g. an empty list gives success true and hasData false.
            if (mResult == null) {
                mHasData = false;
            } else if (mResult.getClass().isArray()) {
                mHasData = Array.getLength(mResult) > 0;
            } else if (mResult instanceof Collection) {
                mHasData = !((Collection) mResult).isEmpty();
            } else if (mResult instanceof Map) {
                mHasData = !((Map) mResult).isEmpty();
            } else {
                mHasData = true;
            }

            mSuccess = mError == null;

            onEndLoading(mSuccess, mHasData, mResult, mError);
        }
    }

    public void run() {
        mTask.execute();
    }

    public void cancel() {
        mTask.cancel(true);
    }

    protected void onStartLoading() {
    }

    protected abstract T loadInBackground() throws Exception;

    protected abstract void onEndLoading(boolean success, boolean hasData, T result, Exception error);
}
