package com.melvero.mca.go.home.managers.catalog3;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.catalog3.listener.ChannelVodListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasVodRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazy, unsynchronized singleton caching VOD items per channel id, delivered to one weakly held
 * listener.
 */
public class CatalogCache {

    private static final String TAG = CatalogCache.class.getSimpleName();

    private static CatalogCache instance;

    public static CatalogCache getInstance() {
        if (instance == null) {
        	instance = new CatalogCache();
        }
        return instance;
    }

    private CatalogCache() { }

    LongSparseArray<List<ItaasVodCatalogItem>> vodItemsByChannel = new LongSparseArray<List<ItaasVodCatalogItem>>();

    WeakReference<ChannelVodListener> listener;

    static final int pageSize = HomeCarouselConfig.CONTENTS_COUNT;


    /**
     * Registers a listener for the channel request callbacks
     * @param listener the listener for notify the lifecycle callbacks
     */
    public final void registerListener(ChannelVodListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or
        // callbacks stop.
        this.listener = new WeakReference<ChannelVodListener>(listener);
    }
    
    /**
     * Unregister the listener for the channel catalog request
     */
    public final void unregisterListener() {
    	// Results still go into the cache after this but are not delivered.
    	this.listener = null;
    }
    
    /**
     * Method that downloads the catalog items from a channel.
     * 
     * @param context an Android context
     * @param channel the channel whose catalog items are downloaded
     */
    public final void downloadChannelCatalogItems(final Context context, final ItaasChannel channel) {

    	// Read once here; the request later built uses this value even if the setting changes
    	// before the session is ready.
    	final boolean isCwEnabled = GvpConfigManager.INSTANCE.isRecommendationEnabled();

    	String message = "[downloadChannelCatalogItems]: CW[" + isCwEnabled + "] channel ID[" + channel.id + "]";

    	// Both paths serve non-empty cached items first and then refresh, so the listener may get
    	// onVodCatalogLoaded twice for one call.
    	Analytics.getInstance().getUser(new UserCallback() {
			@Override
			public final void onGetUserFailure(GvpException gvpException) {
				// Serve cached items first, then refresh them without a user
				List<ItaasVodCatalogItem> list = vodItemsByChannel.get(channel.id);

				if(list != null && !list.isEmpty()) {
					ChannelReferences.getHighlightLayout(channel);
					notifyOnSuccess(channel, list);
				}
				// A null user makes the request use id -1 and no commercial offer.
				GVPClient.signInTrustedDevice(context, new CatalogSessionListener(CatalogCache.this, channel, null, isCwEnabled));
			}

			@Override
			public final void onGetUserSuccess(User currentUser) {
				List<ItaasVodCatalogItem> list = vodItemsByChannel.get(channel.id);

				if(list != null && !list.isEmpty()) {
					ChannelReferences.getHighlightLayout(channel);
					notifyOnSuccess(channel, list);
				}
				GVPClient.signInTrustedDevice(context, new CatalogSessionListener(CatalogCache.this, channel, currentUser, isCwEnabled));
			}
		});
    }

    void notifyOnSuccess(ItaasChannel channel, List<ItaasVodCatalogItem> list) {

		// Only the first pageSize items are cached and delivered
    	List<ItaasVodCatalogItem> dataList;
		// list must not be null or size() throws; CatalogRequestListener turns a null response into an
		// empty list for this reason. With pageSize 10, 25 items keep items 0 to 9.
		if (list.size() > pageSize) {
			dataList = new ArrayList<>(list.subList(0, pageSize));
		} else {
			dataList = new ArrayList<>(list);
		}
        vodItemsByChannel.put(channel.id, dataList);

		if (listener != null && listener.get() != null) {
			listener.get().onVodCatalogLoaded(channel, dataList);
        }
    }

    public final void clear() {
    	// Swaps in a new map, so no cached items are served until a download stores them again.
    	vodItemsByChannel = new LongSparseArray<List<ItaasVodCatalogItem>>();
    }

