package com.melvero.mca.go.epg.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The guide by genre and time: a genre chosen in the TV guide's filter opens the genre's
 * pages on the chosen day, and a genre chosen in their own filter reloads them. The stand-in's
 * programmes of the user's channels (data/channels.json); "Cine en Familia" is a film of the
 * children's genre (GENRE_CHILDREN_ID), which the kids' pages add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPGFilterActivityTest {
    private static final Set<String> KIDS = titles("Aventuras del Pudú", "Ciencia Divertida", "Cuentos de la Abuela", "Cine en Familia");

    private Application app;
    private ActivityController<?> guide;
    private ActivityController<EPGFilterActivity> pages;

    private static Set<String> titles(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    @Before
    public void setUp() throws Exception {
        // The clocks of the server and the app at 8:00 today: tomorrow at 21:00 is more than a day
        // and a half away, and the server takes the app's signed requests at any hour of the run.
        long clock = ChannelIdParser.getTodayMillis() / 1000 + 8 * 3600;
        BackendServer.setClock(clock);
        GvpConfiguration.setServerTimeOffset(clock);
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        TVGuideActivityTest.syncEpg(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (pages != null) pages.pause().stop().destroy();
        if (guide != null) guide.pause().stop().destroy();
        // The clocks moved back to the device's: the next sign-in signs its requests with it.
        BackendServer.setClock(System.currentTimeMillis() / 1000);
        GvpConfiguration.setServerTimeOffset(System.currentTimeMillis() / 1000);
        GvpBackendHarness.stop();
    }

    /** Opens the filter from the foot bar, ticks the genre and submits. */
    private static void filter(Activity activity, EpgCategory genre) {
        activity.findViewById(R.id.footbar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView genres = activity.findViewById(R.id.filter_genres_epg);
        genres.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        genres.layout(0, 0, 480, 800);
        genres.findViewHolderForAdapterPosition(genre.index).itemView.performClick();
        activity.findViewById(R.id.filter_button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles the day's page lists. */
    private Set<String> shown(int day) throws Exception {
        FragmentActivity activity = pages.get();
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + day).getView();
        RecyclerView grid = page.findViewById(R.id.recyclerview_grid);
        Field items = BaseCoverAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        Set<String> titles = new HashSet<>();
        if (grid.getVisibility() == View.VISIBLE) {
            for (LiveSchedule s : (List<LiveSchedule>) items.get(grid.getAdapter())) titles.add(s.name);
        }
        return titles;
    }

    private int currentPage() {
        return pages.get().getCurrentPage();
    }

    @Test
    public void kidsChosenInTheGuideForTomorrowNightListTomorrowsKidsProgrammes() throws Exception {
        guide = Robolectric.buildActivity(TVGuideActivity.class).setup();
        GuideKoin.closeDrmError();
        TVGuideActivityTest.choose((TVGuideActivity) guide.get(), 1, 21);
        filter(guide.get(), EpgCategory.KIDS);

        Intent opened = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(EPGFilterActivity.class.getName(), opened.getComponent().getClassName());
        pages = Robolectric.buildActivity(EPGFilterActivity.class, opened).setup();
        GvpBackendHarness.await(() -> currentPage() == 1 && KIDS.equals(shown(1)));
    }

    @Test
    public void aGenreChosenInThePagesFilterReloadsTheDayWithItsProgrammeTypes() throws Exception {
        Intent intent = new Intent().putExtra("genreValue", EpgCategory.SPORTS.index)
                .putExtra("selected_timestamp", GvpConfiguration.getServerTimeSeconds() + 2 * 86400);
        pages = Robolectric.buildActivity(EPGFilterActivity.class, intent.setClass(app, EPGFilterActivity.class)).setup();
        GuideKoin.closeDrmError();
        Set<String> sports = titles("Fútbol en Vivo", "Resumen Deportivo", "Tenis Internacional", "Pesca al Extremo");
        GvpBackendHarness.await(() -> currentPage() == 2 && sports.equals(shown(2)));

        // Each genre by its programme types: films, series, shows, kids (with the children's
        // films) and the others (news, short films, miniseries).
        Object[][] genres = {
                {EpgCategory.FILMS, titles("Cine de Medianoche", "Estreno de la Semana", "Cine en Familia")},
                {EpgCategory.SERIES, titles("Puerto Escondido", "La Hacienda", "Comedia de Oficina")},
                {EpgCategory.TVSHOWS, titles("Reportajes al Sur", "Detrás de Cámaras", "Desierto Vivo", "Cielos del Norte", "Rutas del Cobre",
                        "Top 20", "Concierto Acústico", "Buenos Días Valpo", "Cocina de Puerto", "Estelar de la Noche", "Hielos Eternos",
                        "Iglesias de Madera", "Mitos del Sur", "Teatro en Casa")},
                {EpgCategory.KIDS, KIDS},
                {EpgCategory.OTHERS, titles("Noticiero Central", "Mesa de Debate", "El Tiempo", "Última Hora", "Entrevista Abierta", "Tránsito en Vivo")}};
        for (Object[] genre : genres) {
            filter(pages.get(), (EpgCategory) genre[0]);
            GvpBackendHarness.await(() -> currentPage() == 2 && genre[1].equals(shown(2)));
        }
    }
}
