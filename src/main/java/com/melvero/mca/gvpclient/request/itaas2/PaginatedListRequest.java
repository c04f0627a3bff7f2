/*
 * Adds offset and limit paging to URL requests that return paginated lists. Each setter stores the
 * value and writes it into params only when it is non-negative, and copy and clone both go through
 * copyPaging.
 */
package com.melvero.mca.gvpclient.request.itaas2;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

/**
 *  abstract paginated offset+limit request
 *
 */
public abstract class PaginatedListRequest<T> extends BaseUrlRequest<GVPPaginatedList<T>> implements GvpRequestOptions {
		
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
	
	public PaginatedListRequest() {
	}
	
	public PaginatedListRequest(GvpConfiguration parent) {
		super(parent);
	}
	
	@SuppressWarnings("unchecked")
	private PaginatedListRequest<T> copyPaging() {
		// The base copy is made first, then the paging fields are copied onto it.
		PaginatedListRequest<T> copy = (PaginatedListRequest<T>)super.copy();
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
		// A negative limit is stored but not sent; after setLimit(20) then setLimit(-1), getLimit
		// returns -1 while params still holds limit=20.
		if(limit>=0)
			params.put("limit", String.valueOf(limit));
	}
	
	@Override
	public final void setOffset(int offset) {
		this.offset = offset;
		if(offset>=0)
			params.put("offset", String.valueOf(offset));
	}

}
