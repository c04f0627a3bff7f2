/*
 * Exercises the downloads persistence through LocalSourceImpl over a Room DownloadDatabase.
 * Content items with their DownloadItemInfo are written, replaced, updated, looked up, deleted and
 * read back, and a version-1 database file is opened through the migrations. Every test except the
 * migration one gets a fresh in-memory database from openDatabase, wrapped by source, and
 * closeDatabase shuts it. The episode helper builds the stored items, which differ only in id and
 * download. The migration test writes its own file at the app's database path and clears the
 * DownloadDatabase singleton field by reflection, so that getDatabase opens that file.
 */
package com.melvero.mca.go.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.data.download.DrmDownloader;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.go.data.download2.DownloadState;
import com.melvero.mca.go.data.download2.DownloadStateUtilsKt;
import com.melvero.mca.gvpclient.model.AgeRating;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.type.MovieType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

/**
 * The downloads table through the given Room implementation, on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDatabaseTest {

    private DownloadDatabase database;
    private LocalSourceImpl source;

    @Before
    public void openDatabase() {
        // A new in-memory database per test, so no rows survive from one test to the next;
        // allowMainThreadQueries lets DAO calls such as update run on the test thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DownloadDatabase.class).allowMainThreadQueries().build();
        // Dispatchers.IO is handed to LocalSourceImpl; the tests read right after each call, so
        // they rely on insert and the other calls having finished when they return.
        source = new LocalSourceImpl(database, Dispatchers.getIO());
    }

    @After
    public void closeDatabase() {
        // Closing the in-memory database discards all of its rows.
        database.close();
    }

    /**
     * Every field here except id and download is fixed, so a read-back item can be checked against
     * these values; id is the row key and the title is built from it, and info may be null.
     */
    private static ContentItem episode(long id, DownloadItemInfo info) {
        ContentItem item = new ContentItem();
        item.id = id;
        item.title = "Capítulo " + id;
        item.seriesTitle = "Serie";
        item.movieType = MovieType.EPISODE;
        item.seasonNumber = 2;
        item.episodeNumber = 5;
        item.duration = 2700;
        item.ageRating = new AgeRating();
        item.ageRating.code = "TE";
        Media media = new Media();
        media.id = 7;
        item.medias = Collections.singletonList(media);
        // Only the language code of this subtitle is checked after the round trip.
        item.subtitles = Collections.singletonList(new Subtitle(3, "http://127.0.0.1/sub.vtt", "spa"));
        item.download = info;
        return item;
    }

    @Test
    public void insertedDownloadReadsBackWithItsTracksAndDates() {
        DownloadItemInfo info = new DownloadItemInfo("ux", "track");
        info.path = "/downloads/42/42_DASH.manifest";
        info.audioSelected = new DrmDownloader.Track.LanguageTrack(1, "Español", "spa");
        info.videoSelected = new DrmDownloader.Track.VideoTrack(0, 2_500_000);
        // A fixed instant in epoch milliseconds, compared after reading back, so the stored date
        // keeps its full millisecond value.
        info.licenceDate = new Date(1_700_000_000_000L);
        source.insert(episode(42, info));

        List<ContentItem> all = source.getAll();
        assertEquals(1, all.size());
        ContentItem stored = all.get(0);
        assertEquals("Capítulo 42", stored.title);
        assertEquals(MovieType.EPISODE, stored.movieType);
        assertEquals("TE", stored.ageRating.code);
        assertEquals(7L, stored.medias.get(0).id);
        assertEquals("spa", stored.subtitles.get(0).language.code);
        DownloadItemInfo download = stored.download;
        assertEquals("/downloads/42/42_DASH.manifest", download.path);
        // The selected tracks come back as their concrete subclasses; a different subclass would
        // make these casts throw ClassCastException.
        assertEquals("spa", ((DrmDownloader.Track.LanguageTrack) download.audioSelected).getCode());
        assertEquals(2_500_000, ((DrmDownloader.Track.VideoTrack) download.videoSelected).getBitrate());
        assertNull(download.subtitleSelected);
        // The createdDate the object held at insert is the one stored.
        assertEquals(info.createdDate, download.createdDate);
        assertEquals(new Date(1_700_000_000_000L), download.licenceDate);
        // The state is never set in this test, so what is stored is the value the constructor
        // gave, UnknownState's name.
        assertEquals(DownloadState.UnknownState.INSTANCE.getStateName(), download.state);
    }

    @Test
    public void progressAndStateReplaceTheStoredRow() {
        DownloadItemInfo info = new DownloadItemInfo("ux", "track");
        source.insert(episode(42, info));

        info.progress = 60;
        // Copied before the state changes, so the stored previousState is the Unknown state name.
        info.previousState = info.state;
        info.state = DownloadState.DownloadingState.INSTANCE.getStateName();
        // The same id 42 a second time: the count of 1 below shows the row is replaced, not
        // duplicated.
        source.insert(episode(42, info));
        DownloadItemInfo downloading = source.getAll().get(0).download;
        assertEquals(1, source.getAll().size());
        assertEquals(60, downloading.progress);
        assertTrue(DownloadStateUtilsKt.isDownloading(downloading.state));
        assertEquals(DownloadState.UnknownState.INSTANCE.getStateName(), downloading.previousState);

        info.progress = 100;
        info.state = DownloadState.DownloadedState.INSTANCE.getStateName();
        // The DAO update matches the existing row by id and reports one row changed.
        assertEquals(1, database.getDownloadItemDao().update(episode(42, info)));
        ContentItem done = source.getAll().get(0);
        assertEquals(100, done.download.progress);
        // With state DOWNLOADED and progress 100 the item counts as downloaded.
        assertTrue(done.isDownloaded());
    }

    @Test
    public void itemWithoutDownloadReadsBackWithoutOne() {
        // A null download is stored, and it reads back as null, so isDownloaded is false.
        source.insert(episode(7, null));
        ContentItem stored = source.getAll().get(0);
        assertNull(stored.download);
        assertFalse(stored.isDownloaded());
    }

    @Test
    public void existsAndDeleteFollowTheStoredIds() {
        source.insert(episode(1, new DownloadItemInfo("ux", "a")));
        source.insert(episode(2, new DownloadItemInfo("ux", "b")));
        // exists finds a row by the item's id alone: a probe with id 1 and no download still
        // matches the stored item 1.
        assertTrue(source.exists(episode(1, null)));
        assertFalse(source.exists(episode(3, null)));

        // Only row 1 goes; row 2 stays, as the next checks show.
        source.deleteById(1);
        assertEquals(1, source.getAll().size());
        assertEquals(2L, source.getAll().get(0).id);
        assertFalse(source.exists(episode(1, null)));

        source.deleteAll();
        assertTrue(source.getAll().isEmpty());
    }

    @Test
    public void downloadsReadBackInTheOrderTheyWereStarted() {
        DownloadItemInfo later = new DownloadItemInfo("ux", "a");
        // 100 s after the earlier download, which is inserted second.
        later.createdDate = new Date(1_700_000_200_000L);
        DownloadItemInfo earlier = new DownloadItemInfo("ux", "b");
        earlier.createdDate = new Date(1_700_000_100_000L);
        source.insert(episode(1, later));
        source.insert(episode(2, earlier));

        List<ContentItem> all = source.getAll();
        // getAll returns the earlier createdDate first (…100_000 before …200_000), not the
        // insertion order.
        assertEquals(2L, all.get(0).id);
        assertEquals(1L, all.get(1).id);
    }

    /**
     * A database left by the first version of the app opens through the migrations, and its rows
     * get the defaults of the columns added since.
     */
    @Test
    public void versionOneDatabaseIsMigratedToTheCurrentSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file takes the name that getDatabase opens, so Room later finds this hand-built
        // version-1 database there.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("download_database"), null);
        old.execSQL("CREATE TABLE `VoDPlayableItem` (`id` INTEGER NOT NULL, `seriesId` INTEGER NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `title` TEXT, `ageRating` TEXT, `description` TEXT, `duration` INTEGER NOT NULL, `movieType` INTEGER, `aftdQualities` INTEGER NOT NULL, `medias` TEXT, `trailers` TEXT, `subtitles` TEXT, `distributor` TEXT, `commercializationType` INTEGER, `transparentProviderType` INTEGER, `providerId` INTEGER NOT NULL, `sourceProductType` INTEGER NOT NULL, `sourceProductId` INTEGER NOT NULL, `defaultLanguageOrders` TEXT, `userQuality` INTEGER NOT NULL, `coverImageUrl` TEXT, `landscapeImageUrl` TEXT, `editorialImageUrl` TEXT, `expirationDate` INTEGER NOT NULL, `licenseEnd` INTEGER NOT NULL, `pathD2p` TEXT, `sizeD2p` REAL, `subtitleD2p` TEXT, `audioD2p` TEXT, `videoD2p` TEXT, `progressD2p` INTEGER, `progressUpdating` INTEGER, `created_dateD2p` INTEGER, `licence_dateD2p` INTEGER, `error_messageD2p` TEXT, `stateD2p` TEXT, `statesD2p` TEXT, `uxReference` TEXT, `trackId` TEXT, PRIMARY KEY(`id`))");
        // One finished row (progress 100, state DOWNLOADED) with only the NOT NULL columns and a
        // few others filled.
        old.execSQL("INSERT INTO `VoDPlayableItem` (`id`, `seriesId`, `seasonNumber`, `episodeNumber`, `title`, `duration`, `aftdQualities`, `providerId`, `sourceProductType`, `sourceProductId`, `userQuality`, `expirationDate`, `licenseEnd`, `progressD2p`, `stateD2p`) VALUES (5, 0, 0, 0, 'Película', 5400, 0, 0, 0, 0, 0, 0, 0, 100, 'DOWNLOADED')");
        // SQLite's user_version, which Room reads to choose the migrations to run starting from 1.
        old.setVersion(1);
        // Closed so that Room opens the file afresh.
        old.close();

        // The app's database is a process singleton: one opened by an earlier test goes first.
        java.lang.reflect.Field open = DownloadDatabase.class.getDeclaredField("INS");
        // The field is private and static, so it is made accessible and set with a null target.
        open.setAccessible(true);
        open.set(null, null);
        // Opens the file written above and runs the migrations from version 1 up to the current
        // schema.
        DownloadDatabase migrated = DownloadDatabase.Companion.getDatabase(context);
        List<ContentItem> items = new LocalSourceImpl(migrated, Dispatchers.getIO()).getAll();
        assertEquals(1, items.size());
        ContentItem item = items.get(0);
        assertEquals("Película", item.title);
        // Columns absent in version 1 read as their defaults: null text, zero numbers.
        assertNull(item.seriesTitle);
        assertEquals(0, item.closingCreditsStartTime);
        assertEquals(0L, item.scheduleId);
        // The old DOWNLOADED state and progress 100 survive the migration.
        assertTrue(item.isDownloaded());
        migrated.close();
    }
}
