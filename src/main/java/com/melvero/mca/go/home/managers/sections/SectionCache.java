package com.melvero.mca.go.home.managers.sections;

import android.util.LongSparseArray;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.sections.listeners.SectionsListener;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazy, unsynchronized singleton caching sections per channel id, so getInstance should first run
 * on one thread.
 */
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

    LongSparseArray<List<ItaasSection>> sectionsByChannel = new LongSparseArray<>();

    static final int pageSize = HomeCarouselConfig.CONTENTS_COUNT;

    /**
     * Held weakly so the cache does not keep a screen alive; once collected, results are cached
     * but no longer delivered.
     */
    public WeakReference<SectionsListener> listener;

    public final void putSections(final ItaasChannel channel, final List<ItaasSection> res) {
		notifyOnSuccess(channel, res);
    }

    private void notifyOnSuccess(ItaasChannel channel, List<ItaasSection> list) {
		String message = "[notifyOnSuccess] channel[" + channel.title + "-" + channel.id + "]";

		// Only the first pageSize sections are cached and delivered
		List<ItaasSection> sectionList = null;
		// A null list is stored as null for the channel and passed on as null. For example, with
		// pageSize 10 a 25-item list keeps items 0 to 9 in a new copy.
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

    public final void clear() {
    	// Swaps in a new map, so later lookups find nothing to serve before the refresh.
    	sectionsByChannel = new LongSparseArray<>();
    }

    /**
     * Loads the sections of a channel's page for the current user: the user is looked up first,
     * then SectionCache$1 serves the cached sections and requests fresh ones.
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
            Analytics.getInstance().getUser(new SectionCache$1(cache, channel, keyword));
        }
    }
}
