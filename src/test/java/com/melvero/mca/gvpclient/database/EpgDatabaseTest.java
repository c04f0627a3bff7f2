/*
 * Writes channels, programmes, favourites and subscriptions into EpgDatabase through the
 * EPGDBProvider registered in setUp, then reads them back through provider URIs with SQL fragments
 * as selections. The program and channel helpers build minimal models. refreshEpgChannels and
 * refreshEpgPrograms run after the saves and before the now-and-next reads. The last two tests
 * check how LiveChannel and LiveSchedule match channel map ids, without touching the database.
 */
package com.melvero.mca.gvpclient.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The EPG database the guide and the live player read, on the app's own provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgDatabaseTest {
    /**
     * An arbitrary instant in seconds. Programmes are placed at NOW - 10 to NOW + 10 and NOW + 10
     * to NOW + 20, so one is on air at NOW and one comes next.
     */
    private static final long NOW = 1_000_000L;
    private EpgDatabase database;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered under the app's authority before EpgDatabase is built, since
        // the database reads and writes through the content resolver.
        Robolectric.setupContentProvider(EPGDBProvider.class, EPGDBProvider.buildAuthority(app));
        database = new EpgDatabase(app);
    }

    /**
     * One id serves as both the constructor's int and epgProgramId, so the ids a query returns can
     * be compared with the ones created; the cast truncates ids above the int range.
     */
    private static LiveSchedule program(long id, long channelId, long start, long end) {
        LiveSchedule s = new LiveSchedule((int) id);
        s.channelId = channelId;
        s.epgProgramId = id;
        s.startTime = start;
        s.endTime = end;
        return s;
    }

    private static LiveChannel channel(long id, LiveSchedule... programs) {
        LiveChannel c = new LiveChannel();
        c.id = id;
        c.channelNumber = id;
        c.isActive = true;
        c.isPlayback = true;
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that the
        // database code can add to or remove from.
        c.programs = new ArrayList<>(Arrays.asList(programs));
        return c;
    }

    /**
     * Three programmes are asked to be trimmed to 2. The trim runs on a thread joined for at most
     * 5 s, so a trim that never returns fails the test instead of hanging it, and the thread is a
     * daemon, so it cannot keep the JVM alive. All three programmes remain afterwards.
     */
    @Test
    public void trimmingAChannelWithMoreRealProgramsThanAskedEnds() throws Exception {
        LiveChannel ch = channel(1, program(11, 1, 0, 10), program(12, 1, 10, 20), program(13, 1, 20, 30));
        Thread trim = new Thread(() -> EpgDatabase.trimPrograms(Collections.singletonList(ch), 2));
        trim.setDaemon(true);
        trim.start();
        trim.join(5000);
        assertFalse(trim.isAlive());
        assertEquals(3, ch.programs.size());
    }

    @Test
    public void removingOneFavoriteKeepsTheOthers() {
        database.saveFavorites(Arrays.asList(1L, 2L, 3L));
        // The favourite is deleted by _id straight through the resolver; the other two must stay,
        // in their saved order.
        database.resolver.delete(EpgDatabase.favoritesUri, "_id=?", new String[]{"2"});
        List<Long> left = new ArrayList<>();
        Cursor c = database.query(EpgDatabase.favoritesUri, null, null, null, null);
        while (c.moveToNext()) left.add(c.getLong(0));
        c.close();
        assertEquals(Arrays.asList(1L, 3L), left);
    }

    @Test
    public void nowAndNextOfTheChannelsNamedByArgumentsAreRead() {
        database.saveSubscribedChannels(Arrays.asList(1L, 2L));
        database.saveChannels(Arrays.asList(
                channel(1, program(11, 1, NOW - 10, NOW + 10), program(12, 1, NOW + 10, NOW + 20)),
                channel(2, program(21, 2, NOW - 10, NOW + 10), program(22, 2, NOW + 10, NOW + 20))), 1);
        database.refreshEpgChannels();
        database.refreshEpgPrograms();
        Uri uri = Uri.parse(EpgDatabase.nowUpcomingTimeUri + "/" + NOW);
        // The selection is only an IN fragment, of the form EpgDatabase.inClause builds, with
        // channel 1 bound; channel 2's programmes must not appear.
        Cursor c = database.query(uri, null, " IN (?)", new String[]{"1"}, null);
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        // the program on air, the placeholder row (-1) at the time and the next one, of channel 1 only
        assertEquals(Arrays.asList(11L, -1L, 12L), ids);
    }

    @Test
    public void onlyTheProgramsOfTheLatestEpgVersionAreRead() {
        database.saveSubscribedChannels(Collections.singletonList(1L));
        database.saveChannels(Collections.singletonList(channel(1, program(11, 1, NOW - 10, NOW + 10))), 1);
        // The same channel is saved under version 1 and then version 2, each with a different
        // programme at the same time. Only the version-2 programme comes back, followed by the
        // placeholder row; no next programme follows, since none was saved.
        database.saveChannels(Collections.singletonList(channel(1, program(21, 1, NOW - 10, NOW + 10))), 2);
        database.refreshEpgChannels();
        database.refreshEpgPrograms();
        Cursor c = database.query(Uri.parse(EpgDatabase.nowUpcomingTimeUri + "/" + NOW), null, " IN (?)", new String[]{"1"}, null);
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        assertEquals(Arrays.asList(21L, -1L), ids);
    }

    @Test
    public void aChannelIsValidOnlyForTheWholeMapIdsItLists() {
        LiveChannel ch = channel(1);
        // 12 is a substring of 112 but not one of the listed ids, so matching must compare whole
        // comma-separated entries.
        ch.channelMaps = "112,3";
        assertFalse(ch.isValidForUserChannelMap(12));
        assertTrue(ch.isValidForUserChannelMap(112));
    }

    @Test
    public void aProgramIsValidOnlyForTheWholeMapIdsItLists() {
        LiveSchedule s = program(11, 1, 0, 10);
        // 1 is a prefix of both 10 and 12 but is not listed, so it must not match.
        s.channelMaps = "10,12";
        assertFalse(s.isValidForUserChannelMap(1));
        assertTrue(s.isValidForUserChannelMap(12));
    }
}
