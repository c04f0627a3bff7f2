package com.melvero.mca.go.home.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.home.adapters.VodCoverAdapter;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen as the app opens it (HomeActivity in the manifest's application), against the
 * backend stand-in: the sections of its recommendation page become rails with their titles and
 * covers; the page's empty section gets no rail.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseFragmentTest {
    private ActivityController<HomeActivity> screen;

    @Before
    public void setUp() throws Exception {
        GvpBackendHarness.signIn(GvpBackendHarness.startApp());
    }

    @After
    public void tearDown() throws Exception {
        // Leaving the screen detaches it from the managers, so answers still on the way reach no view.
        screen.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    @Test
    public void showsTheSectionsOfTheRecommendationPageWithTitlesAndCovers() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        GvpBackendHarness.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name()) != null);
        HomeBrowseFragment fragment = (HomeBrowseFragment) screen.get().getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name());

        GvpBackendHarness.await(() -> titles(fragment).contains("Destacados"));
        List<String> titles = titles(fragment);
        int first = titles.indexOf("Destacados");
        assertEquals(Arrays.asList("Destacados", "Ahora en TV", "Películas para toda la familia", "Series", "Documentales"),
                titles.subList(first, first + 5));
        assertFalse(titles.contains("Próximos estrenos"));

        RecyclerView rails = fragment.getView().findViewById(R.id.home_recyclerView);
        GvpBackendHarness.await(() -> rail(rails, "Destacados") != null);
        RecyclerView covers = rail(rails, "Destacados").findViewById(R.id.recycler_view);
        VodCoverAdapter adapter = (VodCoverAdapter) covers.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals("Código Volcán", adapter.getItem(0).getTitle());
        assertTrue(adapter.getItem(0).getCoverImageUrl().startsWith(System.getProperty("mca.backend.url")));
    }

    private static View rail(RecyclerView rails, String title) {
        for (int i = 0; i < rails.getChildCount(); i++) {
            TextView header = rails.getChildAt(i).findViewById(R.id.text_card_header);
            if (header != null && title.contentEquals(header.getText())) return rails.getChildAt(i);
        }
        return null;
    }

    private static List<String> titles(HomeBrowseFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (ItaasChannel channel : fragment.channelAdapter.channels) titles.add(channel.title);
        return titles;
    }
}
