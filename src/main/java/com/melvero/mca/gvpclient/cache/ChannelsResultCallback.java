/*
 * Handles the result of the live-channel download that EpgManager.updateLiveChannels starts. On
 * success it marks channels as loaded, picks the subscribed-playable ones for a stream lookup and
 * hands both lists on to LiveStreamsResultCallback. On failure it marks the load as failed and
 * broadcasts an ERROR channels event.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;
import com.melvero.mca.gvpclient.epg.UpdateStatus;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.request.GvpRequestListener;

import java.util.ArrayList;

final class ChannelsResultCallback implements EpgUpdateCallback {
    final EpgManager manager;
    final GvpSession session;
    final GvpRequestListener listener;

    ChannelsResultCallback(final EpgManager manager, GvpSession session, GvpRequestListener listener) {
        this.manager = manager;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object data) {
        final ArrayList<ItaasLiveChannel> channels = (ArrayList<ItaasLiveChannel>) data;

        // channelsLoaded is set on both paths, so it only means an attempt has finished;
        // channelsFailed tells which way it went.
        manager.channelsLoaded = true;
        manager.channelsFailed = false;

        ArrayList<ItaasLiveChannel> filteredList = new ArrayList<ItaasLiveChannel>();
        for (ItaasLiveChannel channel: channels) {
            if (channel.mode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE) {
                filteredList.add(channel);
            }
        }

        // Only the filtered channels are queried for streams, but the full list goes to
        // LiveStreamsResultCallback, so channels in every mode are still stored.
        manager.updateLiveStreams(session, filteredList, new LiveStreamsResultCallback(this, channels));
    }

    @Override
    public void onError(UpdateStatus status) {
        manager.channelsLoaded = true;
        manager.channelsFailed = true;
        manager.notifyEpgEvent("com.melvero.mca.gvpclient.request.epg.channels", EpgManager.EpgEventType.ERROR);
    }
}
