/*
 * Registers the test instance on the default EventBus around each test and records every
 * DrawerSelectionEvent, IdRangeEvent, SearchEvent, DialogEvent and ResultEvent it receives in one
 * list, in arrival order. Each test calls static DrawerActions or BaseActions methods, then checks
 * the list's size, order and event fields, so a dropped or doubled event shows as a count
 * mismatch. @Subscribe without a thread mode delivers on the posting thread, so the list is filled
 * by the time each call returns.
 */
package com.melvero.mca.go.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.events.DialogEvent;
import com.melvero.mca.go.events.DrawerSelectionEvent;
import com.melvero.mca.go.events.IdRangeEvent;
import com.melvero.mca.go.events.ResultEvent;
import com.melvero.mca.go.events.SearchEvent;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cl.movistarplay.R;

/** What the drawer and content actions post on the bus for the screens to route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionsRoutingTest {

    /**
     * Shared by all five handlers, so indices follow posting order across event types; JUnit
     * builds a new instance per test method, so each test starts with an empty list.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(DrawerSelectionEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(IdRangeEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(SearchEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(DialogEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(ResultEvent event) {
        posted.add(event);
    }

    @Before
    public void register() {
        // Registration needs @Subscribe methods, which the five handlers provide; unregistering
        // after each test keeps earlier instances from also collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void drawerShortcutsSelectTheirSection() {
        DrawerActions.openHome();
        DrawerActions.openMyTv();
        DrawerActions.openPlans();
        DrawerActions.openSubscriptions();
        // openDetails posts an IdRangeEvent, not a drawer selection; only its first id, 10, is
        // checked.
        DrawerActions.openDetails(10, 20);

        // Five calls give five events, so each shortcut posts exactly one.
        assertEquals(5, posted.size());
        assertEquals(DrawerSection.HOME, ((DrawerSelectionEvent) posted.get(0)).getSection());
        assertEquals(DrawerSection.MY_TV_TRANSACTIONAL, ((DrawerSelectionEvent) posted.get(1)).getSection());
        assertEquals(DrawerSection.D2P, ((DrawerSelectionEvent) posted.get(2)).getSection());
        assertEquals(DrawerSection.MY_ACCOUNT_SUBSCRIPTIONS, ((DrawerSelectionEvent) posted.get(3)).getSection());
        assertEquals(10, ((IdRangeEvent) posted.get(4)).getFirstId());
    }

    @Test
    public void searchesAndAlertsCarryWhatTheActivityReads() {
        BaseActions.searchPeople("  Ricardo Darín ");
        BaseActions.searchGenre("Drama");
        // The empty query posts nothing, which is why only two events arrive.
        BaseActions.searchPeople("");

        assertEquals(2, posted.size());
        SearchEvent people = (SearchEvent) posted.get(0);
        // The query arrives with its surrounding spaces trimmed.
        assertEquals("Ricardo Darín", people.query);
        // The expected field is whatever ChannelIdParser.toCategory builds from Actor and
        // Director, so the test follows that method rather than a fixed string.
        assertEquals(ChannelIdParser.toCategory(new String[]{"Actor", "Director"}), people.searchField);
        assertEquals("Genre", ((SearchEvent) posted.get(1)).searchField);

        // Even with null it posts a DialogEvent carrying the external-URL title and message, an OK
        // button and cancelable set.
        BaseActions.showExternalUrlDialog(null);
        BaseActions.postResult(R.string.dialog_title_external_url, R.string.dialog_message_external_url);

        // Indices 2 and 3 continue the same list after the two search events.
        DialogEvent dialog = (DialogEvent) posted.get(2);
        assertEquals(R.string.dialog_title_external_url, dialog.title);
        assertEquals(R.string.dialog_message_external_url, dialog.messageRes);
        assertEquals(R.string.dialog_button_ok, dialog.positiveText);
        assertTrue(dialog.cancelable);
        ResultEvent result = (ResultEvent) posted.get(3);
        assertEquals(R.string.dialog_title_external_url, result.title);
        assertEquals(R.string.dialog_message_external_url, result.message);
    }
}
