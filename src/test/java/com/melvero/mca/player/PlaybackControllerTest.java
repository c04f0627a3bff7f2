/*
 * Opens PlaybackController against a local StreamServer and a freshly reset DrmManager, then
 * checks how far playback gets. Each listener callback is logged as a string by Events, and
 * waitFor drives the Robolectric main looper until an expected entry appears. The second test
 * needs no server or controller: it checks the text codes PlayerErrorCode.describeEvent builds
 * from an event id, a return code and an optional download failure.
 */
package com.melvero.mca.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.melvero.mca.drm.agent.DrmManager;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.model.type.DrmType;
import com.melvero.mca.playback.DrmMetadata;
import com.melvero.mca.playback.StreamingMode;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * PlaybackController as the player screens drive it. The DRM agent is personalised from credential
 * assets that are not in the checkout, so playback stops at the DRM initialisation, as on a device
 * without them; no credentials are made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackControllerTest {

    /**
     * Created per test and stopped in tearDown, so each test gets its own free port and an empty
     * licence log.
     */
    private StreamServer server;
    private Activity activity;
    /**
     * Receives every status the DRM initialisation started in setUp reports, in order.
     */
    private final List<Integer> drmStatus = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StreamServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears DrmManager's static instance through reflection, so getInstance below builds a
        // new manager and the initialisation runs again in each test instead of reusing a manager
        // left by an earlier test in the same JVM.
        Field instance = DrmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DrmManager.getInstance(RuntimeEnvironment.getApplication())
                .initializeAsync(RuntimeEnvironment.getApplication(), false, true, drmStatus::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutDeviceCredentialsPlaybackStopsAtTheDrmInitialisation() throws Exception {
        // By the time the test body runs, the initialisation must have reported exactly one
        // status, -1, with no looper pumping in between.
        assertEquals("[-1]", drmStatus.toString());
        Events events = new Events();
        PlaybackController controller = open("/pelicula.mpd", DrmType.WIDEVINE, events);
        // Matches the exact text Events.onSourceOpened logs: error type ERRORPLAYREADY, code
        // DRM_INIT_ERROR, fatal true.
        waitFor(() -> events.has("error ERRORPLAYREADY DRM_INIT_ERROR true"));
        // No request reached /licence, so playback ended before any licence was asked for.
        assertTrue(server.licenceRequests.isEmpty());
        assertFalse(controller.isPlaying());
        // The log is the failure message, so a failing run shows the whole event sequence.
        assertFalse(events.log.toString(), events.log.contains("rights true"));
    }

    @Test
    public void playerEventsAreDescribedByEventReasonAndUrlType() {
        int download = VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue();
        VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason =
                VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR;
        // Each expected code is the event id in hex, "_", the failure reason in hex, "_", and then
        // a digit picked from the failing URL.
        String prefix = Integer.toHexString(download) + "_" + Integer.toHexString(reason.getValue()) + "_";
        // A manifest URL gives the digit 0, an audio fragment URL 2, and any other fragment URL 5.
        assertEquals(prefix + "0", PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0,
                new VOOSMPHTTPDownloadFailure("http://cdn/pelicula/Manifest", reason, "HTTP 404")));
        assertEquals(prefix + "2", PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0,
                new VOOSMPHTTPDownloadFailure("http://cdn/Fragments(audio=0)", reason, "HTTP 404")));
        assertEquals(prefix + "5", PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0,
                new VOOSMPHTTPDownloadFailure("http://cdn/Fragments(x=0)", reason, "HTTP 404")));
        // With no download failure, only the event id in hex is returned, with no underscore
        // parts.
        assertEquals(Integer.toHexString(download), PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0, null));

        int drmFail = VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL.getValue();
        // The one-argument form for DRM_FAIL appends "_a" to the hex event id.
        assertEquals(Integer.toHexString(drmFail) + "_a", PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL));
        int open = VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED.getValue();
        int sourceOpen = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_SOURCE_OPEN.getValue();
        // For OPEN_FINISHED, the return code given is appended in hex after the event id.
        assertEquals(Integer.toHexString(open) + "_" + Integer.toHexString(sourceOpen),
                PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, sourceOpen, null));
        assertEquals("DRM_INIT_ERROR", String.valueOf(PlayerErrorCode.DRM_INIT_ERROR));
    }

    private PlaybackController open(String path, DrmType drmType, Events events) {
        // The controller reports to the Events log, so each test reads the callbacks this playback
        // makes.
        PlaybackController controller = new PlaybackController(activity, events, -1, -1, -1, StreamingMode.ONLY_VOD, null);
        // One entry, keyed by the stream URL itself, carrying DASH format and the DRM data that
        // points at this server.
        LinkedHashMap<String, MediaSource> urls = new LinkedHashMap<>();
        urls.put(server.url(path), new MediaSource(drmData(drmType), StreamingFormat.DASH, server.url(path)));
        DrmMetadata metadata = new DrmMetadata();
        metadata.errorData = "sesion-7";
        // Starts playback; the outcome arrives later through the listener, which is why callers
        // use waitFor.
        controller.initPlayback(ContentType.MOVIE, "pelicula-1", true, urls, null, metadata, true);
        return controller;
    }

    private DrmData drmData(DrmType drmType) {
        // Sends any licence request to the server's /licence, where it would be recorded in
        // licenceRequests.
        return new DrmData(drmType, server.url("/licence"), "X-Authentication", "cliente-42");
    }

    /** Runs the main looper until the condition holds, while the player's threads work. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; when it passes, the assertion below fails the test with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs the tasks queued on the main looper, so callbacks the player's threads have
            // posted there reach the listener.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the worker threads make progress between checks.
            Thread.sleep(5);
        }
    }

    /** The listener events, in order. */
    private static final class Events implements PlayerListener {
        /**
         * Each entry is the callback name, plus its key arguments where logged, so has() compares
         * whole strings exactly.
         */
        final List<String> log = new ArrayList<>();

        boolean has(String event) {
            return log.contains(event);
        }

        @Override public void onDrmInitialized(boolean success) { log.add("rights " + success); }
        @Override public void onSourceOpened(ErrorType type, String code, boolean fatal, String message) { log.add("error " + type + " " + code + " " + fatal); }
        @Override public void onSubtitleReady() { log.add("subtitleReady"); }
        @Override public void onFinished() { log.add("finished"); }
        @Override public void onProgress(int ms) { log.add("progress " + ms); }
        @Override public void onLoading() { log.add("loading"); }
        @Override public void onStarted() { log.add("started"); }
        @Override public void onLoadingChanged(boolean loading) { log.add("loadingChanged " + loading); }
        @Override public void onBufferingStarted() { log.add("bufferingStarted"); }
        @Override public void onBufferEmpty() { log.add("bufferEmpty"); }
        @Override public void onPrepared() { log.add("prepared"); }
        @Override public void onTrackChanged(int index, String url, boolean video) { log.add("track " + index); }
        @Override public void onPaused() { log.add("paused"); }
        @Override public void onSeeking() { log.add("seeking"); }
        @Override public void onSeekComplete() { log.add("seekComplete"); }
        @Override public void onCompleted() { log.add("completed"); }
        @Override public void onStopped() { log.add("stopped"); }
    }
}
