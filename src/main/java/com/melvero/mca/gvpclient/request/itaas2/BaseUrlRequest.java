/*
 * Base for requests whose address is the service root resolved from serviceName followed by the
 * relative url, with the whole string lower-cased. toString and the cache key both use that built
 * URL, and the query is built from a copy of params, also lower-cased.
 */
package com.melvero.mca.gvpclient.request.itaas2;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.HashMap;
import java.util.Map;

/**
 * abstract URL-based request
 *
 */
public abstract class BaseUrlRequest<R> extends GvpRequest<R> implements Cloneable {

	protected String serviceName;
	
	public BaseUrlRequest() {
	}
	
	public BaseUrlRequest(GvpConfiguration parent) {
		super(parent);
		// Requests built with a configuration start at priority 0.
		setPriority(0);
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
	@VisibleForTesting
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
