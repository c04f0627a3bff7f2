/*
 * Runs work on a shared pool of ten threads and hands each result back on the activity's UI
 * thread. If the callable throws, the exception is logged and the consumer is never called, so the
 * caller gets no result and no failure signal.
 */
package com.melvero.mca.go.async;

import android.app.Activity;
import android.util.Log;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTask {

    private static final String TAG = "a";

    /**
     * Shared by every call and never shut down in this class; tasks beyond ten running ones wait
     * in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(10);

    private BackgroundTask() {
    }

    // Runs the callable on the pool and hands its result to the consumer on the UI thread
    public static <T> void runInBackground(Activity activity, Callable<T> callable, Consumer<T> consumer) {
        Runnable runnable = () -> {
            try {
                T result = callable.call();
                activity.runOnUiThread(() -> consumer.accept(result));
            } catch (Exception exception) {
                String tag = TAG;
                Log.e(tag, "Background task failed", exception);
            }
        };
        EXECUTOR.submit(runnable);
    }
}
