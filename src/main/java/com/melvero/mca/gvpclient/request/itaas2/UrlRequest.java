/*
 * Pids-based request whose address is the service root resolved from serviceName followed by the
 * relative url, lower-cased. toString and the cache key use that built URL, and the query comes
 * from a copy of params, also lower-cased.
 */
package com.melvero.mca.gvpclient.request.itaas2;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.PidsRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * abstract URL-based request
 *
 */
public abstract class UrlRequest<R> extends PidsRequest<R> implements Cloneable {

	protected String serviceName;

	public UrlRequest() {
	}
	
	public UrlRequest(GvpConfiguration parent, List<String> pidsKeys, String urlKey) {
		// The pids keys and url key are handled by PidsRequest.
		super(parent, pidsKeys, urlKey);
	}
	
	@Override
	public String toString() {
		return super.toString() + ", service_url=" + buildUrl();
	}

	@Override
	public final void appendKey(StringBuilder buf) {
		if(buildUrl() != null) {
			buf.append("url").append('=').append(buildUrl());
		}
		buf.append('&');
	}

	@Override
	public final String buildUrl() {
		// With no configuration set, it falls back to the global client configuration and keeps
		// it.
		if(parentClient == null)
			parentClient = GVPClient.getConfiguration();
		return (parentClient.resolveCwResource(serviceName) + url).toLowerCase();
	}

	@Override
	@VisibleForTesting
	public final String buildQuery() {
		// The copy keeps toQueryString away from the live params map.
		Map<String, String> tmp = new HashMap<String,String>(params);
		return ChannelIdParser.toQueryString(tmp).toLowerCase();
	}

}
