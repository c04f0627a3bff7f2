/*
 * Shared setup for paginated requests over the children of a content id that already carries its
 * prefix. It always starts at page 0, adds the device-type param from config, and sets an initial
 * cacheKey that subclasses recompute after adding their params.
 */
package com.melvero.mca.gvpclient.request.paginated.content.children;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.paginated.PaginatedRequest;

public abstract class ChildrenBaseRequest <T> extends PaginatedRequest<T> {

	private static final String logTag = "b";
	
	public ChildrenBaseRequest() {
		super();
	}
	
	public ChildrenBaseRequest(GvpConfiguration config, String id,
			int limit) {
		super(config, 0, limit);
		// The id is used as given, so "SEA7" yields "content/SEA7/children".
		url = "content/" + id + "/children";
		
		params.put("ca_devicetypes", config.getCaDeviceTypes());
		
		cacheKey = getDescription();
	}	
}
