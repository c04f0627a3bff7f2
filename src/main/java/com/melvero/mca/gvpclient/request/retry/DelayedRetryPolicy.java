package com.melvero.mca.gvpclient.request.retry;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * A fixed number of tries with the same delay before each; a request the server refused with a
 * 4xx status is not sent again, nor one signed with a session token that has expired since.
 */
public class DelayedRetryPolicy implements RetryPolicy {
    public static final long DEFAULT_DELAY = 250L;

    private int retryCount;
    private final long delayBeforeRetry;
    private GvpSession session;

    public DelayedRetryPolicy() {
        this(GvpRequest.maxRetries, DEFAULT_DELAY);
    }

    /** GvpRequest.maxRetries tries for a request signed with the session's token. */
    public DelayedRetryPolicy(GvpSession session, long delayBeforeRetry) {
        this(GvpRequest.maxRetries, delayBeforeRetry);
        this.session = session;
    }

    /** GvpRequest.maxRetries tries for a request built from the configuration alone. */
    public DelayedRetryPolicy(GvpConfiguration configuration, long delayBeforeRetry) {
        this(GvpRequest.maxRetries, delayBeforeRetry);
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
        boolean expired = session != null && session.accessToken != null && session.accessToken.isExpired();
        retryCount = DefaultRetryPolicy.isRefused(e) || expired ? 0 : retryCount - 1;
    }

    @Override
    public long getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
