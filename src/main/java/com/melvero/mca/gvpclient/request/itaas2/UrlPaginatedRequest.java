/*
 * Adds offset and limit paging to UrlRequest, which is built on pids keys and a url key. Unlike
 * the other paginated bases, its setters write the parameter for any value, and copy and clone
 * both go through copyPaging.
 */
package com.melvero.mca.gvpclient.request.itaas2;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

import java.util.List;

/**
 *  abstract url-based paginated offset+limit request
 *
 */
public abstract class UrlPaginatedRequest<T> extends UrlRequest<GVPPaginatedList<T>> implements GvpRequestOptions {

	protected int offset;
	protected int limit;
	
	@Override
	public final GvpRequest copy() {
		return copyPaging();
	}
	
	@Override
	public Object clone() {
		return copyPaging();
	}
	
	public UrlPaginatedRequest() {
	}
	
	public UrlPaginatedRequest(GvpConfiguration parent, List<String> pidsKeys, String urlKey) {
		// The pids keys and url key go unchanged to the base request.
		super(parent, pidsKeys, urlKey);
	}
	
	@SuppressWarnings("unchecked")
	private UrlPaginatedRequest<T> copyPaging() {
		// The base copy is made first, then the paging fields are copied onto it.
		UrlPaginatedRequest<T> copy = (UrlPaginatedRequest<T>)super.copy();
		copy.limit = limit;
		copy.offset = offset;
		return copy;
	}
	
	@Override
	public final int getLimit() {
		return limit;
	}
	
	@Override
	public final void setLimit(int limit) {
		this.limit = limit;
		// Written even when negative, so setLimit(-1) sends limit=-1.
		params.put("limit", String.valueOf(this.limit));
	}

	@Override
	public final void setOffset(int offset) {
		this.offset = offset;
		// Written for any value, including negative ones.
		params.put("offset", String.valueOf(this.offset));
	}

}
