package com.melvero.mca.go.home.managers.catalog3;

import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasVodRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;

/**
 * Runs once a trusted-device session exists, builds the channel's catalog request and routes the
 * response to CatalogCache$3.
 */
final class CatalogCache$2 implements GvpSessionListener {
	final CatalogCache cache;
	final ItaasChannel channel;
	final User user;
	final boolean cwEnabled;

	CatalogCache$2(CatalogCache cache, ItaasChannel channel, User user, boolean cwEnabled) {
		this.cache = cache;
		this.channel = channel;
		this.user = user;
		this.cwEnabled = cwEnabled;
	}

	@Override
	public final void onSessionReady(GvpSession session) {
		GvpRequest request;
		String orderBy = ChannelReferences.getOrderBy(channel);


		String message = "[getRequest]: channel.id[" + channel.id + "] vodDefaultOrder[" + channel.vodDefaultOrder + "] orderBy[" + orderBy + "]";

		// Stays null without a user, so the request carries no commercial offer.
		String commercialOffer = null;

		if(user != null){
			commercialOffer = user.commercialOffer;
		}

		// CW enabled: recommendation request, otherwise the plain catalog request
		if (cwEnabled) {
			// -1 is the id used when there is no user, matching the sections requests.
			long userId = user != null ? user.id : -1L;
			request = ItaasVodRequest.create(
					session.gvpConfiguration,
					RecommType.RECOMM,
					channel.id,
					ChannelReferences.getHighlightLayout(channel),
					userId,
					orderBy,
					commercialOffer,
					CatalogCache.pageSize
			);
		} else {
			// This request takes the session's anonymous flag instead of a user id.
			request = VodCatalogRequest.create(
					session.gvpConfiguration,
					channel.id,
					orderBy,
					commercialOffer,
					session.isAnonymousSession(),
					CatalogCache.pageSize
			);
		}

		GVPClient.executeRequest(
				request,
				new CatalogCache$3(cache, channel),
				3600000L
		);
	}

	@Override
	public final void onSessionError(GvpException exception) {
		String message = "[notifyOnFailure] channel[" + channel.title + "-" + channel.id + "]";
		// An empty entry marks the failure, so later downloads do not serve it from the cache; the
		// listener gets onChannelSelected, not a load callback.
		cache.vodItemsByChannel.put(channel.id, new ArrayList<ItaasVodCatalogItem>());
		if (cache.listener != null && cache.listener.get() != null){
			cache.listener.get().onChannelSelected(channel);
		}
	}
}
