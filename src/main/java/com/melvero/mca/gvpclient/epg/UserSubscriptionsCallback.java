/*
 * Last step of a live channel update. Once UserRightsCache has loaded rights, it recomputes each
 * channel's mode from the subscriptions and reports the channel list as success. If loading fails,
 * it reports DATA_ERROR instead. In both cases it then removes itself as a UserRightsCache
 * listener.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;

import java.util.List;

final class UserSubscriptionsCallback implements UserRightsCallback {
    final LiveChannelsUpdateCallback liveChannelsCallback;
    final List<ItaasLiveChannel> channels;

    UserSubscriptionsCallback(LiveChannelsUpdateCallback liveChannelsUpdateCallback, List<ItaasLiveChannel> liveChannels) {
        liveChannelsCallback = liveChannelsUpdateCallback;
        channels = liveChannels;
    }

    @Override
    public final void onRightsUpdated(List<UserRight> rights, List<Subscription> subscriptions) {
        // Double check user right/subscriptions for channels
        for (ItaasLiveChannel channel : channels) {
            // Updates the channel objects in place, using only the subscriptions list.
            ItaasLiveChannel.computeMode(channel, subscriptions);
        }

        if (liveChannelsCallback.updater.callback != null) {
            // The success value is the list of channels that got a channel number, with their
            // modes recomputed.
            liveChannelsCallback.updater.callback.onSuccess(channels);
        }

        // The listener is removed only after the callback returns, so it is still registered while
        // the callback runs.
        UserRightsCache.removeListener(UserSubscriptionsCallback.this);
    }

    @Override
    public final void onRightsLoadFailed() {
        if (liveChannelsCallback.updater.callback != null) {
            liveChannelsCallback.updater.callback.onError(UpdateStatus.DATA_ERROR);
        }

        // Removed on failure as well, so the next rights result after this does not reach the
        // listener.
        UserRightsCache.removeListener(UserSubscriptionsCallback.this);

    }

}
