/*
 * Checks the guide-by-genre page against schedules that the backend harness serves. setUp starts
 * the harness, adds the cover image loader to Koin and signs in. It runs an EPG sync, waiting
 * until playable channels appear, then fetches tomorrow's schedules and waits until the first
 * channel has a programme at 23:00. The first test works out the day's sports programmes itself by
 * walking each channel through the database. It then hosts EpgGridFragment for day 1 and compares
 * the grid adapter's items with what the fragment reports through the host's Callback. The second
 * test asks for day 3 and expects the error page.
 */
package com.melvero.mca.go.epg.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide by genre: a day's programmes of one genre, read from the EPG database that the
 * backend stand-in filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgGridFragmentTest {
    /** The sports programmes of the stand-in's channels. */
    private static final List<String> SPORTS = Arrays.asList("Fútbol en Vivo", "Resumen Deportivo", "Tenis Internacional", "Pesca al Extremo");

    /**
     * Host that receives the fragment's report. Its fields stay null until onResult runs, which is
     * the condition the tests poll.
     */
    public static class HostActivity extends FragmentActivity implements Callback {
        Integer count;
        Integer day;
        String genre;

        @Override
        public void onResult(ContentType contentType, int code, Integer value, String message) {
            // The code argument carries the result count, which the first test compares with the
            // size of the adapter's list.
            count = code;
            day = value;
            genre = message;
        }
    }

    private EpgDatabase database;
    private List<Long> channelIds;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GuideKoin.start();
        GvpBackendHarness.signIn(app);
        EpgManager manager = EpgManager.getInstance(app);
        // The callbacks are empty. The sync's outcome is observed by polling the database on the
        // line after.
        manager.startEpgSync(new GvpRequestListener<List<Long>>() {
            @Override
            public void onGvpRequestSuccess(List<Long> ids) {
            }

            @Override
            public void onGvpRequestFailure(GvpException error) {
            }
        });
        GvpBackendHarness.await(() -> manager.getDatabase().getPlayableChannelIds().size() > 0);
        database = manager.getDatabase();
        channelIds = database.getPlayableChannelIds();
        // Schedules are in epoch seconds. If the today value were 1,700,000,000,000 ms, this gives
        // 1,700,000,000 + 86,400 = 1,700,086,400.
        long tomorrow = ChannelIdParser.getTodayMillis() / 1000 + 86400;
        manager.updateSchedules(channelIds, 0, tomorrow, tomorrow + 86400, "test.epg");
        // Waits for a programme of the first channel at 23:00 of that day, i.e. tomorrow + 82,800
        // s. Only that one channel is checked before the tests run.
        GvpBackendHarness.await(() -> !database.getSchedulesInRange(channelIds.get(0), tomorrow + 23 * 3600, tomorrow + 23 * 3600).isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void tomorrowsPageListsTheSportsProgrammesOfThatDayInStartOrder() throws Exception {
        long dayStart = ChannelIdParser.getTodayMillis() / 1000 + 86400;
        // 82,800 + 3,540 s puts the end at 23:59 of the same day.
        long dayEnd = dayStart + 23 * 3600 + 59 * 60;
        // Each channel's programmes of the day, one after the other.
        List<Long> expected = new ArrayList<>();
        for (long id : channelIds) {
            // Walks the day one programme at a time. It finds the one airing at t, then jumps t to
            // that programme's end. The walk needs a programme at every instant up to dayEnd,
            // since airing is dereferenced.
            for (long t = dayStart; t < dayEnd; ) {
                LiveSchedule airing = null;
                // A range query at a single instant can include a programme that ends exactly at
                // t. The endTime > t filter drops it, and the last match wins.
                for (LiveSchedule s : database.getSchedulesInRange(id, t, t)) if (s.endTime > t) airing = s;
                if (SPORTS.contains(airing.name)) expected.add(airing.id);
                t = airing.endTime;
            }
        }
        // More than two programmes, so that the start-order check below has something to compare.
        assertTrue(expected.size() > 2);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EpgGridFragment.newInstance(EpgCategory.SPORTS, 1)).commitNow();
        GvpBackendHarness.await(() -> activity.count != null);

        assertEquals(1, (int) activity.day);
        assertEquals("SPORTS", activity.genre);
        RecyclerView grid = activity.findViewById(R.id.recyclerview_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The adapter's list is read from its items field. The cast is unchecked, so a field of
        // another type would only fail inside the loop.
        Field itemsField = BaseCoverAdapter.class.getDeclaredField("items");
        itemsField.setAccessible(true);
        List<LiveSchedule> shown = (List<LiveSchedule>) itemsField.get(grid.getAdapter());
        assertEquals(shown.size(), (int) activity.count);
        List<Long> shownIds = new ArrayList<>();
        long previousStart = 0;
        for (LiveSchedule s : shown) {
            assertTrue(s.name, SPORTS.contains(s.name));
            // Overlap test: a programme that straddles either end of the day still counts as part
            // of it.
            assertTrue(s.startTime <= dayEnd && s.endTime >= dayStart);
            // Start times must never decrease from one item to the next.
            assertTrue(s.startTime >= previousStart);
            previousStart = s.startTime;
            shownIds.add(s.id);
        }
        // Containment, not equality: every sports programme the walk found must be on the grid.
        assertTrue(shownIds.containsAll(expected));
    }

    @Test
    public void aDayPastTheLoadedGuideSaysTheGuideIsNotAvailable() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EpgGridFragment.newInstance(EpgCategory.SPORTS, 3)).commitNow();
        GvpBackendHarness.await(() -> activity.count != null);

        assertEquals(0, (int) activity.count);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_error_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview_grid).getVisibility());
        assertEquals(activity.getString(R.string.epg_results_page_no_epg_text),
                ((android.widget.TextView) activity.findViewById(R.id.text_error_page)).getText().toString());
    }
}
