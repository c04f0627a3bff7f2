/*
 * Exercises HeartbeatManager.checkHeartbeat and GVPClient requests directly against the backend
 * that GvpBackendHarness runs, using the session signed in by setUp. Beat records either a result
 * or an error and sets done in both cases, which is what the awaits poll. A movie beat is then
 * checked by reading that movie's resume data back from the server. Another test points the
 * session's API URL at a local socket that never answers, using short GvpRequest timeouts. It
 * restores both in a finally block, because the timeouts are static and the session is shared by
 * later requests.
 */
package com.melvero.mca.go.player.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.type.ItemType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.playback2.GetMovieResumeDataRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playback heartbeat as the VoD player sends it, against the backend stand-in: a movie's beat
 * carries the position the server keeps as the resume point, and a recording the server does not
 * know answers false, which the player takes as a kickout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartbeatManagerTest {
    private Application app;
    private GvpSession session;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        session = GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void movieHeartbeatIsAcceptedAndItsPositionBecomesTheResumePoint() throws Exception {
        ContentItem movie = item(1004, ItemType.MOV);
        Beat beat = new Beat();
        // The position 754 sent with this beat is the value the resume data must later return.
        HeartbeatManager.checkHeartbeat(app, movie, 0, MediaType.MOVIE, 754, beat);
        GvpBackendHarness.await(() -> beat.done);
        assertNull(beat.error);
        assertEquals(Boolean.TRUE, beat.result);

        ResumeData[] resume = new ResumeData[1];
        GVPClient.executeRequest(new GetMovieResumeDataRequest(session, 1004), new GvpRequestListener<ResumeData>() {
            @Override
            public void onGvpRequestSuccess(ResumeData result) {
                resume[0] = result;
            }
        }, -1L);
        GvpBackendHarness.await(() -> resume[0] != null);
        assertEquals(754, resume[0].getTime());
    }

    /** A server that takes the connection and never answers: the resume request times out and fails. */
    @Test
    public void movieResumeRequestToASilentServerFails() throws Exception {
        // The current static timeouts are read first so that the finally block can put them back.
        int connect = ReflectionHelpers.getStaticField(GvpRequest.class, "connectTimeoutMs");
        int read = ReflectionHelpers.getStaticField(GvpRequest.class, "readTimeoutMs");
        String apiUrl = session.gvpConfiguration.apiUrl;
        GvpException[] error = new GvpException[1];
        // Port 0 lets the system pick a free port. The socket listens but is never read from or
        // answered, so the request waits until it times out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Timeouts of 200 ms make the failure arrive quickly instead of after the usual
            // timeouts.
            GvpRequest.setTimeouts(200, 200);
            session.gvpConfiguration.apiUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            GVPClient.executeRequest(new GetMovieResumeDataRequest(session, 1004), new GvpRequestListener<ResumeData>() {
                @Override
                public void onGvpRequestFailure(GvpException e) {
                    error[0] = e;
                }
            }, -1L);
            GvpBackendHarness.await(() -> error[0] != null);
        } finally {
            // The timeouts and URL are restored even if the await fails. Otherwise later requests
            // in the same process would keep them.
            GvpRequest.setTimeouts(connect, read);
            session.gvpConfiguration.apiUrl = apiUrl;
        }
    }

    @Test
    public void recordingTheServerDoesNotKnowAnswersFalse() throws Exception {
        Beat beat = new Beat();
        // A REC item with an id the server does not know gets a false result rather than an error,
        // so error stays null.
        HeartbeatManager.checkHeartbeat(app, item(999999, ItemType.REC), 0, MediaType.MOVIE, 30, beat);
        GvpBackendHarness.await(() -> beat.done);
        assertNull(beat.error);
        assertEquals(Boolean.FALSE, beat.result);
    }

    /**
     * Builds the smallest item the heartbeat needs: an id, a type and a media list holding exactly
     * one Media, whose id is 1.
     */
    private static ContentItem item(long id, ItemType type) {
        ContentItem item = new ContentItem();
        item.id = id;
        item.itemType = type;
        Media media = new Media();
        media.id = 1;
        item.medias = new ArrayList<>();
        item.medias.add(media);
        return item;
    }

    /**
     * Both callbacks set done, so the await ends on either a result or an error. result stays null
     * until onResult is called.
     */
    private static final class Beat implements ResultCallback2 {
        Boolean result;
        GvpException error;
        boolean done;

        @Override
        public void onResult(Boolean result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(GvpException error) {
            this.error = error;
            done = true;
        }
    }
}
