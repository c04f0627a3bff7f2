/*
 * Holds a static map from lower-cased channel call letters to DistributorEntity, filled from
 * paginated live-channel responses. fetchDistributors starts a request only while the map is
 * absent or empty. Each page's listener then adds entries, and getDistributor reads them
 * case-insensitively. Until a page has arrived, every lookup returns null.
 */
package com.melvero.mca.gvpclient.cache;

import android.util.ArrayMap;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.entities.DistributorEntity;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.contents.LiveChannelCatchupRequest;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;

public class DistributorCache {

    public final static String TAG = DistributorCache.class.getSimpleName();

    /**
     * Stays null until the first non-empty page arrives. Keys are lower-cased so lookups ignore
     * case.
     */
    private static ArrayMap<String, DistributorEntity> distributorsByCallLetter;

    public static void fetchDistributors(final GvpConfiguration config) {

        // A populated cache is never refreshed here. Repeated calls made before the first page
        // lands each start another request, because the map is still null.
        if (distributorsByCallLetter == null || distributorsByCallLetter.size() == 0) {
            LiveChannelCatchupRequest distributorRequest = new LiveChannelCatchupRequest(config, RequestConstants.MAX_LIMIT);

            GVPClient.executePaginated(distributorRequest,
                    3600000L,
                    true,
                    new GvpRequestListener() {
                        @Override
                        public void onGvpPageSuccess(Object updatedData) {
                            final GVPPaginatedList<ItaasLiveChannel> distributorsList = (GVPPaginatedList<ItaasLiveChannel>) updatedData;
                            if (distributorsList.list != null && !distributorsList.list.isEmpty()) {
                                // Each non-empty page adds its entries to the map, so earlier
                                // pages' entries remain. An empty page keeps the old map.
                                if (distributorsByCallLetter == null) {
                                    // Initial capacity is the first page's size, and the map grows
                                    // as later pages add entries.
                                    distributorsByCallLetter = new ArrayMap<>(distributorsList.list.size());
                                }
                                for (ItaasLiveChannel distributor : distributorsList.list) {
                                    // Channels without call letters are skipped. If two call
                                    // letters match after lower-casing, the later one overwrites
                                    // the earlier: "ABC" then "abc" keeps the second.
                                    final String callLetter = distributor.getCallLetter() != null ? distributor.getCallLetter().toLowerCase() : null;
                                    if (callLetter != null) {
                                        final DistributorEntity entity = new DistributorEntity(distributor.id, distributor.getTitle(), callLetter, distributor.getChannelImageUrl());
                                        distributorsByCallLetter.put(
                                                callLetter,
                                                entity);
                                    }
                                }
                            }
                        }

                        // A failed page is ignored and leaves the map as it was.
                        @Override
                        public void onGvpPageFailure() {

                        }
                    });

        }
    }

    public static DistributorEntity getDistributor(final String callLetter) {
        // Null or empty input returns null without touching the map. Otherwise the key is
        // lower-cased to match stored keys, so "WXYZ" finds the entry stored as "wxyz".
        return (callLetter != null && !callLetter.equals("")) && (distributorsByCallLetter != null) ? distributorsByCallLetter.get(callLetter.toLowerCase()) : null;
    }
}
