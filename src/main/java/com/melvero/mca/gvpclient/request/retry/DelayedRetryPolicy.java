package com.melvero.mca.gvpclient.request.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * A fixed number of tries with the same delay before each; a request the server refused with a
 * 4xx status is not sent again.
 */
public class DelayedRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final long DEFAULT_DELAY = 250L;

    private int retryCount;
    private final long delayBeforeRetry;

    public DelayedRetryPolicy() {
        this(DEFAULT_RETRY_COUNT, DEFAULT_DELAY);
    }

    public DelayedRetryPolicy(int retryCount) {
        this(retryCount, DEFAULT_DELAY);
    }

    public DelayedRetryPolicy(int retryCount, long delayBeforeRetry) {
        this.retryCount = retryCount;
        this.delayBeforeRetry = delayBeforeRetry;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void retry(SpiceException e) {
        retryCount = DefaultRetryPolicy.isRefused(e) ? 0 : retryCount - 1;
    }

    @Override
    public long getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