	/**
	 * Runs once a trusted-device session exists, builds the channel's catalog request and routes the
	 * response to CatalogRequestListener.
	 */
	static final class CatalogSessionListener implements GvpSessionListener {
		final CatalogCache cache;
		final ItaasChannel channel;
		final User user;
		final boolean cwEnabled;

		CatalogSessionListener(CatalogCache cache, ItaasChannel channel, User user, boolean cwEnabled) {
			this.cache = cache;
			this.channel = channel;
			this.user = user;
			this.cwEnabled = cwEnabled;
		}

		@Override
		public final void onSessionReady(GvpSession session) {
			GvpRequest request;
			String orderBy = ChannelReferences.getOrderBy(channel);


			String message = "[getRequest]: channel.id[" + channel.id + "] vodDefaultOrder[" + channel.vodDefaultOrder + "] orderBy[" + orderBy + "]";

			// Stays null without a user, so the request carries no commercial offer.
			String commercialOffer = null;

			if(user != null){
				commercialOffer = user.commercialOffer;
			}

			// CW enabled: recommendation request, otherwise the plain catalog request
			if (cwEnabled) {
				// -1 is the id used when there is no user, matching the sections requests.
				long userId = user != null ? user.id : -1L;
				request = ItaasVodRequest.create(
						session.gvpConfiguration,
						RecommType.RECOMM,
						channel.id,
						ChannelReferences.getHighlightLayout(channel),
						userId,
						orderBy,
						commercialOffer,
						CatalogCache.pageSize
				);
			} else {
				// This request takes the session's anonymous flag instead of a user id.
				request = VodCatalogRequest.create(
						session.gvpConfiguration,
						channel.id,
						orderBy,
						commercialOffer,
						session.isAnonymousSession(),
						CatalogCache.pageSize
				);
			}

			GVPClient.executeRequest(
					request,
					new CatalogRequestListener(cache, channel),
					3600000L
			);
		}

		@Override
		public final void onSessionError(GvpException exception) {
			// An empty entry marks the failure, so later downloads do not serve it from the cache; the
			// listener gets onVodCatalogFailed, not a load callback.
			cache.vodItemsByChannel.put(channel.id, new ArrayList<ItaasVodCatalogItem>());
			if (cache.listener != null && cache.listener.get() != null){
				cache.listener.get().onVodCatalogFailed(channel);
			}
		}
	}

    static final class CatalogRequestListener
            extends GvpRequestListener {
        CatalogRequestListener(CatalogCache cache, ItaasChannel channel) {
            this.cache = cache;
            this.channel = channel;
        }

        final CatalogCache cache;

        final ItaasChannel channel;

        @Override
        public final void onGvpRequestSuccess(Object object) {
            GVPPaginatedList gvpPaginatedList = (GVPPaginatedList) object;
            List<ItaasVodCatalogItem> items;
            // A null response becomes an empty list so notifyOnSuccess can size it; the listener then
            // gets an empty load, unlike sections, which pass null.
            if (gvpPaginatedList != null) {
                items = gvpPaginatedList.list;
            } else {
                items = new ArrayList<ItaasVodCatalogItem>();
            }
            CatalogCache catalogCache = this.cache;
            ItaasChannel itaasChannel = channel;
            ChannelReferences.getHighlightLayout(channel);
            catalogCache.notifyOnSuccess(itaasChannel, items);
        }

        @Override
        public final void onGvpRequestFailure(GvpException exception) {
            // Same handling as a session error: empty cache entry, then onVodCatalogFailed.
            cache.vodItemsByChannel.put(channel.id, new ArrayList<ItaasVodCatalogItem>());
            if (cache.listener != null) {
                if (cache.listener.get() != null) {
                    cache.listener.get().onVodCatalogFailed(channel);
                }
            }
        }
    }
}
