/*
 * Paginated request for section results whose constructor seeds the paging parameters at once.
 * Setters store a value and write non-negative ones into params, and copy and clone both use
 * copyPaging.
 */
package com.melvero.mca.gvpclient.request.itaas2;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedSection;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

import java.util.Map;

/**
 *  abstract paginated section request
 *
 */
public abstract class PaginatedSectionRequest<T> extends BaseUrlRequest<GVPPaginatedSection<T>> implements GvpRequestOptions {
		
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
	
	public PaginatedSectionRequest() {
	}
	
	/**
	 * The offset always starts at 0, so a limit of 25 puts offset=0 and limit=25 into params.
	 */
	public PaginatedSectionRequest(GvpConfiguration parent, int limit) {
		super(parent);
		
		offset = 0;
		this.limit = limit;

		Map<String, String> p = this.params;

		int o = this.offset;
		int l = this.limit;
		if(o>=0) p.put("offset", String.valueOf(o));
		// A negative limit is kept in the field but leaves the limit parameter out.
		if(l>=0) p.put("limit", String.valueOf(l));
	}
	
	@SuppressWarnings("unchecked")
	private PaginatedSectionRequest<T> copyPaging() {
		// Paging fields are set on the copy made by the base class.
		PaginatedSectionRequest<T> copy = (PaginatedSectionRequest<T>)super.copy();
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
		// Negative values are stored but not written, so an earlier limit parameter stays.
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
