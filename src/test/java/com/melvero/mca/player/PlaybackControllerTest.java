package com.melvero.mca.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.insidesecure.drm.agent.downloadable.custodian.android.DRMTechnology;
import com.insidesecure.drm.agent.downloadable.custodian.android.PKIType;
import com.melvero.mca.drm.agent.DrmManager;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.model.Track;
import com.melvero.mca.drm.model.type.DrmType;
import com.melvero.mca.playback.DrmMetadata;
import com.melvero.mca.playback.StreamingMode;
import com.melvero.mca.playlist.type.ContentType;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetIndex;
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
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** PlaybackController as the player screens drive it, against a local stream and licence server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackControllerTest {

    private StreamServer server;
    private ActivityController<Activity> screen;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StreamServer();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        Context app = RuntimeEnvironment.getApplication();
        ShadowBuild.setTags("release-keys");
        // The DRM agent is a process singleton; each test starts from a device personalised with its
        // credentials, without the host-dependent root check.
        Field instance = DrmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (!Custodian.isInitialized()) {
            Map<PKIType, byte[]> credentials = new EnumMap<>(PKIType.class);
            for (PKIType type : PKIType.values()) {
                credentials.put(type, ("credencial " + type).getBytes("UTF-8"));
            }
            Custodian.initializeCustodian(new Custodian.Initialization(app, "firma".getBytes("UTF-8"), credentials,
                    DRMTechnology.PLAYREADY, DRMTechnology.WIDEVINE));
        }
        DrmManager.getInstance(app).initializeAsync(app, false, true, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsPausesSeeksToTheEndAndStops() throws Exception {
        Events events = new Events();
        PlaybackController controller = open("/pelicula.mpd", DrmType.WIDEVINE, events);
        waitFor(() -> events.has("subtitleReady"));
        // The player screen asks for the rights once the stream is prepared.
        controller.hideSubtitles();
        waitFor(() -> events.has("rights true"));
        StreamServer.LicenceRequest licence = server.licenceRequests.get(0);
        assertEquals("cliente-42", licence.headers.getFirst("X-Authentication"));
        assertEquals("sesion-7", licence.headers.getFirst("X-PlaySessionId"));

        controller.resume();
        assertTrue(controller.isPlaying());
        assertEquals(60000, controller.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5000, controller.getCurrentPosition());
        // Leaving the screen pauses playback, and coming back resumes it.
        screen.pause();
        assertFalse(controller.isPlaying());
        screen.resume();
        assertTrue(controller.isPlaying());

        controller.pause();
        assertFalse(controller.isPlaying());
        assertEquals(30000, controller.seekTo(30000));
        assertEquals(30000, controller.getCurrentPosition());
        controller.resume();
        assertTrue(controller.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> events.has("finished"));
        assertFalse(controller.isPlaying());

        controller.stopPlayer(null);
        waitFor(() -> controller.getDuration() == 0);
    }

    @Test
    public void selectsAudioAndSubtitleTracks() throws Exception {
        Events events = new Events();
        PlaybackController controller = open("/serie.mpd", DrmType.WIDEVINE, events);
        waitFor(() -> events.has("subtitleReady"));
        List<String> languages = new ArrayList<>();
        for (Track track : controller.getTrackList()) {
            languages.add(track.language);
        }
        assertEquals("[es, en]", languages.toString());

        controller.selectAudioTrack(1);
        controller.selectSubtitleTrack(1);
        VOOSMPAssetIndex selected = engine(controller).getCurrentSelection();
        assertEquals(1, selected.getAudioIndex());
        assertEquals(1, selected.getSubtitleIndex());

        controller.selectSubtitleTrack(-1);
        assertEquals(-1, engine(controller).getCurrentSelection().getSubtitleIndex());
    }

    @Test
    public void refusedRightsKeepTheStreamFromPlaying() throws Exception {
        server.licenceStatus = 403;
        Events events = new Events();
        PlaybackController controller = open("/estreno.mpd", DrmType.PLAYREADY, events);
        waitFor(() -> events.has("subtitleReady"));
        controller.hideSubtitles();
        waitFor(() -> events.has("rights false"));
        StreamServer.LicenceRequest licence = server.licenceRequests.get(0);
        assertEquals("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense", licence.headers.getFirst("SOAPAction"));
        assertTrue(licence.body, licence.body.contains("cliente-42"));

        controller.resume();
        String drmFailure = PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL, 0, null);
        waitFor(() -> events.has("error ERRORPLAYREADY " + drmFailure + " true"));
        assertFalse(controller.isPlaying());
    }

    @Test
    public void unreadableStreamReportsThePlayerAndNetworkErrors() throws Exception {
        String url = server.url("/perdida/Manifest");
        Events events = new Events();
        open("/perdida/Manifest", DrmType.WIDEVINE, events);
        String download = PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0,
                new VOOSMPHTTPDownloadFailure(url, VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR, "HTTP 404"));
        String open = PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                VO_OSMP_RETURN_CODE.VO_OSMP_ERR_SOURCE_OPEN.getValue(), null);
        waitFor(() -> events.has("error ERRORMEDIAPLAYER " + open + " true"));
        assertTrue(events.log.toString(), events.has("error ERRORMEDIAPLAYER " + download + " false"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Events offline = new Events();
        open("/perdida/Manifest", DrmType.WIDEVINE, offline);
        String noNetwork = PlayerErrorCode.describeEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);
        waitFor(() -> offline.has("error NETWORK_ERROR " + noNetwork + " true"));
    }

    @Test
    public void setupFailuresReportTheirPlayerErrorCodes() throws Exception {
        Events noUrl = new Events();
        PlaybackController controller = new PlaybackController(activity, noUrl, -1, -1, -1, StreamingMode.ONLY_VOD, null);
        LinkedHashMap<String, MediaSource> urls = new LinkedHashMap<>();
        urls.put(null, new MediaSource(drmData(DrmType.WIDEVINE), StreamingFormat.DASH, null));
        controller.initPlayback(ContentType.MOVIE, "pelicula-1", true, urls, null, null, true);
        waitFor(() -> noUrl.has("error ERRORSYSTEM MEDIA_URL_NOT_VALID true"));

        ShadowBuild.setTags("test-keys");
        Events insecure = new Events();
        open("/pelicula.mpd", DrmType.WIDEVINE, insecure);
        waitFor(() -> insecure.has("error ERRORPLAYREADY DRM_INIT_ERROR true"));
        assertEquals(-1001, DrmManager.peekInstance().getStatus());
    }

    private PlaybackController open(String path, DrmType drmType, Events events) {
        PlaybackController controller = new PlaybackController(activity, events, -1, -1, -1, StreamingMode.ONLY_VOD, null);
        LinkedHashMap<String, MediaSource> urls = new LinkedHashMap<>();
        urls.put(server.url(path), new MediaSource(drmData(drmType), StreamingFormat.DASH, server.url(path)));
        DrmMetadata metadata = new DrmMetadata();
        metadata.errorData = "sesion-7";
        controller.initPlayback(ContentType.MOVIE, "pelicula-1", true, urls, null, metadata, true);
        return controller;
    }

    private DrmData drmData(DrmType drmType) {
        return new DrmData(drmType, server.url("/licence"), "X-Authentication", "cliente-42");
    }

    private static CustodianPlayer engine(PlaybackController controller) throws Exception {
        Field player = VisualOnPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return (CustodianPlayer) player.get(controller.player);
    }

    /** Runs the main looper until the condition holds, while the player's threads work. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The listener events, in order. */
    private static final class Events implements PlayerListener {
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
