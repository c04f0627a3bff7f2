/*
 * A service request for paginated lists that stores offset and limit both as fields and as
 * "offset" and "limit" entries in params, so the getters and the query string agree. The setters
 * update both places. copy and clone both go through copyInternal, which copies the base request
 * through super.copy and then carries over the two fields.
 */
package com.melvero.mca.gvpclient.request.paginated;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

import java.util.List;
import java.util.Map;

public abstract class ListPaginatedRequest<T> extends ServiceRequest<GVPPaginatedList<T>> implements GvpRequestOptions
{
	protected int offset;
	protected int limit;
	
	@Override 
	public final GvpRequest copy()
	{
		return copyInternal();
	}
	
	@Override
	public Object clone()
	{
		return copyInternal();
	}
	
	@SuppressWarnings("unchecked")
	private ListPaginatedRequest<T> copyInternal()
	{
		// The cast requires super.copy to return an object of this request's runtime class.
		ListPaginatedRequest<T> copy = (ListPaginatedRequest<T>) super.copy();
		copy.limit = limit;
		copy.offset = offset;

		return copy;
	}
	
	/**
	 * The no-argument form leaves offset and limit at 0 and adds neither to params.
	 */
	public ListPaginatedRequest()
	{
		super();
	}

	public ListPaginatedRequest(GvpConfiguration pConfiguration, List<String> keys, String url, int startIndex, int limit)
	{
		// The private constructor passes keys and url to the superclass first, so params exists
		// before the pagination entries are added.
		this( pConfiguration, keys, url);

		offset = startIndex;
		this.limit = limit;
		Map<String, String> thisParams = this.params;
		thisParams.put("offset", String.valueOf(offset));
		thisParams.put("limit", String.valueOf(limit));
	}
	
	private ListPaginatedRequest( GvpConfiguration pConfiguration, List<String> keys, String url ) 
	{
		super( pConfiguration, keys, url );
	}

	/**
	 * @return the limit
	 */
	@Override
	public final int getLimit( )
	{
		return limit;
	}

	/**
	 * @param limit the limit to set
	 */
	@Override
    public final void setLimit( int limit )
	{
		// The field and the params entry are set together so that the query string always carries
		// the current limit.
		this.limit = limit;
		params.put("limit", String.valueOf( this.limit ));
	}

	/**
	 * @param offset the offset to set
	 */
	@Override
    public final void setOffset( int offset)
	{
		this.offset = offset;
		params.put("offset", String.valueOf(this.offset));
	}
}
