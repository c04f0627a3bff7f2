package com.melvero.mca.go.detail.adapter;

import static com.melvero.mca.go.detail.adapter.ButtonAction.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.h.e.offers.OfferTestModule;
import com.melvero.mca.go.h.listeners.SubscriptionCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.MovieTag;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.VodCatalogItemRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The buttons of a VoD detail, chosen by the user's rights and the content's commercialization
 * type against the backend stand-in: rent (one price or a price spinner), subscribe or nothing,
 * the my-list or follow button by the user's tags, share always last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailAdapterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        OfferTestModule.load();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        UserRightsCache.clear();
        GvpBackendHarness.stop();
    }

    /** The detail's data side, which the adapter tells what it offers. */
    static final class Data implements SubscriptionCallback {
        boolean told;
        @Override public void onSubscriptions(List<ItaasSubscription> subscriptions) { told = true; }
        @Override public void onPricing(List<PricingModel> pricingModels) { told = true; }
        @Override public void onItemRights(ContentItem item, boolean isItemSubscribed, boolean showSuccess, boolean isFromSubscriptionRequested, boolean showError) { }
        @Override public void onLoginRequired() { told = true; }
        @Override public void onPurchaseStart() { told = true; }
        @Override public void onPurchaseSuccess() { told = true; }
        @Override public void onPurchaseCancel() { told = true; }
        @Override public void onPurchaseError() { told = true; }
    }

    /** Opens a content's detail as the app does: its catalogue item, the user's rights and tags. */
    private List<ButtonAction> buttons(String pid, MovieTag... tags) throws Exception {
        final List<ItaasVodCatalogItem> items = new ArrayList<>();
        GVPClient.executeRequest(new VodCatalogItemRequest(GVPClient.getConfiguration(), Collections.singletonList(pid)),
                new GvpRequestListener<List<ItaasVodCatalogItem>>() {
                    @Override
                    public void onGvpRequestSuccess(List<ItaasVodCatalogItem> result) {
                        items.addAll(result);
                    }
                }, -1L);
        final List<List<UserRight>> rights = new ArrayList<>();
        final List<List<Subscription>> subscriptions = new ArrayList<>();
        UserRightsCache.clear();
        UserRightsCache.loadUserRights(app, new UserRightsCallback() {
            @Override
            public void onRightsUpdated(List<UserRight> userRights, List<Subscription> userSubscriptions) {
                rights.add(userRights);
                subscriptions.add(userSubscriptions);
            }

            @Override
            public void onRightsLoadFailed() {
            }
        });
        GvpBackendHarness.await(() -> !items.isEmpty() && !rights.isEmpty());
        for (MovieTag tag : tags) tag.movieId = items.get(0).id;

        Data data = new Data();
        DetailAdapter adapter = new DetailAdapter(app, null, data);
        final int[] rows = {-1};
        adapter.setCatalogItem(items.get(0), rights.get(0), subscriptions.get(0), Arrays.asList(tags), count -> rows[0] = count, null);
        GvpBackendHarness.await(() -> data.told);
        assertEquals(adapter.items.size(), rows[0]);
        return adapter.items;
    }

    private static MovieTag tag(TagType type, boolean value) {
        MovieTag tag = new MovieTag();
        tag.tagType = type.value();
        tag.tagValue = String.valueOf(value);
        return tag;
    }

    @Test
    public void aMovieOffersWhatItsCommercializationAndTheUsersRightsAllow() throws Exception {
        // Rentals: two prices go to the spinner, one to the rent button.
        assertEquals(Arrays.asList(RENT_SPINNER, ADD_TO_MY_LIST, SHARE), buttons("MOV1003"));
        assertEquals(Arrays.asList(RENT, REMOVE_FROM_MY_LIST, SHARE), buttons("MOV1008", tag(TagType.FAVORITE, true)));
        // A subscription the user does not hold.
        assertEquals(Arrays.asList(SUBSCRIPTION, ADD_TO_MY_LIST, SHARE), buttons("MOV1005", tag(TagType.FAVORITE, false)));
        // A catch-up content the user has no rights to and no offer includes: nothing to buy.
        assertEquals(Arrays.asList(ADD_TO_MY_LIST, SHARE), buttons("MOV1007"));
    }
}
