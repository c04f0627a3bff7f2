/*
 * Runs the GVP client's jobs end to end against the backend server that GvpBackendHarness points
 * it at: signing in with a password and as a trusted device, loading the user and its rights,
 * renewing the token, syncing channels and EPG into the database, loading a paged catalogue and
 * queueing sign-ins. setUp starts Koin, the configuration, the EPG provider and the RoboSpice
 * service before each test, and tearDown clears the process singletons, session listeners and Koin
 * after it. Results come back through listeners run on the main looper. Each test records them in
 * Result or SessionResult and waits with the harness's await, which idles the looper until a done
 * flag is set or 20 seconds pass.
 */
package com.melvero.mca.gvpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.GetUserRequest;
import com.melvero.mca.gvpclient.request.user.GetUserServicesRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * A fresh Robolectric application for each test, passed to every client call that takes one.
     */
    private Application app;

    @Before
    public void setUp() {
        // This must run before any client call, because it starts Koin and the RoboSpice service
        // that requests are executed on.
        app = GvpBackendHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the EPG and recording singletons, the cached rights and any pending
        // session listeners bound to this test's application would reach the next test; stopping
        // Koin lets the next setUp start it again.
        GvpBackendHarness.stop();
    }

    /**
     * The first sign-in uses the password and, going by the harness, trusts the device. The second
     * sign-in must then use the trusted device alone and give a fresh, unexpired, non-anonymous
     * session that becomes the client's current one.
     */
    @Test
    public void signsInWithTheTrustedDeviceAndGetsASession() throws Exception {
        GvpSession userSession = GvpBackendHarness.signIn(app);
        assertNotNull(userSession.accessToken.token);

        // A new start: no session in memory or on disk, so the trusted device signs in.
        GVPClient.setSession(null);
        // commit() writes synchronously, so the stored session is already gone when the
        // trusted-device sign-in starts.
        app.getSharedPreferences("gvpsession", Context.MODE_PRIVATE).edit().clear().commit();
        GvpBackendHarness.SessionResult result = new GvpBackendHarness.SessionResult();
        GVPClient.signInTrustedDevice(app, result);
        result.await();

        assertNull(result.error);
        // A different token shows that a new sign-in ran and the first session was not reused.
        assertNotEquals(userSession.accessToken.token, result.session.accessToken.token);
        assertFalse(result.session.accessToken.isExpired());
        assertFalse(result.session.isAnonymousSession());
        assertEquals(result.session, GVPClient.getSession());
        // The preferences were cleared above, so restore can only find a session here if the
        // trusted-device sign-in saved one.
        assertNotNull(GvpSession.restore(app, GVPClient.getConfiguration(), null));
    }

    /** Records what a request listener is told. */
    static class Result<T> extends GvpRequestListener<T> {
        /**
         * Both callbacks set done, so await also returns on failure, and the test then checks
         * error.
         */
        T value;
        GvpException error;
        boolean done;

        @Override
        public void onGvpRequestSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onGvpRequestFailure(GvpException e) {
            error = e;
            done = true;
        }

        Result<T> await() throws Exception {
            GvpBackendHarness.await(() -> done);
            return this;
        }
    }

    @Test
    public void loadsTheUserAndItsRights() throws Exception {
        GvpSession session = GvpBackendHarness.signIn(app);
        Result<User> user = new Result<>();
        GVPClient.executeRequest(new GetUserRequest(session), user, -1L);
        assertEquals("Ana", user.await().value.firstName);

        final List<Long> rightIds = new ArrayList<>();
        final boolean[] done = {false};
        // rightIds is captured as a final list and done as a one-element array, because the
        // anonymous callback cannot reassign a captured local.
        UserRightsCache.loadUserRights(app, new UserRightsCallback() {
            @Override
            public void onRightsUpdated(List<UserRight> rights, List<Subscription> subscriptions) {
                for (UserRight right : rights) rightIds.add(right.catalogItemId);
                done[0] = true;
            }

            @Override
            public void onRightsLoadFailed() {
                // Failure also ends the wait; the assertion below then fails, with the empty id
                // list as its message.
                done[0] = true;
            }
        });
        GvpBackendHarness.await(() -> done[0]);
        // The list of ids is the failure message, so a wrong set of rights shows which ids came
        // back.
        assertTrue(rightIds.toString(), rightIds.contains(9001L) && rightIds.contains(9002L));
    }

    @Test
    public void renewsTheTokenAndDropsTheOldOne() throws Exception {
        GvpSession session = GvpBackendHarness.signIn(app);
        String oldToken = session.accessToken.token;
        GvpBackendHarness.SessionResult renewed = new GvpBackendHarness.SessionResult();
        // The renewal changes the token on the same session object: afterwards session holds a new
        // token, and restore reads that same token back, so the stored copy was updated as well.
        session.requestUserServices(renewed);
        renewed.await();
        assertNull(renewed.error);
        assertNotEquals(oldToken, session.accessToken.token);
        assertEquals(session.accessToken.token, GvpSession.restore(app, GVPClient.getConfiguration(), null).accessToken.token);

        // A request still signed with the old token is refused by the server.
        GvpSession stale = new GvpSession(app, GVPClient.getConfiguration());
        stale.setAccessToken(new com.melvero.mca.gvpclient.model.AccessToken(oldToken, session.accessToken.expiration));
        Result<Object> refused = new Result<>();
        // The raw casts let a Result<Object> serve as the listener for whatever result type
        // GetUserServicesRequest declares.
        GVPClient.executeRequest((com.melvero.mca.gvpclient.request.GvpRequest) new GetUserServicesRequest(stale), (GvpRequestListener) refused, -1L);
        assertNotNull(refused.await().error);
    }

    @Test
    public void storesTheChannelsAndTheEpgOfATimeRangeAndReadsThemBack() throws Exception {
        GvpBackendHarness.signIn(app);
        EpgManager manager = EpgManager.getInstance(app);
        Result<List<Long>> sync = new Result<>();
        // The test waits on the database itself, not on sync's done flag, until at least one
        // playable channel is stored.
        manager.startEpgSync(sync);
        GvpBackendHarness.await(() -> manager.getDatabase().getPlayableChannelIds().size() > 0);

        EpgDatabase database = manager.getDatabase();
        List<Long> channelIds = database.getPlayableChannelIds();
        LiveChannel channel = database.getChannelById(channelIds.get(0));
        assertNotNull(channel);
        assertTrue(channel.name != null && !channel.name.isEmpty());

        long now = GvpConfiguration.getServerTimeSeconds();
        // Aligned with -1, the start falls on the half hour at or before now. For example, a now
        // of 10:47 gives a start of 10:30 and an end of 16:30.
        long start = EpgManager.alignTimestamp(now, -1, false);
        long end = start + 6 * 3600;
        manager.updateSchedules(channelIds, 0, start, end, "test.epg");
        // With a start of 10:30, later is 13:47: inside the six-hour range and off the half-hour
        // marks.
        long later = start + 3 * 3600 + 17 * 60;
        GvpBackendHarness.await(() -> !database.getSchedulesInRange(channel.id, later, later).isEmpty());

        // Every channel has the one programme airing at a time inside the range.
        for (long id : channelIds) {
            // A range whose two ends are the same instant returns the programmes covering that
            // instant; exactly one per channel means no two programmes stored for a channel
            // overlap there.
            List<LiveSchedule> airing = database.getSchedulesInRange(id, later, later);
            assertEquals(1, airing.size());
            assertEquals(id, airing.get(0).channelId);
            assertTrue(airing.get(0).startTime <= later && later <= airing.get(0).endTime);
        }
        LiveSchedule current = database.getCurrentSchedule(channel.id);
        // The current programme's end is exclusive here, unlike the range check above, where both
        // bounds are inclusive.
        assertTrue(current.startTime <= now && now < current.endTime);
    }

    @Test
    public void loadsAPaginatedCataloguePageByPage() throws Exception {
        GvpBackendHarness.signIn(app);
        final List<Integer> pageSizes = new ArrayList<>();
        // Each page's size is recorded as it arrives through onGvpPageSuccess, while
        // onGvpRequestSuccess still stores the merged list in value.
        Result<GVPPaginatedList<ItaasVodCatalogItem>> all = new Result<GVPPaginatedList<ItaasVodCatalogItem>>() {
            @Override
            public void onGvpPageSuccess(GVPPaginatedList<ItaasVodCatalogItem> page) {
                pageSizes.add(page.list.size());
            }
        };
        // Channel 101 holds 8 titles: a first page of 3 and two more requested after it.
        GVPClient.executePaginated(VodCatalogRequest.create(GVPClient.getConfiguration(), 101, null, null, false, 3),
                -1L, true, all);
        // At 3 per page, 8 titles take three pages: 3, 3 and 2.
        GvpBackendHarness.await(() -> all.done && pageSizes.size() == 3);

        assertNull(all.error);
        assertEquals(8, all.value.count);
        assertEquals(3, (int) pageSizes.get(0));
        int total = 0;
        for (int size : pageSizes) total += size;
        assertEquals(8, total);
        List<String> pids = new ArrayList<>();
        for (ItaasVodCatalogItem item : all.value.list) pids.add(item.pid);
        // Eight distinct pids among the merged items show that no page was repeated or overlapped
        // another.
        assertEquals(8, new java.util.HashSet<>(pids).size());
    }

    @Test
    public void aSignInStartedWhenTheLastOneEndsIsAnswered() throws Exception {
        GvpBackendHarness.signIn(app);
        final GvpBackendHarness.SessionResult second = new GvpBackendHarness.SessionResult();
        // Both outcomes start the second sign-in from inside the first one's callback, so it is
        // queued just as the first ends; the test passes only if that second request is answered
        // and not left waiting.
        GvpSessionListener first = new GvpSessionListener() {
            @Override
            public void onSessionReady(GvpSession session) {
                GVPClient.signInTrustedDeviceQueued(app, second);
            }

            @Override
            public void onSessionError(GvpException error) {
                GVPClient.signInTrustedDeviceQueued(app, second);
            }
        };
        GVPClient.signInTrustedDeviceQueued(app, first);
        second.await();
        assertNull(second.error);
        assertNotNull(first);
        assertNotNull(second.session.accessToken.token);
    }
}
