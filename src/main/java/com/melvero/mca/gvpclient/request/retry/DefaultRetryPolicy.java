package com.melvero.mca.gvpclient.request.retry;

import com.melvero.mca.gvpclient.throwables.GVPServerResponseException;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * RoboSpice's retries with a growing delay (3 tries, 2.5 s, doubled each time), except that a
 * request the server refused with a 4xx status is not sent again.
 */
public class DefaultRetryPolicy extends com.octo.android.robospice.retry.DefaultRetryPolicy {
    private boolean refused;

    public DefaultRetryPolicy() {
        super(DEFAULT_RETRY_COUNT, DEFAULT_DELAY_BEFORE_RETRY, 2f);
    }

    @Override
    public int getRetryCount() {
        return refused ? 0 : super.getRetryCount();
    }

    @Override
    public void retry(SpiceException e) {
        refused = isRefused(e);
        super.retry(e);
    }

    static boolean isRefused(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof GVPServerResponseException) {
                return ((GVPServerResponseException) cause).isClientError();
            }
        }
        return false;
    }
}
