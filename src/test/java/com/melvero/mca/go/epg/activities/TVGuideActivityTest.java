package com.melvero.mca.go.epg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter2;
import com.melvero.mca.go.epg.controller.EPGController;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.epg.widgets.EPGRecyclerView;
import com.melvero.mca.go.epg.widgets.EPGViewPager;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The TV guide as the drawer opens it, signed in against the backend stand-in: every
 * channel of the EPG gets a row showing what airs now, a day and time chosen in the time dialog
 * moves every row to what airs then, a swipe on a row moves every row, those the list keeps bound
 * off screen too, to that programme's start, and a time past the loaded guide is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TVGuideActivityTest {
    private TVGuideActivity activity;
    private EpgDatabase database;
    private List<Long> channelIds;

    @Before
    public void setUp() throws Exception {
        // The clocks of the server and the app at 21:40 today, ten minutes from Ritmo Latino's
        // changes of programme (on half hours), so the rows are the same on every run.
        long clock = ChannelIdParser.getTodayMillis() / 1000 + 21 * 3600 + 40 * 60;
        BackendServer.setClock(clock);
        GvpConfiguration.setServerTimeOffset(clock);
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        database = syncEpg(app);
        channelIds = database.getPlayableChannelIds();
        GuideKoin.screens(app);
        activity = Robolectric.buildActivity(TVGuideActivity.class).setup().get();
        GuideKoin.closeDrmError();
        GvpBackendHarness.await(() -> list() != null && list().getEpgAdapter().channels != null && rowsShow(ChannelIdParser.now() / 1000));
    }

    /**
     * The EPG the app syncs after login: the channels, today and the next two days (each day's chunk
     * comes on its own). The sync has ended, so a screen opened later is not told of it.
     */
    public static EpgDatabase syncEpg(Application app) throws Exception {
        EpgManager manager = EpgManager.getInstance(app);
        boolean[] ended = new boolean[1];
        manager.startEpgSync(new GvpRequestListener<List<Long>>() {
            @Override
            public void onGvpRequestSuccess(List<Long> ids) {
                ended[0] = true;
            }

            @Override
            public void onGvpRequestFailure(GvpException error) {
                ended[0] = true;
            }
        });
        GvpBackendHarness.await(() -> manager.getDatabase().getPlayableChannelIds().size() > 0);
        // The sync's end, when it is told (a sync already running when the test began may not tell it).
        for (long end = System.currentTimeMillis() + 20000; !ended[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        EpgDatabase database = manager.getDatabase();
        List<Long> channelIds = database.getPlayableChannelIds();
        long today = ChannelIdParser.getTodayMillis() / 1000;
        manager.updateSchedules(channelIds, 0, today, today + 3 * 86400, "test.epg");
        for (long hour = 12; hour <= 60; hour += 24) {
            long time = today + hour * 3600;
            GvpBackendHarness.await(() -> !database.getSchedulesInRange(channelIds.get(0), time, time).isEmpty());
        }
        return database;
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (activity != null) activity.finish();
        // The clocks back to the device's: the next sign-in signs its requests with the app's.
        BackendServer.setClock(System.currentTimeMillis() / 1000);
        GvpConfiguration.setServerTimeOffset(System.currentTimeMillis() / 1000);
        GvpBackendHarness.stop();
    }

    private EPGRecyclerView list() {
        return activity.findViewById(R.id.listview);
    }

    private String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** The programme of a channel that airs at the time, from the EPG database. */
    private long airing(long channelId, long time) {
        for (LiveSchedule s : database.getSchedulesInRange(channelId, time, time)) {
            if (s.startTime <= time && s.endTime > time) return s.id;
        }
        return -1;
    }

    /** Whether every row on screen shows the programme that airs at the time. */
    private boolean rowsShow(long time) {
        EPGRecyclerView list = list();
        if (list.getChildCount() == 0) return false;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewPager pager = list.getChildAt(i).findViewById(R.id.viewpager_epg_list);
            if (pager == null) continue;
            EpgChannelAdapter2 programmes = (EpgChannelAdapter2) pager.getAdapter();
            if (programmes.getCount() == 0) return false;
            LiveSchedule shown = programmes.getSchedule(pager.getCurrentItem());
            if (shown.id != airing(programmes.getChannelId(), time)) return false;
        }
        return true;
    }

    /**
     * Opens the time dialog from the filter bar, moves its day pager (-1: the last day it offers)
     * and, unless hour is -1, its hour, and accepts.
     */
    static void choose(TVGuideActivity activity, int day, int hour) {
        activity.findViewById(R.id.button_select_time_epg_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("epgFilterDialog");
        ViewPager days = dialog.getView().findViewById(R.id.viewpager_day_picker_date_dialog);
        days.setCurrentItem(day == -1 ? days.getAdapter().getCount() - 1 : day, false);
        if (hour != -1) ((TimePicker) dialog.getView().findViewById(R.id.time_picker_date_dialog)).setCurrentHour(hour);
        dialog.getView().findViewById(R.id.accept_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyChannelHasARowAndTheChosenDayMovesTheRowsToWhatAirsThen() throws Exception {
        assertEquals(channelIds.size(), list().getEpgAdapter().channels.size());
        for (int i = 0; i < channelIds.size(); i++) {
            assertTrue(channelIds.contains(list().getEpgAdapter().channels.get(i).id));
        }

        long now = ChannelIdParser.now() / 1000;
        choose(activity, 1, -1);
        // Tomorrow at about this time (the dialog keeps the hour and rounds the minutes).
        GvpBackendHarness.await(() -> list().getEpgAdapter().currentTimestamp > now + 86400 - 3600);
        long chosen = list().getEpgAdapter().currentTimestamp;
        assertTrue(chosen < now + 86400 + 3600);
        GvpBackendHarness.await(() -> rowsShow(chosen));
        assertFalse(rowsShow(now));
    }

    @Test
    public void inTwoDaysARowShowsThatDaysProgrammesThoughTheyRepeatTodaysOrder() throws Exception {
        // Ritmo Latino airs its two programmes in the same order every other day: in two days at
        // 21:40 its 24 hours of programmes are today's but for their ids and times. The EPG is
        // loaded a day further.
        long now = ChannelIdParser.now() / 1000;
        long today = ChannelIdParser.getTodayMillis() / 1000;
        EpgManager.getInstance(activity).updateSchedules(channelIds, 0, today + 3 * 86400, today + 4 * 86400, "test.epg");
        GvpBackendHarness.await(() -> channelIds.stream().allMatch(id -> airing(id, now + 3 * 86400) != -1));
        List<LiveChannel> rows = list().getEpgAdapter().channels;
        for (int i = 0; i < rows.size(); i++) if ("Ritmo Latino".equals(rows.get(i).name)) list().scrollToPosition(i);
        choose(activity, 2, -1);

        GvpBackendHarness.await(() -> list().getEpgAdapter().currentTimestamp > now + 2 * 86400 - 3600);
        GvpBackendHarness.await(() -> rowsShow(list().getEpgAdapter().currentTimestamp));
    }

    @Test
    public void aDayPastTheLoadedGuideIsRefusedAndTheRowsStay() throws Exception {
        // The dialog offers the days the guide has; late on the last one is past its end.
        long now = ChannelIdParser.now() / 1000;
        choose(activity, -1, 23);

        GvpBackendHarness.await(() -> shownMessage() != null);
        assertEquals(activity.getString(R.string.epg_selected_time_not_available), shownMessage());
        assertTrue(rowsShow(now));
        View live = activity.findViewById(R.id.button_return_to_live_epg_filter);
        assertEquals(View.VISIBLE, live.getVisibility());
    }

    /**
     * Whether nothing is left that reloads the rows: the recordings the guide fetches on opening are
     * in, and so are the programmes that reloads.
     */
    private boolean settled() throws Exception {
        PvrRecordingManager recordings = PvrRecordingManager.getInstance(activity);
        Field loading = EPGController.class.getDeclaredField("loading");
        loading.setAccessible(true);
        return recordings.isRecentlyUpdated() && !recordings.isFetching()
                && !(boolean) loading.get(list().getEpgAdapter().filterListener);
    }

    /** A finger's swipe to the left over a row's programmes, given to the list as a user's touch. */
    private void swipe(EPGViewPager pager) {
        EPGRecyclerView list = list();
        int[] at = new int[2], origin = new int[2];
        pager.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + pager.getWidth() * 0.9f, y = at[1] - origin[1] + pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 7; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 15 * i, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.7f, y, 0));
    }

    @Test
    public void aSwipedRowMovesTheRowsKeptJustOffScreenToItsProgrammesStartToo() throws Exception {
        EPGRecyclerView list = list();
        List<LiveChannel> rows = list.getEpgAdapter().channels;
        int below = list.getLastVisiblePosition() + 1;
        // The row below the screen has its programmes before it comes on screen, so it takes a swipe.
        GvpBackendHarness.await(() -> settled() && list.getEpgAdapter().pagerAdapters.get(rows.get(below).id).getCount() > 1);
        // Two rows up: the top two leave the screen and the list keeps them bound.
        int dy = list.getChildAt(2).getTop() - list.getChildAt(0).getTop();
        list.scrollBy(0, dy);
        EPGViewPager pager = list.getLayoutManager().findViewByPosition(below).findViewById(R.id.viewpager_epg_list);

        // Swiped on until the time is past what one of the top rows shows now.
        long now = ChannelIdParser.now() / 1000;
        long top = rows.get(0).id, second = rows.get(1).id;
        long time;
        do {
            long start = ((EpgChannelAdapter2) pager.getAdapter()).getSchedule(pager.getCurrentItem() + 1).startTime;
            swipe(pager);
            GvpBackendHarness.await(() -> {
                pager.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return list.getEpgAdapter().currentTimestamp == start;
            });
            time = start;
        } while (airing(top, time) == airing(top, now) && airing(second, time) == airing(second, now));
        long chosen = time;
        GvpBackendHarness.await(() -> rowsShow(chosen));

        list.scrollBy(0, -dy);
        assertEquals(0, list.getFirstVisiblePosition());
        GvpBackendHarness.await(() -> rowsShow(chosen));
    }
}
