/*
 * Handles the link-list response: it rebuilds the manager's channelLinks map, keeping at most
 * getMaxLinkCount() links per channel. It also collects one catalog PID per parsed key for content
 * links and for subscription links. If content PIDs exist, it requests their commercialization
 * data, and CommercializationCallback later runs loadProductDependencies with the subscription
 * PIDs. Otherwise it calls loadProductDependencies directly. On failure it empties the map and
 * reports onLinksCleared.
 */
package com.melvero.mca.go.home.managers.links;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.list.GVPPidPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.CommercializationItemRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

final class ChannelLinksFetchTask extends GvpRequestListener {

    final ChannelLinkManager manager;
    final List pids;
    final Context context;
    final GvpSession session;


    ChannelLinksFetchTask(ChannelLinkManager manager, List pids, Context context, GvpSession session) {
        this.manager = manager;
        this.pids = pids;
        this.context = context;
        this.session = session;
    }

    @Override
    public final void onGvpRequestSuccess( Object responseData ) {
        final List<GVPPidPaginatedList> rawLinks = (List<GVPPidPaginatedList>) responseData;

        // Initialize links by channelId
        manager.channelLinks = new LongSparseArray<List<ItaasLink>>();
        // A new map replaces the old one, so maps handed to the listener earlier are not changed.
        // Each requested channel starts with an empty list, so channels missing from the response
        // still appear in the result.
        for (String pid: (List<
                String>) pids) {
            long channelId = ChannelIdParser.getIdFromPid(pid);
            manager.channelLinks.put(channelId, new ArrayList<ItaasLink>());
        }

        // A null or empty response skips all follow-up requests and notifies the map with only
        // empty lists.
        if (rawLinks != null && !rawLinks.isEmpty()) {
            // To download content info
            LongSparseArray<String> moviePids = new LongSparseArray<String>();
            // To download subscription info
            LongSparseArray<String> subscriptionPids = new LongSparseArray<String>();

            // Prepare pids for downloading content and subscription info
            for (GVPPidPaginatedList pidsList : rawLinks) {
                // Response entries are keyed by their own id, not by re-parsing the requested
                // PIDs. An id that was not requested adds a new entry.
                long channelId = pidsList.id;

                // getMaxLinkCount() is at least 7. With that cap, 10 links become a view of the
                // first 7. A list of exactly 7 also takes the subList branch, and 5 links are
                // copied.
                List<ItaasLink> itaasLinkList = (pidsList.list.size() < ChannelLinkManager.getMaxLinkCount()
                        ? new ArrayList<ItaasLink>(pidsList.list) : pidsList.list.subList(0, ChannelLinkManager.getMaxLinkCount()));

                for (ItaasLink link: itaasLinkList) {
                    // Links are keyed by the id parsed from their catalog PID. Links that share a
                    // key yield a single PID for the follow-up requests.
                    long totalChannelId = ChannelIdParser.getIdFromPid(link.catalogItemPid);
                    switch (link.type) {
                        case MOVIE:
                        case SERIE:
                        case EPISODE:
                        case SEASON:
                        case LIVECHANNEL:
                        case LIVEPROGRAM:
                            // For content links, the first PID seen for a key is kept.
                            if (moviePids.get(totalChannelId) == null) {
                                moviePids.put(totalChannelId, link.catalogItemPid);
                            }
                            break;

                        case SUBSCRIPTION:
                            // A subscription PID is stored only while no content PID holds the
                            // same key, and a later subscription link with that key overwrites an
                            // earlier one.
                            if (moviePids.get(totalChannelId) == null) {
                                subscriptionPids.put(totalChannelId, link.catalogItemPid);
                            }
                            break;

                        default:
                            break;

                    }
                }

                // Assign the links to the carousel channel
                manager.channelLinks.put(channelId, itaasLinkList);
            }

            // Creates a list
            List<String> moviePidList = new ArrayList<String>(moviePids.size());
            for (int i = 0; i < moviePids.size(); i++) {
                moviePidList.add(moviePids.valueAt(i));
            }

            // Create a list
            List<String> subscriptionPidList = new ArrayList<String>(subscriptionPids.size());
            for (int i = 0; i < subscriptionPids.size(); i++) {
                subscriptionPidList.add(subscriptionPids.valueAt(i));
            }

            // Load commercialization information
            if (moviePidList != null && !moviePidList.isEmpty()) {
                // When content PIDs exist, commercialization info is loaded first. The
                // subscription list rides along in the callback so that the dependency step still
                // runs afterwards.
                GVPClient.executeRequest( new CommercializationItemRequest(session.gvpConfiguration, moviePidList),
                        new CommercializationCallback(manager, context, subscriptionPidList),
                        3600000L );
            } else {
                // With no content PIDs, the chain goes straight to the subscription-dependency
                // step.
                manager.loadProductDependencies(context, subscriptionPidList);
            }
        } else {
            // No links have been obtained
            manager.notifyLinksLoaded(manager.channelLinks);
        }

    }


    @Override
    public final void onGvpRequestFailure( GvpException apiException ) {
        // This clears in place, unlike the replacement on success.
        manager.channelLinks.clear();
        if (manager.listener != null && manager.listener.get() != null) {
            manager.listener.get().onLinksCleared();
        }

    }

}
