/*
 * First handler for the paginated live channel response. It keeps only the channels that get a
 * channel number for the session's channel map. It then asks UserRightsCache for the user's
 * rights, and UserSubscriptionsCallback does the reporting after that. A request failure reports
 * DATA_ERROR to the updater's current callback.
 */
package com.melvero.mca.gvpclient.epg;

import android.content.Context;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class LiveChannelsUpdateCallback extends GvpRequestListener {
    final EpgUpdater updater;
    final GvpSession session;
    final Context context;

    LiveChannelsUpdateCallback(EpgUpdater epgUpdater, GvpSession gvpSession, Context appContext) {
        updater = epgUpdater;
        session = gvpSession;
        context = appContext;
    }

    @Override
    public final void onGvpRequestSuccess(Object result) {
        GVPPaginatedList<ItaasLiveChannel> list = (GVPPaginatedList<ItaasLiveChannel>)result;
        // Read from the session when the response arrives, not when the request was made.
        final long userChannelMapId = session.userChannelMapId;

        final List<ItaasLiveChannel> channelsWithNumbers = new ArrayList<>();
        for (ItaasLiveChannel channel : list.list) {
            // Channels for which computeChannelNumber returns false are dropped. For example, if
            // 10 channels arrive and 7 return true, only 7 go on to the rights check.
            if (ItaasLiveChannel.computeChannelNumber(channel, userChannelMapId))
                channelsWithNumbers.add(channel);
        }

        // Double check user right/subscriptions for channels
        UserRightsCache.loadUserRights(context, new UserSubscriptionsCallback(LiveChannelsUpdateCallback.this, channelsWithNumbers));
    }

    @Override
    public final void onGvpRequestFailure(GvpException error) {
        if (updater.callback != null)
            updater.callback.onError(UpdateStatus.DATA_ERROR);
    }

}
