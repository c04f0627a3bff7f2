/*
 * Downloads and caches the catalog items shown in home carousels, one channel at a time.
 * loadChannelItems first requests the user and re-emits any items cached for the channel. It then
 * signs in a trusted device, and once the session is ready it sends either a recommendation
 * request or a generic catalog request, depending on configuration. Successful results go through
 * notifyOnSuccess, which filters by availability at server time, caps the list at MAX_ITEMS and
 * stores it. Failures store an empty list instead. A single weakly held listener receives every
 * result.
 */
package com.melvero.mca.go.home.managers.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.catalog.callback.ChannelCatalogCallback;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.catalog.GenericCatalogRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasGenericRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CatalogManager {

    /**
     * A process-wide singleton. It keeps the context passed on the first getInstance call.
     */
    @SuppressLint("StaticFieldLeak")
    private static CatalogManager                   instance;

    private static final String                     TAG 	= CatalogManager.class.getSimpleName();

	/**
	 * Taken from the carousel config at class initialization. It is used both as the request size
	 * and as the cap on stored items.
	 */
	static final int								MAX_ITEMS = HomeCarouselConfig.CONTENTS_COUNT;

    private Context                                 context;

    /**
     * Weak, so the manager does not keep the listener alive. It is null after clearListener.
     * Callers check for both null and a cleared reference.
     */
    WeakReference<ChannelCatalogCallback>           listener;
    /**
     * Maps a channel id to the last stored list. An empty list marks a failed or empty load.
     * clearCache replaces the whole map.
     */
    LongSparseArray<List<ItaasGenericCatalogItem>> 	catalogItems = new LongSparseArray<>();

    /**
     * Runs after trusted-device sign-in and builds one request for its channel, using the user
     * captured when it was created. The user is null for anonymous loads.
     */
    static final class ChannelRequestCallback implements GvpSessionListener {

        final CatalogManager	catalogManager;
        final ItaasChannel         channel;
        final User                 user;
        final boolean           	cwEnabled;

        ChannelRequestCallback( CatalogManager catalogManager, ItaasChannel	channel,
                                User user, boolean cwEnabled) {
            this.catalogManager	= catalogManager;

            this.channel   = channel;
            this.user		= user;
            this.cwEnabled	= cwEnabled;
        }

        @Override
        public final void onSessionReady( GvpSession session ) {

            String orderBy 				= ChannelReferences.getOrderBy(channel);
            // Anonymous loads send a null commercial offer.
            String commercialOffer		= user != null ? user.commercialOffer : null;

            final String logTag 		= "[getRequest]: "
                    +   "channel.id[" 		+ channel.id 				+ "] "
                    +   "vodDefaultOrder["	+ channel.vodDefaultOrder	+ "] "
                    +	"orderBy[" 			+ orderBy 					+ "] "
                    +	"commercialOffer["	+ commercialOffer			+ "]";

            GvpRequest request;
            // With recommendations enabled, it sends a recommendation request that includes the
            // highlight layout and the user id, which is -1 when anonymous. Otherwise it sends a
            // generic catalog request. Both ask for MAX_ITEMS.
            if (cwEnabled) {
                long userId 			= user != null ? user.id : -1;

                request = ItaasGenericRequest.create(
                                                session.gvpConfiguration,
                                                RecommType.RECOMM,
                                                channel.id,
                                                ChannelReferences.getHighlightLayout(channel),
                                                userId,
                                                orderBy,
                                                commercialOffer,
                                                MAX_ITEMS);
            
            } else {

                request = GenericCatalogRequest.create(
                                                session.gvpConfiguration,
                                                channel.id,
                                                orderBy,
                                                commercialOffer,
                                                MAX_ITEMS
                                            );
            }

            GVPClient.executeRequest(
                                request,
                                new PaginatedListCallback(catalogManager, channel),
                                3600 * 1000
                            );
        }

        @Override
        public final void onSessionError( GvpException exception) {
            // A session error is handled exactly like a failed request: an empty list is stored
            // and the listener is told.
            catalogManager.notifyOnFailure(channel);
        }

    };

    static final class PaginatedListCallback extends GvpRequestListener {

        final CatalogManager	catalogManager;
        final ItaasChannel         channel;

        PaginatedListCallback (CatalogManager catalogManager,
                               ItaasChannel	channel ) {
            this.catalogManager	= catalogManager;
            this.channel   	= channel;
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public final void onGvpRequestSuccess( Object data ) {

            // An unchecked cast. A response of another type would throw ClassCastException here.
            GVPPaginatedList<ItaasGenericCatalogItem> pl = (GVPPaginatedList<ItaasGenericCatalogItem>) data;
            if (pl != null) {

                List<ItaasGenericCatalogItem> items = pl.list;

                final String logTag		= "[onGvpRequestSuccess] "
                        + "| layout[" 	+ ChannelReferences.getHighlightLayout(channel)		+ "] "
                        + "| title[" 	+ channel.title	+ "] "
                        + "| id[" 		+ channel.id 	+ "] ";

                catalogManager.notifyOnSuccess(
                        channel,
                        items);

            } else {
                final String logTag = "[onGvpRequestSuccess] "
                        + "| layout["	+ ChannelReferences.getHighlightLayout(channel)		+ "] "
                        + "| title[" 	+ channel.title 	+ "] "
                            +	"id[" 		+ channel.id 		+ "] "
                        +	"items[null]";

                // Handle like an empty list
                catalogManager.notifyOnSuccess(
                        channel,
                        null);
            }
        }

        @Override
        public final void onGvpRequestFailure( GvpException exception ) {
            // A request failure overwrites any earlier items for the channel with an empty list.
            catalogManager.notifyOnFailure(channel);
        }
    }

    private CatalogManager(Context context) {
        this.context = context;
    }

    public static CatalogManager getInstance(Context context) {
        // Created on first use. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new CatalogManager(context);
        }
        return instance;
    }

    // ------------------------------------------------------------------------
    // Listener
    // ------------------------------------------------------------------------

    public final void setListener( ChannelCatalogCallback listener) {
        // Setting a listener replaces the previous one, because only one is held.
        this.listener = new WeakReference<>(listener);
    }

    public final void clearListener() {
        this.listener = null;
    }

    // ------------------------------------------------------------------------
    // Channel Request
    // ------------------------------------------------------------------------

    /**
     * Downloads the catalog items of a certain channel from the server.
     */
    public final void loadChannelItems(Context context, ItaasChannel channel) {
        // The recommendation flag is read once per call and captured by the callbacks, so the
        // request type stays fixed for this load.
        final boolean cwEnabled 			= GvpConfigManager.INSTANCE.isRecommendationEnabled();
        final String nullLogTag = "[downloadChannelCatalogItems]: "
                + "CW[" + cwEnabled + "] "
                + "channel ID[" + channel.id + "]";

        Analytics.getUserService().requestUser(new UserCallback() {
            @Override
            public final void onGetUserFailure( GvpException requiredException ) {
                // Notify upper listener about already loaded catalog items
                final List<ItaasGenericCatalogItem> loadedItems	= catalogItems.get(channel.id);
                // If cached items exist, the listener receives two successes for one load: first
                // the cached list, then the fresh result. Re-emitting also re-filters the cached
                // items at the current server time and stores them again.
                if (loadedItems != null && !loadedItems.isEmpty()) {
                    final String logTag = "[notifyOnSuccess]: " + "| layout[" + ChannelReferences.getHighlightLayout(channel) + "] "
                                                                + "title[" 	+ channel.title	+ "] "
                                                                + "id[" 	+ channel.id	+ "] "
                                                                + "size[" 	+ loadedItems.size() + "]";
                    notifyOnSuccess(channel, loadedItems);
                }

                // There is no user, just download
                // the items to an anonymous user
                GVPClient.signInTrustedDevice(context,
                                              new ChannelRequestCallback(CatalogManager.this, channel, null, cwEnabled));

            }

            @Override
            public final void onGetUserSuccess( User user ) {
                    // Same sequence as the failure branch, but with the signed-in user attached to
                    // the request.
                    final List<ItaasGenericCatalogItem> loadedItems	= catalogItems.get(channel.id);

                    // Notify to the upper listener if there
                    // is something loaded
                    if (loadedItems != null && !loadedItems.isEmpty()) {

                        final String nullLogTag	= "[notifyOnSuccess]: "
                                + "| layout[" 	+ ChannelReferences.getHighlightLayout(channel) 	+ "] "
                                + "title[" 	+ channel.title	+ "] "
                                + "id[" 	+ channel.id 	+ "] "
                                + "size[" 	+ loadedItems.size() + "]";

                        notifyOnSuccess(channel, loadedItems);
                    }

                    // User is logged in, download the content
                    GVPClient.signInTrustedDevice(context,
                                                  new ChannelRequestCallback(CatalogManager.this, channel, user, cwEnabled));
                }
        });
    }

    // ------------------------------------------------------
    // Notifications
    // ------------------------------------------------------

    private void notifyOnSuccess( ItaasChannel channel, List<ItaasGenericCatalogItem> items ) {
        final String nullLogTag = "[notifyOnSuccess] channel[" + channel.title + "-" + channel.id + "]";
        final List<ItaasGenericCatalogItem> newItems;
        // Filters against the current server time before the cap is applied. Example: if 55 of 60
        // items are available and MAX_ITEMS is 40, the first 40 available items are stored.
        final List<ItaasGenericCatalogItem> filteredItems = DeviceUtils.filterAvailable(context, items, GvpConfiguration.getServerTimeSeconds());

        // Limit number of items to the first MAX_ITEMS
        if (filteredItems.size() > MAX_ITEMS) {
            // Copies the sublist so that the stored list does not share storage with
            // filteredItems.
            newItems = new ArrayList<>(filteredItems.subList(0, MAX_ITEMS));
        } else {
            newItems = new ArrayList<>(filteredItems);
        }

        // Add/Update the loaded items into the
        // internal list, regardless if there is
        // or not a listener
        catalogItems.put(channel.id, newItems);

        // Notify to the upper listener
        if (listener != null && listener.get() != null) {
            listener.get().onGenericCatalogItemsSuccess(channel, newItems);
        }
    }

    private void notifyOnFailure( ItaasChannel channel ) {
        // When there is a failure, store
        // an empty list for the channel
        catalogItems.put(channel.id, new ArrayList<>());

        // And notify the listener of the failure
        if (listener != null && listener.get() != null) {
            listener.get().onGenericCatalogItemsFailure(channel);
        }
    }

    // ------------------------------------------------------
        // Utils
        // ------------------------------------------------------

    public final void clearCache ( ) {
        // Replaces the map rather than clearing it. Requests still in flight store their results
        // in the new map.
        catalogItems = new LongSparseArray<>();
    }
}
