package com.melvero.mca.go.search.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.activities.TVGuideActivityTest;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.search.adapter.SearchPagerAdapter;
import com.melvero.mca.go.search.results.BaseSearchFragment;
import com.melvero.mca.go.search.results.SearchLiveFragment;
import com.melvero.mca.go.search.results.SearchResultsFragment;
import com.melvero.mca.go.search.results.VodSearchFragment;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.Normalizer;
import java.time.Duration;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search: the search screen as the toolbar's search opens it, signed in against the
 * backend stand-in, with the EPG's channels synced. A query lists the stand-in's matches on each
 * tab (all, VoD, live) and the tabs show their counts; a sort order chosen in the filter form
 * applies on submit; an empty query searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchActivityTest {
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        // The live tab searches only when the EPG has channels.
        TVGuideActivityTest.syncEpg(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        // Destroyed, so it leaves the event bus.
        if (controller != null) controller.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    private void search(String query) {
        search(query, "KeyWords");
    }

    private void search(String query, String field) {
        controller = Robolectric.buildActivity(SearchActivity.class, searchIntent(query, field)).setup();
        activity = controller.get();
        GuideKoin.closeDrmError();
    }

    /** The search as BaseActivity starts it for a query in a field (KeyWords, Genre, the people). */
    private static Intent searchIntent(String query, String field) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra("searchField", field);
        return intent;
    }

    /** Shows the tab of the page class and returns its page. */
    private BaseSearchFragment<?> tab(Class<?> page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        SearchPagerAdapter tabs = (SearchPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (page.isInstance(tabs.getSearchFragment(i))) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return tabs.getSearchFragment(i);
            }
        }
        throw new AssertionError("no tab " + page.getSimpleName());
    }

    /** The titles a page lists once its results are on screen, sorted. */
    private static List<String> titles(BaseSearchFragment<?> page) throws Exception {
        List<String> titles = shown(page);
        Collections.sort(titles);
        return titles;
    }

    /** The titles a page lists once its results are on screen, in their order. */
    private static List<String> shown(BaseSearchFragment<?> page) throws Exception {
        GvpBackendHarness.await(() -> page.getView() != null && page.getView().findViewById(R.id.recyclerview_grid).getVisibility() == View.VISIBLE);
        RecyclerView grid = page.getView().findViewById(R.id.recyclerview_grid);
        Field items = BaseCoverAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Object item : (List<?>) items.get(grid.getAdapter())) {
            titles.add(item instanceof VoDItem ? ((VoDItem) item).getTitle() : ((LiveSchedule) item).name);
        }
        return titles;
    }

    private List<String> tabTitles() {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.title_tab)).getText().toString());
        return titles;
    }

    @Test
    public void aQueryListsItsMatchesOnEveryTabAndTheTabsCountThem() throws Exception {
        search("puerto");

        // The series and its next airing on channel 4, and the cooking show's on channel 8.
        assertEquals(Arrays.asList("Cocina de Puerto", "Puerto Escondido", "Puerto Escondido"), titles(tab(SearchResultsFragment.class)));
        assertEquals(Arrays.asList("Puerto Escondido"), titles(tab(VodSearchFragment.class)));
        assertEquals(Arrays.asList("Cocina de Puerto", "Puerto Escondido"), titles(tab(SearchLiveFragment.class)));
        assertEquals(Arrays.asList(activity.getString(R.string.demand_title_all),
                activity.getString(R.string.demand_title_vod) + " (1)",
                activity.getString(R.string.demand_title_live) + " (2)"), tabTitles());
    }

    @Test
    public void aCastNameAndAGenreListTheirContents() throws Exception {
        // A cast name tapped in a content's info: the name in quotes, searched in the people.
        search("\"Emilia Reyes\"", ChannelIdParser.toCategory(new String[]{"Actor", "Director"}));
        BaseSearchFragment<?> vod = tab(VodSearchFragment.class);
        assertEquals(Arrays.asList("El Cóndor y la Niña"), titles(vod));

        // A genre tapped there: its films and series.
        controller.newIntent(searchIntent("Infantil", "Genre"));
        GvpBackendHarness.await(() -> titles(vod).equals(Arrays.asList("Aventuras del Pudú", "El Cóndor y la Niña", "Mi Amigo el Robot")));
    }

    /** A genre's search, once the screen has turned, still searches the genre when an order is applied. */
    @Test
    public void aGenreSearchStillSearchesTheGenreAfterTheScreenTurns() throws Exception {
        List<String> infantil = Arrays.asList("Aventuras del Pudú", "El Cóndor y la Niña", "Mi Amigo el Robot");
        search("Infantil", "Genre");
        assertEquals(infantil, titles(tab(VodSearchFragment.class)));

        controller.recreate();
        activity = controller.get();
        BaseSearchFragment<?> vod = tab(VodSearchFragment.class);
        assertEquals(infantil, titles(vod));

        stageTitleOrder();
        activity.findViewById(R.id.filter_button_submit).performClick();
        assertEquals(infantil, shown(vod));
    }

    @Test
    public void anOrderChosenInTheFilterFormAppliesWhenTheFormIsSubmitted() throws Exception {
        search("el");
        BaseSearchFragment<?> vod = tab(VodSearchFragment.class);
        List<String> first = shown(vod);
        List<String> byTitle = new ArrayList<>(first);
        byTitle.sort(Comparator.comparing(t -> Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()));
        assertNotEquals(byTitle, first);

        // The footer opens the filter form; "Título" is staged and the results stay until submit.
        stageTitleOrder();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first, shown(vod));

        activity.findViewById(R.id.filter_button_submit).performClick();
        GvpBackendHarness.await(() -> shown(vod).equals(byTitle));
    }

    /** Opens the filter form from the footer and stages the "Título" order, not yet submitted. */
    private void stageTitleOrder() {
        activity.findViewById(R.id.footbar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView orders = activity.findViewById(R.id.filter_sorttype);
        String title = activity.getResources().getStringArray(R.array.default_orderings_array)[1];
        for (int i = 0; i < orders.getChildCount(); i++) {
            View row = orders.getChildAt(i);
            if (((TextView) row.findViewById(R.id.filter_subchannel_name)).getText().toString().equals(title)) row.performClick();
        }
    }

    @Test
    public void aQueryWithoutMatchesEndsInNoContentAfterItsFallbackSearches() throws Exception {
        // Exact, then ghost, then fuzzy: the last one comes back empty too and the chain stops.
        search("zzz");
        View page = tab(VodSearchFragment.class).getView();
        GvpBackendHarness.await(() -> page.findViewById(R.id.linearlayout_error_page).getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.no_content_text), ((TextView) page.findViewById(R.id.text_error_page)).getText().toString());
        assertEquals(activity.getString(R.string.demand_title_vod) + " (0)", tabTitles().get(1));
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        search("");
        BaseSearchFragment<?> page = tab(VodSearchFragment.class);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.loading_grid).getVisibility());
        RecyclerView grid = page.getView().findViewById(R.id.recyclerview_grid);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
