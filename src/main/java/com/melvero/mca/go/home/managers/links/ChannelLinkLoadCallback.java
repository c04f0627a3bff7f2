/*
 * Turns a ready GVP session into a link-list request for the requested channels, and clears the
 * cached links on a session error. ChannelLinkManager.loadChannels passes this listener to
 * sign-in; once the session is ready, the response goes to ChannelLinksFetchTask.
 * ChannelLinksFetchTask fills the manager's channelLinks map, which every callback in the chain
 * writes to before the listener is told.
 */
package com.melvero.mca.go.home.managers.links;

import android.content.Context;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.request.itaas.LinkListRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class ChannelLinkLoadCallback implements GvpSessionListener {

    final ChannelLinkManager manager;
    final long rootChannelId;
    final List channelIds;
    final Context context;
    final UserType userType;
    final String commercialOffer;


    ChannelLinkLoadCallback(ChannelLinkManager manager, long rootChannelId, List channelIds, Context context, UserType userType, String commercialOffer) {
        this.manager = manager;
        this.rootChannelId = rootChannelId;
        this.channelIds = channelIds;
        this.context = context;
        this.userType = userType;
        this.commercialOffer = commercialOffer;
    }


    @Override
    public final void onSessionReady( GvpSession session ) {
        final List<String> pids = new ArrayList<String>();

        // Channel PIDs are the channel IDs prefixed with "CHA"
        if (rootChannelId != -1L) {
            // -1 means "no root channel". The root PID goes first, so root 42 with ids [7, 9]
            // gives ["CHA42", "CHA7", "CHA9"].
            pids.add("CHA" + rootChannelId);
        }
        if (channelIds != null && !channelIds.isEmpty()) {
            for (Object channelId : channelIds) {
                // The list is raw, so each element is cast to Long, and any other element type
                // throws ClassCastException here.
                pids.add("CHA" + ((Long) channelId).longValue());
            }
        }

        // The same pids list goes to the fetch task so it can give each requested channel an entry
        // before reading the response.
        GVPClient.executeRequest(
                new LinkListRequest(session.gvpConfiguration, pids, ChannelLinkManager.getMaxLinkCount(), userType, commercialOffer),
                new ChannelLinksFetchTask(manager, pids, context, session),
                3600000L );
    }


    @Override
    public final void onSessionError( GvpException apiException ) {
        // The map is cleared in place, so any reference the listener holds from an earlier
        // onLinksLoaded also sees it empty.
        manager.channelLinks .clear();
        if (manager.listener != null && manager.listener.get() != null) {
            manager.listener.get().onLinksCleared();
        }
    }
}
