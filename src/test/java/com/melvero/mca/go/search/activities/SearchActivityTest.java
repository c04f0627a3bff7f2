package com.melvero.mca.go.search.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.search.adapter.SearchPagerAdapter;
import com.melvero.mca.go.search.results.VodSearchFragment;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search (job 15): the search screen as the toolbar's search opens it, signed in against the
 * backend stand-in. A query lists the stand-in's titles that match it on the VoD tab; an empty
 * query searches nothing (the page stays loading).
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
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra("searchField", "KeyWords");
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        activity = controller.get();
        GuideKoin.closeDrmError();
    }

    private VodSearchFragment vodTab() {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        SearchPagerAdapter tabs = (SearchPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            Fragment page = tabs.getItem(i);
            if (page instanceof VodSearchFragment) {
                pager.setCurrentItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return (VodSearchFragment) page;
            }
        }
        throw new AssertionError("no VoD tab");
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(VodSearchFragment page) throws Exception {
        RecyclerView grid = page.getView().findViewById(R.id.recyclerview_grid);
        Field items = BaseCoverAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (VoDItem item : (List<VoDItem>) items.get(grid.getAdapter())) titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void aQueryListsTheMatchingTitlesOnTheVodTab() throws Exception {
        search("valparaiso");
        VodSearchFragment page = vodTab();
        GvpBackendHarness.await(() -> page.getView() != null && page.getView().findViewById(R.id.recyclerview_grid).getVisibility() == View.VISIBLE);

        assertEquals(Arrays.asList("Sombras en Valparaíso"), titles(page));
    }

    @Test
    public void anEmptyQuerySearchesNothing() throws Exception {
        search("");
        VodSearchFragment page = vodTab();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.loading_grid).getVisibility());
        assertTrue(titles(page).isEmpty());
    }
}
