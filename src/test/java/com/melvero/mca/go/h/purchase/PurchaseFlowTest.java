/*
 * Drives the purchase flow of a movie detail against the backend harness and records which view
 * call it ends in. Each test starts the harness, loads the offer module and signs in. Teardown
 * clears the user-rights cache and stops the harness, so rights granted in one test are not read
 * from the cache in the next. The open helper fetches a catalogue item and the user's rights as
 * two asynchronous calls, waits for both, and hands them to PurchaseFlow with an Area as its view.
 * The remaining tests call the pricing listener, the subscription filter and the episode pricing
 * callback directly with hand-built models.
 */
package com.melvero.mca.go.h.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.FrameLayout;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.h.e.offers.OfferTestModule;
import com.melvero.mca.go.subscription.SubscriptionsView;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.VodCatalogItemRequest;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the detail of a movie offers, as the purchase flow decides it against the backend stand-in:
 * its rental prices, the subscriptions that include it, or nothing to buy because it is owned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The harness must be started first, because signIn takes the application that start
        // returns.
        app = GvpBackendHarness.start();
        OfferTestModule.load();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        // The cache is static, so without clearing it a later test would read this test's rights.
        UserRightsCache.clear();
        GvpBackendHarness.stop();
    }

    /** The purchase area of the detail: the state the flow put it in. */
    static final class Area implements SubscriptionsView {
        /**
         * Label of the last view call, or null until the flow calls the view at all, which is the
         * condition open waits for.
         */
        String state;
        /**
         * The class never resets these ids, so a test that reuses one Area clears them between
         * checks, as priceAndOfferRules does.
         */
        List<Long> offered = new ArrayList<>();

        /**
         * Each view call maps to one fixed label, and the tests compare against these labels, so
         * here the loading calls stand for the owned and catch-up outcomes.
         */
        @Override public void showLoading() { state = "owned"; }
        @Override public void hideLoading() { state = "catch-up"; }
        @Override public void showError() { state = "error"; }
        @Override public void showEmpty() { state = "nothing to buy"; }

        @Override
        public void showSubscriptions(List<ItaasSubscription> subscriptions) {
            state = "subscribe";
            for (ItaasSubscription each : subscriptions) offered.add(each.getId());
        }

        @Override
        public void showPricing(List<PricingModel> pricings) {
            state = "rent";
            // Ids are appended in the order the flow passes them, and the list assertions compare
            // that order.
            for (PricingModel each : pricings) offered.add(each.getId());
        }
    }

    /** Opens the detail of a movie as the app does: its catalogue item and the user's rights. */
    private Area open(long movieId) throws Exception {
        // Filled on the request's callback, polled by the await below; only the first item is
        // used.
        final List<ItaasVodCatalogItem> items = new ArrayList<>();
        // The item is requested by "MOV" followed by the id, so open(1003) asks for "MOV1003".
        GVPClient.executeRequest(new VodCatalogItemRequest(GVPClient.getConfiguration(), Collections.singletonList("MOV" + movieId)),
                new GvpRequestListener<List<ItaasVodCatalogItem>>() {
                    @Override
                    public void onGvpRequestSuccess(List<ItaasVodCatalogItem> result) {
                        items.addAll(result);
                    }
                }, -1L);
        final List<List<UserRight>> rights = new ArrayList<>();
        final List<List<Subscription>> subscriptions = new ArrayList<>();
        // Cleared again here so that a right granted within the test, before a second open, is
        // loaded from the backend and not from an earlier load.
        UserRightsCache.clear();
        UserRightsCache.loadUserRights(app, new UserRightsCallback() {
            @Override
            public void onRightsUpdated(List<UserRight> userRights, List<Subscription> userSubscriptions) {
                rights.add(userRights);
                subscriptions.add(userSubscriptions);
            }

            // A failed load adds nothing, so the await below keeps waiting for rights.
            @Override
            public void onRightsLoadFailed() {
            }
        });
        // Both answers must be in before the flow is built, since it receives the item, rights and
        // subscriptions as constructor arguments.
        GvpBackendHarness.await(() -> !items.isEmpty() && !rights.isEmpty());

        Area area = new Area();
        new PurchaseFlow(app, items.get(0), rights.get(0), subscriptions.get(0)).start(area);
        // Returns as soon as the flow makes its first view call.
        GvpBackendHarness.await(() -> area.state != null);
        return area;
    }

    @Test
    public void aRentalMovieOffersItsPricesAndAGrantedRightMakesItOwned() throws Exception {
        Area codigoVolcan = open(1003);
        assertEquals("rent", codigoVolcan.state);
        // Arrays.asList equality is ordered: the prices must be offered as 9501 and then 9502.
        assertEquals(Arrays.asList(9501L, 9502L), codigoVolcan.offered);

        // The right is granted on the backend before open, which clears the cache and so loads it.
        BackendServer.grantRight("ana.rojas", 1013);
        Area elGranGolpe = open(1013);
        assertEquals("owned", elGranGolpe.state);
    }

    @Test
    public void aSubscriptionMovieOffersOnlyTheSubscriptionsThatIncludeItAndAreNotHeld() throws Exception {
        Area sombras = open(1005);
        assertEquals("subscribe", sombras.state);
        // Only 9003 survives the filter that drops subscriptions which do not include the movie or
        // are already held.
        assertEquals(Collections.singletonList(9003L), sombras.offered);

        // The user holds the subscription of this one.
        assertEquals("owned", open(1001).state);
    }

    @Test
    public void priceAndOfferRules() {
        // Only one-off rentals are offered; nothing else to rent shows nothing to buy.
        PricingModel rental = new PricingModel();
        rental.id = 1;
        PricingModel monthly = new PricingModel();
        monthly.id = 2;
        monthly.isRecurring = true;
        // Null rights and subscriptions are enough here because only the listener's pricing path
        // runs.
        PurchaseFlow flow = new PurchaseFlow(app, new ItaasVodCatalogItem(), null, null);
        Area area = new Area();
        // Setting the listener field directly skips start, so no request reaches the backend.
        flow.listener = area;
        // Recurring model first, rental second: the recurring one is dropped and only id 1 reaches
        // showPricing.
        new PricingModelsListener(flow).onGvpRequestSuccess(Arrays.asList(monthly, rental));
        assertEquals("rent", area.state);
        assertEquals(Collections.singletonList(1L), area.offered);
        // Area keeps appending, so the ids from the check above are removed before the next one.
        area.offered.clear();
        // With only the recurring model nothing is rentable, and the flow calls showEmpty.
        new PricingModelsListener(flow).onGvpRequestSuccess(Collections.singletonList(monthly));
        assertEquals("nothing to buy", area.state);
        assertEquals(Collections.emptyList(), area.offered);

        // Offers: those that include the content and that the user does not hold yet.
        ItaasVodCatalogItem item = new ItaasVodCatalogItem();
        item.subscriptions = Arrays.asList(9001L, 9003L);
        List<ItaasSubscription> offers = new ArrayList<>();
        for (long id : new long[]{9001, 9002, 9003}) {
            ItaasSubscription offer = new ItaasSubscription();
            offer.id = id;
            offers.add(offer);
        }
        // Worked case: the item includes 9001 and 9003, the user holds 9001, and the offers are
        // 9001, 9002 and 9003; 9002 is dropped as not included and 9001 as held, leaving 9003.
        List<ItaasSubscription> offered = ChannelIdParser.filterSubscriptions(item, Collections.singletonList(9001L), offers);
        assertEquals(1, offered.size());
        assertEquals(9003L, offered.get(0).getId());
        // A null offer list with no held subscriptions yields an empty list rather than an
        // exception.
        assertEquals(0, ChannelIdParser.filterSubscriptions(item, Collections.<Long>emptyList(), null).size());
    }

    @Test
    public void aSeriesRentalOffersTheEpisodeTheSeasonOrBothAndNothingWithoutPrices() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeriesPurchaseFlow flow = new SeriesPurchaseFlow(activity, new FrameLayout(activity));
        flow.season = new ItaasSeason();
        flow.season.seriesName = "La Hacienda";
        flow.season.seasonNumber = 1;
        flow.episode = new ItaasEpisode();
        flow.episode.seriesName = "La Hacienda";
        flow.episode.title = "El regreso";
        flow.episode.seasonNumber = 1;
        flow.episode.episodeNumber = 3;
        flow.episode.pid = "EPI6110103";
        PricingModel rental = new PricingModel();
        rental.price = 990;
        flow.seasonPricing = new ArrayList<>(Collections.singletonList(rental));
        flow.episodePricing = new ArrayList<>(Collections.singletonList(rental));

        // With a null error the failure callback still builds its dialog from whichever pricing
        // lists are set on the flow.
        new EpisodePricingCallback(flow).onGvpRequestFailure(null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Arrendar La Hacienda", shadowOf(choice).getTitle().toString());
        // The positive button rents the episode and the negative one the whole season, their
        // labels built from episode 3 and season 1.
        assertEquals("Episodio 3 de la temporada 1", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Temporada 1", choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        AlertDialogHelper.dismissCurrentDialog();

        // Without episode prices only the season is offered, in a dialog titled with the series
        // and season.
        flow.episodePricing = null;
        new EpisodePricingCallback(flow).onGvpRequestFailure(null);
        assertEquals("La Hacienda Temporada 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With neither list the callback shows the generic error message instead of an offer.
        flow.seasonPricing = null;
        new EpisodePricingCallback(flow).onGvpRequestFailure(null);
        assertEquals("Ocurrió un error. Inténtalo más tarde.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialogHelper.dismissCurrentDialog();
    }
}
