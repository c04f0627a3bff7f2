package com.melvero.mca.go.thematic.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.thematic.catalog.VodFragment;
import com.melvero.mca.go.thematic.models.ThematicExtras;
import com.melvero.mca.gvpclient.GvpBackendHarness;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The thematic area as the drawer opens it for channel 101 "Cine", signed in against the
 * backend stand-in: the VoD tab lists the channel's movies in its default order, and an order chosen
 * in the filter form brings them back sorted by it.
 * The screen runs on the plain application: the manifest's application hands Koin its localized
 * context, whose Resources (made with the public constructor) load framework drawables through the
 * system class loader, which lies outside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThematicActivityTest {
    private ActivityController<ThematicActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        GuideKoin.loadApp();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (screen != null) screen.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    /** The ids the VoD tab lists, in its order. */
    private List<Long> vodIds() {
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (!(f instanceof VodFragment) || f.getView() == null) continue;
            BaseCoverAdapter<?> covers = (BaseCoverAdapter<?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerview_grid)).getAdapter();
            return covers.getVisibleItemIds(0, covers.getItemCount());
        }
        return Collections.emptyList();
    }

    @Test
    public void theVodTabListsTheChannelsMoviesAndTheChosenOrderSortsThem() throws Exception {
        Intent intent = new Intent().putExtra("extraTA", ThematicExtras.create(101, -1));
        screen = Robolectric.buildActivity(ThematicActivity.class, intent).setup();
        // Order 0 "Destacados": the channel's own order.
        List<Long> channelOrder = Arrays.asList(1001L, 1002L, 1003L, 1005L, 1008L, 1010L, 1013L, 1014L);
        GvpBackendHarness.await(() -> channelOrder.equals(vodIds()));

        // The filter form: order 1 "Título", submitted.
        screen.get().findViewById(R.id.button_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View form = screen.get().findViewById(R.id.filter_form);
        RecyclerView sorts = form.findViewById(R.id.filter_sorttype);
        View title = sorts.getChildAt(1);
        assertEquals("Título", ((TextView) title.findViewById(R.id.filter_subchannel_name)).getText().toString());
        title.performClick();
        form.findViewById(R.id.filter_button_submit).performClick();

        // Código Volcán, Contrarreloj, El Gran Golpe, El Último Tren a Arica, Frontera Sur, Mareas de Invierno, ...
        List<Long> byTitle = Arrays.asList(1003L, 1008L, 1013L, 1001L, 1010L, 1002L, 1005L, 1014L);
        GvpBackendHarness.await(() -> byTitle.equals(vodIds()));
    }
}
