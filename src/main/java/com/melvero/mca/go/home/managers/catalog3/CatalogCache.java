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
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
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
		String message = "[registerListener]: " + listener;
        // Only a weak reference is kept, so the caller must hold the listener strongly or
        // callbacks stop.
        this.listener = new WeakReference<ChannelVodListener>(listener);
    }
    
    /**
     * Unregister the listener for the channel catalog request
     */
    public final void unregisterListener() {
		String message = "[unregisterListener] listener[" + listener + "]";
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
				GVPClient.signInTrustedDevice(context, new CatalogCache$2(CatalogCache.this, channel, null, isCwEnabled));
			}

			@Override
			public final void onGetUserSuccess(User currentUser) {
				String userMessage = "[onGetUserSuccess]: user [" + currentUser + "]";

				List<ItaasVodCatalogItem> list = vodItemsByChannel.get(channel.id);

				if(list != null && !list.isEmpty()) {
					ChannelReferences.getHighlightLayout(channel);
					notifyOnSuccess(channel, list);
				}
				GVPClient.signInTrustedDevice(context, new CatalogCache$2(CatalogCache.this, channel, currentUser, isCwEnabled));
			}
		});
    }

    void notifyOnSuccess(ItaasChannel channel, List<ItaasVodCatalogItem> list) {
		String message = "[notifyOnSuccess] channel[" + channel.title + "-" + channel.id + "]";

		// Only the first pageSize items are cached and delivered
    	List<ItaasVodCatalogItem> dataList;
		// list must not be null or size() throws; CatalogCache$3 turns a null response into an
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
}
