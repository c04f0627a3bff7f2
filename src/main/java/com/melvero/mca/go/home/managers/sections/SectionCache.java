/*
 * Caches each channel's sections by channel id and reports them to one weakly held
 * SectionsListener. FetchSectionsTask looks up the user and hands the result to
 * SectionsUserCallback. That callback replays any non-empty cached list, then sends a
 * SectionRequest built from the keyword, the user's id and commercial offer (or -1 and null) and
 * pageSize. SectionRequestListener feeds the response through putSections, which trims it to
 * pageSize, stores a copy and notifies the listener. A failed request stores an empty list and
 * calls onSectionsFailed.
 */
package com.melvero.mca.go.home.managers.sections;

import android.util.LongSparseArray;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.sections.listeners.SectionsListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedSection;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.section.SectionRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SectionCache {
	static final String TAG = SectionCache.class.getSimpleName();

	private static SectionCache instance;

    public static SectionCache getInstance() {
        if (instance == null) {
        	instance = new SectionCache();
        }
        return instance;
    }

    private SectionCache() { }

    /**
     * Maps channel id to its trimmed section list. An entry is null after a null response or empty
     * after a failed request, and later fetches replay neither.
     */
    LongSparseArray<List<ItaasSection>> sectionsByChannel = new LongSparseArray<>();

    static final int pageSize = HomeCarouselConfig.CONTENTS_COUNT;

    /**
     * Held weakly so the cache does not keep the listener alive. Every notification checks get()
     * for null before calling it.
     */
    public WeakReference<SectionsListener> listener;

    /**
     * Goes straight to notifyOnSuccess, so replaying cached sections stores them again and
     * notifies the listener again.
     */
    public final void putSections(final ItaasChannel channel, final List<ItaasSection> res) {
		notifyOnSuccess(channel, res);
    }

    private void notifyOnSuccess(ItaasChannel channel, List<ItaasSection> list) {

		// Only the first pageSize sections are cached and delivered
		List<ItaasSection> sectionList = null;
		// A null list is stored and delivered as null. If pageSize were 10, 25 sections would keep
		// indices 0 to 9. A new list is built in both branches, so the caller's list is not
		// shared.
		if (list != null) {
			if (list.size() > pageSize){
				sectionList = new ArrayList<>(list.subList(0, pageSize));
			} else {
				sectionList = new ArrayList<>(list);
			}
		}
		sectionsByChannel.put(channel.id, sectionList);
		if (listener != null && listener.get() != null) {
			listener.get().onSectionsLoaded(channel, sectionList);
		}
	}

    /**
     * Swaps in a new map instead of emptying it. Requests still in flight write into the new map,
     * because they read the field when they finish.
     */
    public final void clear() {
    	sectionsByChannel = new LongSparseArray<>();
    }

    /**
     * Loads the sections of a channel's page for the current user: the user is looked up first,
     * then SectionsUserCallback serves the cached sections and requests fresh ones.
     */
    public static final class FetchSectionsTask implements Runnable {
        private final SectionCache cache;
        private final ItaasChannel channel;
        private final String keyword;

        public FetchSectionsTask(SectionCache cache, ItaasChannel channel, String keyword) {
            this.cache = cache;
            this.channel = channel;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            Analytics.getInstance().getUser(new SectionsUserCallback(cache, channel, keyword));
        }
    }

	public static final class SectionsUserCallback implements UserCallback {
		final SectionCache cache;
		final ItaasChannel channel;
		final String keyword;

		public SectionsUserCallback(SectionCache cache, ItaasChannel channel, String keyword) {
			this.cache = cache;
			this.channel = channel;
			this.keyword = keyword;
		}

		@Override
		public final void onGetUserFailure(GvpException exception){
			// Serve cached sections first, then refresh them as an anonymous user
			List<ItaasSection> list = cache.sectionsByChannel.get(channel.id);
			// One fetch can notify twice: cached sections now, and fresh ones when the request
			// returns.
			if ((list != null) && (!list.isEmpty()))
				cache.putSections(channel, list);
			long l = -1;
			String str = null;
			GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();

			// Without a client configuration no request is sent, and the listener gets neither
			// callback for this fetch.
			if (gvpConfiguration != null) {
				GVPClient.executeRequest(new SectionRequest(gvpConfiguration, keyword, l, str, SectionCache.pageSize), new SectionRequestListener(cache, channel), 3600000L);
			}
		}

		@Override
		public final void onGetUserSuccess(User user){

			List<ItaasSection> list = cache.sectionsByChannel.get(channel.id);
			if ((list != null) && (!list.isEmpty()))
				cache.putSections(channel, list);
			// A null user gets the same values as the failure path: id -1 and no commercial offer.
			long l;
			if (user != null)
				l = user.id;
			else
				l = -1;
			String str;
			if (user != null)
				str = user.commercialOffer;
			else
				str = null;
			GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();

			if (gvpConfiguration != null) {
				GVPClient.executeRequest(new SectionRequest(gvpConfiguration, this.keyword, l, str, SectionCache.pageSize), new SectionRequestListener(cache, channel), 3600000L);
			}
		}
	}

	static final class SectionRequestListener extends GvpRequestListener {
		SectionRequestListener(SectionCache cache, ItaasChannel channel) {
			this.cache = cache;
			this.channel = channel;
		}

		final SectionCache cache;

		final ItaasChannel channel;

		@Override
		public final void onGvpRequestSuccess(Object object) {
			GVPPaginatedSection gvpPaginatedList = (GVPPaginatedSection) object;
			List<ItaasSection> list;
			// A null response is passed on as null, which notifyOnSuccess stores and delivers
			// unchanged.
			if (gvpPaginatedList != null) {
				list = gvpPaginatedList.sections;
				cache.putSections(channel, list);
			} else
				cache.putSections(channel, null);
		}

		@Override
		public final void onGvpRequestFailure(GvpException exception) {
			// The empty entry marks the failure, so the isEmpty checks in SectionsUserCallback
			// skip it on the next fetch.
			cache.sectionsByChannel.put(channel.id, new ArrayList<ItaasSection>());
			if (cache.listener != null && cache.listener.get() != null)
				cache.listener.get().onSectionsFailed(channel);
		}
	}
}
