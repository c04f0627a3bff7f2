package com.melvero.mca.gvpclient.request.paginated;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestOptions;

import java.util.Map;

/**
 * A request with paginated output: it implements methods {@link #setOffset(int)} and {@link #getLimit()}.
 *
 *
 * @param <T> type of the items in the paginated list
 */
public abstract class PaginatedRequest<T> extends CachedRequest<GVPPaginatedList<T>> implements GvpRequestOptions
{
	protected int offset;
	protected int limit;
	
	@Override 
	public final GvpRequest copy()
	{
		// Both copy and clone go through copyInternal, so a copy keeps the same offset and limit
		// as the source.
		return copyInternal();
	}
	
	@Override
	public Object clone()
	{
		return copyInternal();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private PaginatedRequest<T> copyInternal()
	{
		// Offset and limit are set again on the copy taken from CachedRequest.
		PaginatedRequest<T> copy = (PaginatedRequest<T>) super.copy();
		copy.limit = limit;
		copy.offset = offset;
		
		return copy;
	}

	public PaginatedRequest()
	{
		super();
	}
	
	public PaginatedRequest(GvpConfiguration pConfiguration, int startIndex, int limit)
	{
		super(pConfiguration);

		offset = startIndex;
		this.limit = limit;
		Map<String, String> thisParams = this.params;
		// The params mirror the fields as strings, and the setters below keep the two in step.
		thisParams.put("offset", String.valueOf(startIndex));
		thisParams.put("limit", String.valueOf(limit));
	}

	/**
	 * @return the limit
	 */
	@Override
	public final int getLimit()
	{
		// Returns the page size, the same value as the "limit" param.
		return limit;
	}

	/**
	 * @param limit the limit to set
	 */
	@Override
    public final void setLimit(int limit)
	{
		this.limit = limit;
		params.put("limit", String.valueOf(limit));
	}

	/**
	 * @param offset the offset to set
	 */
	@Override
    public final void setOffset(int offset)
	{
		// Sets the page offset, in both the field and the "offset" param.
		this.offset = offset;
		params.put("offset", String.valueOf(offset));
	}

}
