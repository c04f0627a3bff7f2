/*
 * Shared base for every content query: it points the paged request at contents/all, sends the
 * content type codes as one joined contentTypes param and sets an initial cacheKey that subclasses
 * overwrite after adding their own params.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.paginated.PaginatedRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.Arrays;
import java.util.List;

public abstract class ContentsRequest<T> extends PaginatedRequest<T> {
	
	public ContentsRequest() {
	}
	
	/**
	 * Wraps one type code in a one-element list and defers to the list constructor.
	 */
	public ContentsRequest(GvpConfiguration configuration, String contentType, int callMode) {
		this(configuration, Arrays.asList(contentType), callMode);
	}
	
	public ContentsRequest(GvpConfiguration configuration, List<String> contentTypes, int callMode) {
		super(configuration, 0, callMode);
		
		this.url = "contents/all";
		params.put("contentTypes", ChannelIdParser.join(contentTypes, true));
		
		cacheKey = getDescription();
	}
	
}
