/*
 * Requests GEN content from contents/all with only title and pid, typed as a paged list of
 * ItaasGenre; deliverResult is not overridden, so no per-item compacting is done here.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenre;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class GenreRequest extends ContentsRequest<ItaasGenre> {
	
	@SuppressWarnings("unused")
	private static final String logTag = "d";
	
	
	public GenreRequest() {
	}
	
	public GenreRequest(GvpConfiguration configuration, int callMode) {
		super(configuration, "GEN", callMode);
		
		String[] fields = { "title", "pid" };
		params.put("fields", ChannelIdParser.join(fields));
		
		// Overwrites the key the base constructor set, now that fields is among the params.
		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasGenre>>>(){}.getType();
	}

}
