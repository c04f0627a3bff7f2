/*
 * Drives DelayedRetryPolicy and DefaultRetryPolicy with network failures that wrap a GVP server
 * error of a chosen HTTP status, then reads the remaining retry count and delay after each retry
 * call. A 5xx status uses up one attempt, while 401 and 404 set the count to 0. A policy built
 * from a session also stops once the session's token has only 30 s left.
 */
package com.melvero.mca.gvpclient.request.retry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.throwables.GVPServerResponseException;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * When a failed GVP request is sent again, and when it is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryPoliciesTest {

    /**
     * Each test picks the HTTP status the policy sees by wrapping it in a
     * GVPServerResponseException that is the cause of a NetworkException.
     */
    private static SpiceException failure(int httpStatus) {
        return new NetworkException("failed", new GVPServerResponseException(httpStatus));
    }

    @Test
    public void delayedPolicyRetriesWithTheSameDelayUntilItsCountIsSpent() {
        DelayedRetryPolicy policy = new DelayedRetryPolicy(3, 250L);
        // With a count of 3, the retry calls leave 2, then 1, then 0. tries starts at 1 for the
        // first send and grows to 3, and the delay stays at 250 ms between sends.
        int tries = 1;
        while (true) {
            policy.retry(failure(503));
            if (policy.getRetryCount() <= 0) break;
            assertEquals(250L, policy.getDelayBeforeRetry());
            tries++;
        }
        assertEquals(3, tries);
    }

    @Test
    public void refusedRequestsAreNotRetried() {
        DelayedRetryPolicy delayed = new DelayedRetryPolicy(3, 250L);
        delayed.retry(failure(404));
        assertEquals(0, delayed.getRetryCount());

        DefaultRetryPolicy growing = new DefaultRetryPolicy();
        long firstDelay = growing.getDelayBeforeRetry();
        growing.retry(failure(500));
        assertEquals(2, growing.getRetryCount());
        // Each retry of DefaultRetryPolicy doubles the delay: a first delay d becomes 2d after one
        // 500.
        assertEquals(2 * firstDelay, growing.getDelayBeforeRetry());
        growing.retry(failure(401));
        assertEquals(0, growing.getRetryCount());
    }

    @Test
    public void aRequestSignedWithAnExpiredTokenIsNotRetried() {
        GvpConfiguration configuration = new GvpConfiguration(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:9/service3.0/", null, 26, "CL", null, null, "es-CL", "26", "key");
        GvpSession session = new GvpSession(RuntimeEnvironment.getApplication(), configuration);
        long now = GvpConfiguration.getServerTimeSeconds();
        session.setAccessToken(new AccessToken("T1", now + 3600));

        DelayedRetryPolicy policy = new DelayedRetryPolicy(session, 250L);
        int count = policy.getRetryCount();
        policy.retry(failure(503));
        assertEquals(count - 1, policy.getRetryCount());

        // With 30 s left on the token, retrying ends. The test only shows that the cut-off lies
        // somewhere between 30 s and 3600 s.
        session.setAccessToken(new AccessToken("T1", now + 30));
        policy.retry(failure(503));
        assertEquals(0, policy.getRetryCount());
    }
}
