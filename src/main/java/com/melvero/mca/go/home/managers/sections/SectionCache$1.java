package com.melvero.mca.go.home.managers.sections;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.request.section.SectionRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

/**
 * For one channel, serves cached sections, then requests fresh ones for the keyword, so the
 * listener may get onSectionsLoaded twice.
 */
public final class SectionCache$1 implements UserCallback {
	final SectionCache cache;
	final ItaasChannel channel;
	final String keyword;

	public SectionCache$1(SectionCache cache, ItaasChannel channel, String keyword) {
		this.cache = cache;
		this.channel = channel;
		this.keyword = keyword;
	}

	@Override
	public final void onGetUserFailure(GvpException exception){
		// Serve cached sections first, then refresh them as an anonymous user
		List<ItaasSection> list = cache.sectionsByChannel.get(channel.id);
		if ((list != null) && (!list.isEmpty()))
			cache.putSections(channel, list);
		// No user: id -1 and no commercial offer, the same values the success path uses for a null
		// user.
		long l = -1;
		String str = null;
		GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();

		// Without a client configuration no request is sent, and only cached sections, if any,
		// reach the listener.
		if (gvpConfiguration != null) {
			GVPClient.executeRequest(new SectionRequest(gvpConfiguration, keyword, l, str, SectionCache.pageSize), new SectionCache$2(cache, channel), 3600000L);
		}
	}

	@Override
	public final void onGetUserSuccess(User user){
		String message = "[onGetUserSuccess]: user [" + user + "]";

		List<ItaasSection> list = cache.sectionsByChannel.get(channel.id);
		if ((list != null) && (!list.isEmpty()))
			cache.putSections(channel, list);
		long l;
		// A null user falls back to the same values as the failure path.
		if (user != null)
			l = user.id;
		else
			l = -1;
		String str;
		if (user != null)
			str = user.commercialOffer;
		else
			str = null;
		GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();

		if (gvpConfiguration != null) {
			GVPClient.executeRequest(new SectionRequest(gvpConfiguration, this.keyword, l, str, SectionCache.pageSize), new SectionCache$2(cache, channel), 3600000L);
		}
	}
}
