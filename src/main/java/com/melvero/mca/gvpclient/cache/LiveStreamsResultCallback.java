/*
 * Receives the streams found for the subscribed-playable channels and merges them into every
 * downloaded channel through ItaasLiveChannel.updateWithItaasLiveStreams. It then stores the whole
 * list under the manager's current epgVersion, and EpgSaveCallback finishes the sync. A stream
 * failure goes straight to the original sync listener, if one was given, without a broadcast.
 */
package com.melvero.mca.gvpclient.cache;

import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveStream;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class LiveStreamsResultCallback extends GvpRequestListener {
    final ChannelsResultCallback parent;
    final ArrayList<ItaasLiveChannel> channels;

    LiveStreamsResultCallback(final ChannelsResultCallback parent, ArrayList<ItaasLiveChannel> channels) {
        this.parent = parent;
        this.channels = channels;
    }

    @Override
    public void onGvpRequestSuccess(final Object _data) {
        // When updateLiveStreams had no channels to query, _data is null here.
        List<ItaasLiveStream> streams = (List<ItaasLiveStream>) _data;

        for (ItaasLiveChannel liveChannel : channels) {
                ItaasLiveChannel.updateWithItaasLiveStreams(liveChannel, streams);
        }

        EpgManager manager = parent.manager;
        // epgVersion is read at store time, after EpgCleanupCallback or updateEpg has set it for
        // this sync.
        manager.createRequest().storeLiveChannels(channels, manager.epgVersion, new EpgSaveCallback(this));
    }



    @Override
    public void onGvpRequestFailure(final GvpException failureException) {
        if (parent.listener != null) {
            parent.listener.onGvpRequestFailure(failureException);
        }
    }
}
