/*
 * Background loader that gathers the media pids of all given channels into one LiveStreamRequest.
 * It hands the response to LiveStreamsCallback. load always returns null, and the streams arrive
 * later through the updater's callback.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.async.ValueLoader;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.request.itaas.LiveStreamRequest;

import java.util.ArrayList;
import java.util.List;

public final class LiveStreamsUpdateTask extends ValueLoader {
	final EpgUpdater updater;
	final List<ItaasLiveChannel> channels;
	final GvpSession session;

	public LiveStreamsUpdateTask(EpgUpdater epgUpdater, List<ItaasLiveChannel> liveChannels, GvpSession gvpSession) {
		updater = epgUpdater;
		channels = liveChannels;
		session = gvpSession;
	}

	@Override
	public final Object load() {
		// With an empty list, no request is sent and no callback is called.
		if (channels.size() <= 0) {
			// no channels to update
		} else {
			List<String> liveMediasPids = new ArrayList<>();
			for (final ItaasLiveChannel channel : channels) {
				// Pids are appended in channel order and are not de-duplicated, so all channels
				// share a single request.
				liveMediasPids.addAll(channel.relations.mediaPids);
			}

			final LiveStreamRequest request = new LiveStreamRequest(session.gvpConfiguration, liveMediasPids);
			// updater.callback is captured here for the error path.
			GVPClient.executeRequest(request, new LiveStreamsCallback(LiveStreamsUpdateTask.this, updater.callback), -1L);
		}
		return null;
	}

}
