/*
 * The test starts the backend harness and the home Koin modules, signs in, and clears
 * UserRightsCache both before and after, so cached rights cannot leak between tests. It adds the
 * fragment to a visible activity and waits until the loading indicator is gone. It then checks the
 * held plans through the adapter's items and the offered plan through a laid-out row.
 */
package com.melvero.mca.go.subscriptions.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.home.HomeKoin;
import com.melvero.mca.go.subscriptions.adapter.SubscriptionsAdapter;
import com.melvero.mca.go.subscriptions.model.SubscriptionBean;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.cache.UserRightsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My account, subscriptions, against the backend stand-in: the ones the user holds apart from
 * those the user can still take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Koin starts between the harness start and the sign-in, and that order is kept here.
        Application app = GvpBackendHarness.start();
        HomeKoin.start();
        GvpBackendHarness.signIn(app);
        UserRightsCache.clear();
    }

    @After
    public void tearDown() throws Exception {
        UserRightsCache.clear();
        GvpBackendHarness.stop();
    }

    @Test
    public void heldSubscriptionsAreListedApartFromTheOnesTheUserCanTake() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View screen = fragment.requireView();
        // await keeps polling until the loading view is GONE, which is when the lists are read.
        GvpBackendHarness.await(() -> screen.findViewById(R.id.loading_subscriptions).getVisibility() == View.GONE);

        List<String> held = new ArrayList<>();
        RecyclerView heldList = screen.findViewById(R.id.subscriptions_user_recyclerView);
        // The held names come from the adapter's items rather than from row views, so this list
        // needs no layout pass.
        for (SubscriptionBean each : ((SubscriptionsAdapter) heldList.getAdapter()).getItems()) held.add(each.getName());
        assertEquals(Arrays.asList("Plan Básico", "Plan Premium"), held);

        RecyclerView offered = screen.findViewById(R.id.subscriptions_available_recyclerView);
        // Without measure and layout, getChildAt(0) would return null. The width is fixed at 1080
        // and the height is left unspecified, so the list's measured height covers all of its
        // rows.
        offered.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        offered.layout(0, 0, 1080, offered.getMeasuredHeight());
        // Exactly one plan is offered, and its row shows "Cine Clásico".
        assertEquals(1, offered.getAdapter().getItemCount());
        TextView name = offered.getChildAt(0).findViewById(R.id.text_item_subscription_available_name);
        assertEquals("Cine Clásico", name.getText().toString());

        // With both lists filled, neither empty message nor the error widget shows.
        assertEquals(View.GONE, screen.findViewById(R.id.text_subscriptions_user_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_subscriptions_available_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.widget_subscriptions_user_error).getVisibility());
    }
}
