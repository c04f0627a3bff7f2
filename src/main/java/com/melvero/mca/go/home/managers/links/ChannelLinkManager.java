package com.melvero.mca.go.home.managers.links;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.links.listener.LinksCallback;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.h.e.offers.UserOfferLoader;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Singleton holding the links of each channel, keyed by channel ID, and reporting them to one
 * listener. A load runs in this order: user, trusted-device session, link list, commercialization
 * info, user rights, user offers, and finally notification.
 */
public class ChannelLinkManager {
    final static String TAG = "a";
    private static ChannelLinkManager instance;
    /**
     * Held weakly so registering does not keep the callback alive; once it is collected, every
     * notification is dropped.
     */
    WeakReference<LinksCallback> listener;
    /**
     * The fetch task and clearChannelLinks replace this map instead of emptying it, but the
     * failure paths call clear(), which also empties a map already handed to onLinksLoaded.
     */
    LongSparseArray<List<ItaasLink>> channelLinks = new LongSparseArray<List<ItaasLink>>();


    private ChannelLinkManager() {}

    public static ChannelLinkManager getInstance() {
        if (instance == null) {
            instance = new ChannelLinkManager();
        }
        return instance;
    }

    /**
     * Filters the given list of links so only the subscription links are returned.
     * @param homeLinks The list of ItaasLink to be filtered.
     * @return At most five ItaasLink whose catalog item type is SUBSCRIPTION.
     */
    public static List<ItaasLink> filterSubscriptionLinks(List<ItaasLink> homeLinks) {
        List<ItaasLink> result = new ArrayList<>();
        for (ItaasLink link : homeLinks) {
            if (link.getCatalogItemType() == CatalogItemType.SUBSCRIPTION) {
                result.add(link);
            }
        }
        // Keeps the first five in their original order; for example, eight subscription links give
        // the first five. The returned subList is a view backed by the new list.
        if (result.size() > 5) {
            return result.subList(0, 5);
        }
        return result;
    }

    public final void registerListener(LinksCallback callback) {
        listener = new WeakReference<>(callback);
    }
    public final void unregisterListener() {
        listener = null;
    }

    /**
     * Download the channel links for the channels on the given list.
     * @param context Context
     * @param pids Channel IDs
     * @param rootChannelId Root channel ID
     */
    public final void loadChannels(final Context context, final List<Long> pids, final long rootChannelId) {
        Analytics.getInstance().getUser(new UserCallback() {
            @Override
            public void onGetUserSuccess(User user) {
                UserType userType = null;
                String commercialOffer = null;
                if (user != null) {
                    userType = user.getUserType();
                    commercialOffer = user.commercialOffer;
                }

                // Only loads when there is a channel list or a root ID other than -1. Otherwise
                // the listener is not called at all.
                if (pids != null || rootChannelId != -1L) {
                    // Notify the previously loaded links
                    if (channelLinks != null && channelLinks .size() > 0) {
                        notifyLinksLoaded(channelLinks);
                    }

                    // Sign in as trusted device and download link
                    GVPClient.signInTrustedDevice(context,
                            new ChannelLinkLoadCallback(ChannelLinkManager.this, rootChannelId, pids, context, userType, commercialOffer));
                }
            }

            @Override
            public void onGetUserFailure(GvpException e) {
                // A failed user load still requests links, with no user type and no commercial
                // offer.
                UserType userType = null;
                String commercialOffer = null;

                if (pids != null || rootChannelId != -1L) {
                    // Notify the previously loaded links
                    if (channelLinks != null && channelLinks .size() > 0) {
                        notifyLinksLoaded(channelLinks);
                    }
                    // Sign in as trusted device and download link
                    GVPClient.signInTrustedDevice(context,
                            new ChannelLinkLoadCallback(ChannelLinkManager.this, rootChannelId, pids, context, userType, commercialOffer));
                }
            }
        });
    }


    /**
     * Does nothing when no listener is registered or it has been collected.
     */
    final void notifyLinksLoaded(LongSparseArray<List<ItaasLink>> result) {
        if (listener != null && listener.get() != null) {
            listener.get().onLinksLoaded(result);
        }
    }

    /**
     * Get the maximum number of links to keep for each channel.
     *
     * @return The largest of the carousel contents count, 7 and 5.
     */
    static int getMaxLinkCount() {
        // Never returns less than 7; a carousel count of 10 gives 10, and a count of 3 gives 7.
        return (int) Collections.max( Arrays.asList( HomeCarouselConfig.CONTENTS_COUNT, 7, 5 ) );
    }

    /**
     * Load the user offers for the given subscription dependencies, then notify the links.
     * @param context Context
     * @param dependencies The subscription PIDs the links depend on
     */
    final void loadProductDependencies(final Context context, final List<String> dependencies) {
        // If there aren't dependencies to load, just notify links are downloaded
        if (dependencies == null || dependencies.isEmpty()) {
        notifyLinksLoaded(channelLinks);
        } else {
            // Load user rights to know the subscriptions
            UserRightsCache.loadUserRights(context, new UserRightsCallback() {
                @Override
                public void onRightsUpdated(final List<UserRight> userRights, final List<Subscription> subscriptions) {
                    // Detach from the cache before moving on, because each callback instance
                    // serves one load.
                    UserRightsCache.removeListener(this);

                    // When user rights have been obtained, we need to download the user offers
                    UserOfferLoader.loadUserOffers( context,
                            new SubscriptionCallback(ChannelLinkManager.this, dependencies, subscriptions) );
                }

                @Override
                public void onRightsLoadFailed() {
                    UserRightsCache.removeListener(this);
                    // A rights failure drops every link and reports onLinksCleared instead of
                    // onLinksLoaded.
                    channelLinks.clear();
                    if (listener != null && listener.get() != null) {
                        listener.get().onLinksCleared();
                    }
                }
            });
        }
    }

    public final void clearChannelLinks() {
        // Replaces the map, so a map passed earlier to the listener keeps its contents.
        channelLinks = new LongSparseArray<List<ItaasLink>>();
    }

}
