/*
 * Loads a subscription's offer the way its detail screen does. setUp starts the harness, loads
 * OfferTestModule's Koin bindings and signs in, in that order. Each test points a
 * SubscriptionPurchaseLoader at a recording Screen, calls load with the application and an id, and
 * waits for a settled state. Subscription 9003, not held, comes back NOT_PURCHASED with a price of
 * 4990. Subscription 9002 is given a right on the backend before loading, so it comes back
 * PURCHASED, with that right passed to the screen.
 */
package com.melvero.mca.go.h.e.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melvero.mca.go.callbacks.ProductView;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A subscription's offer as its detail screen gets it from the backend: its price while the user
 * does not hold it, purchased once a right is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPurchaseLoaderTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = GvpBackendHarness.start();
        OfferTestModule.load();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void stop() throws Exception {
        GvpBackendHarness.stop();
    }

    /** Records the last offer shown. */
    private static final class Screen implements ProductView {
        ItaasSubscription subscription;
        /**
         * Set only by showLiveChannelsWithPrice, together with the price that the first test
         * checks.
         */
        SubscriptionPurchaseLoader.PurchaseState state;
        PriceItem price;
        UserRight right;

        @Override public void showPurchaseStatus(PurchaseStatusType status, long id) { }
        @Override public void setUserRight(UserRight userRight) { right = userRight; }
        @Override public void showSubscription(ItaasSubscription subscription) { this.subscription = subscription; }
        @Override public void showPrice(PriceItem price) { }
        @Override public void hidePrice(PriceItem price) { }
        @Override public void showLiveChannels(List<ItaasLiveChannel> channels) { }
        @Override public void showVodCatalog(List<ItaasVodCatalogItem> items, String pidParent) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }

        @Override
        public void showLiveChannelsWithPrice(SubscriptionPurchaseLoader.PurchaseState purchaseState, List<ItaasLiveChannel> channels, PriceItem price) {
            state = purchaseState;
            this.price = price;
        }
    }

    private Screen load(long subscriptionId) throws Exception {
        Screen screen = new Screen();
        SubscriptionPurchaseLoader loader = new SubscriptionPurchaseLoader();
        loader.listener = screen;
        loader.load(app, subscriptionId);
        // A report of UNKNOWN does not end the wait; only a settled state such as PURCHASED or
        // NOT_PURCHASED does.
        GvpBackendHarness.await(() -> screen.state != null && screen.state != SubscriptionPurchaseLoader.PurchaseState.UNKNOWN);
        return screen;
    }

    @Test
    public void subscriptionNotHeldIsOfferedAtItsMonthlyPrice() throws Exception {
        Screen screen = load(9003);
        assertEquals(9003L, screen.subscription.id);
        assertEquals(SubscriptionPurchaseLoader.PurchaseState.NOT_PURCHASED, screen.state);
        // A delta of 0 requires the exact float 4990.
        assertEquals(4990f, screen.price.getPrice(), 0f);
    }

    @Test
    public void subscriptionWithARightIsPurchased() throws Exception {
        // The right is granted before load, so the loader's requests see it. Without it, 9002
        // would be reported like 9003.
        BackendServer.grantRight("ana.rojas", 9002);
        Screen screen = load(9002);
        assertEquals(SubscriptionPurchaseLoader.PurchaseState.PURCHASED, screen.state);
        assertNotNull(screen.right);
        // The right handed to the screen refers to the same catalogue id as the subscription
        // loaded.
        assertEquals(9002L, screen.right.catalogItemId);
    }
}
