package com.melvero.mca.go.home.managers.sections;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedSection;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a section response for one channel back through putSections, which trims, caches and
 * notifies.
 */
final class SectionCache$2 extends GvpRequestListener {
	SectionCache$2(SectionCache cache, ItaasChannel channel) {
		this.cache = cache;
		this.channel = channel;
	}

	final SectionCache cache;

	final ItaasChannel channel;

	@Override
	public final void onGvpRequestSuccess(Object object) {
		GVPPaginatedSection gvpPaginatedList = (GVPPaginatedSection) object;
		List<ItaasSection> list;
		// A null response is cached and delivered as a null list.
		if (gvpPaginatedList != null) {
			list = gvpPaginatedList.sections;
			cache.putSections(channel, list);
		} else
			cache.putSections(channel, null);
	}

	@Override
	public final void onGvpRequestFailure(GvpException exception) {
		String message = "[notifyOnFailure] channel[" + channel.title + "-" + channel.id + "]";
		// An empty list marks the failure; the cache-first paths skip it, so it is never served as
		// a result.
		cache.sectionsByChannel.put(channel.id, new ArrayList<ItaasSection>());
		if (cache.listener != null && cache.listener.get() != null)
			cache.listener.get().onSectionsFailed(channel);
	}
}
