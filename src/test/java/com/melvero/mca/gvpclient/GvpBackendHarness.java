package com.melvero.mca.gvpclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.database.EPGDBProvider;
import com.melvero.mca.gvpclient.di.ModuleRegistry;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.stubs.backend.BackendServer;
import com.octo.android.robospice.SpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts what the app starts for the GVP client, pointed at the backend stand-in: Koin with the
 * client's modules, the GVP configuration, the RoboSpice service and the EPG provider.
 */
public final class GvpBackendHarness {
    static final String USER = "ana.rojas";
    static final String PASSWORD = "Clave.2024";

    static {
        BackendServer.start();
    }

    private GvpBackendHarness() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        KoinStarter.start(app);
        ModuleRegistry.INSTANCE.start();
        return startClient(app);
    }

    /** The app as the manifest starts it (its application started Koin); the client's services then. */
    public static Application startApp() {
        return startClient(RuntimeEnvironment.getApplication());
    }

    private static Application startClient(Application app) {
        // Robolectric restores the system properties after each test: mca.backend.url names the stand-in again.
        BackendServer.start();
        // One device for every test, so the user's list of trusted devices does not fill up.
        GvpConfigManager.INSTANCE.getClient().deviceId = "mca-test-device";

        Robolectric.setupContentProvider(EPGDBProvider.class, EPGDBProvider.buildAuthority(app));
        SpiceService.setIsJunit(true);
        ComponentName service = new ComponentName(app, GVPSpiceService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        GVPSpiceService spiceService = Robolectric.setupService(GVPSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, spiceService.onBind(new Intent()));
        GVPClient.startSpiceService(app, GVPSpiceService.class);
        return app;
    }

    public static void stop() throws Exception {
        // The EPG and recording managers are process singletons bound to the test's application.
        java.lang.reflect.Field epg = com.melvero.mca.gvpclient.cache.EpgManager.class.getDeclaredField("instance");
        epg.setAccessible(true);
        epg.set(null, null);
        java.lang.reflect.Field pvr = com.melvero.mca.gvpclient.cache.PvrRecordingManager.class.getDeclaredField("instance");
        pvr.setAccessible(true);
        pvr.set(null, null);
        // The user's rights are a process cache too: a later test's granted right would not be seen.
        com.melvero.mca.gvpclient.cache.UserRightsCache.clear();
        GVPClient.setSession(null);
        GVPClient.stopSpiceManager();
        // A sign-in still running when the test ended would queue every later test's sign-ins.
        java.lang.reflect.Field listeners = GVPClient.class.getDeclaredField("sessionListeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        KoinStarter.stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what a session listener is told. */
    static final class SessionResult implements GvpSessionListener {
        GvpSession session;
        GvpException error;
        boolean done;

        @Override
        public void onSessionReady(GvpSession session) {
            this.session = session;
            done = true;
        }

        @Override
        public void onSessionError(GvpException error) {
            this.error = error;
            done = true;
        }

        SessionResult await() throws Exception {
            GvpBackendHarness.await(() -> done);
            return this;
        }
    }

    /** Signs in as the test user, which also trusts this device. */
    public static GvpSession signIn(Application app) throws Exception {
        SessionResult result = new SessionResult();
        GVPClient.signInAsUser(app, result, USER, PASSWORD);
        result.await();
        if (result.error != null) throw result.error;
        return result.session;
    }
}
