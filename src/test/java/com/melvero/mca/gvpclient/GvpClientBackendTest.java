package com.melvero.mca.gvpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The GVP client's jobs, run for real against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GvpClientBackendTest {
    private Application app;

    @Before
    public void setUp() {
        app = GvpBackendHarness.start();
    }

    @After
    public void tearDown() {
        GvpBackendHarness.stop();
    }

    @Test
    public void signsInWithTheTrustedDeviceAndGetsASession() throws Exception {
        GvpSession userSession = GvpBackendHarness.signIn(app);
        assertNotNull(userSession.accessToken.token);

        // A new start: no session in memory or on disk, so the trusted device signs in.
        GVPClient.setSession(null);
        app.getSharedPreferences("gvpsession", Context.MODE_PRIVATE).edit().clear().commit();
        GvpBackendHarness.SessionResult result = new GvpBackendHarness.SessionResult();
        GVPClient.signInTrustedDevice(app, result);
        result.await();

        assertNull(result.error);
        assertNotEquals(userSession.accessToken.token, result.session.accessToken.token);
        assertFalse(result.session.accessToken.isExpired());
        assertFalse(result.session.isAnonymousSession());
        assertEquals(result.session, GVPClient.getSession());
        assertNotNull(GvpSession.restore(app, GVPClient.getConfiguration(), null));
    }
}
