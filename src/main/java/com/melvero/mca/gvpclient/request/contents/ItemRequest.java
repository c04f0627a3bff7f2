/*
 * Looks up content of the four types MOV, SER, EPI and SEA whose ca_gvpid equals the given id,
 * asking only for title and pid, as a paged list of ItaasItem.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasItem;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.Arrays;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class ItemRequest extends ContentsRequest<ItaasItem> {

	@SuppressWarnings("unused")
	private static final String logTag = "l";


	public ItemRequest() {
	}

	public ItemRequest(GvpConfiguration configuration, long gvpId) {
		// callMode is fixed at 1 rather than taken from the caller.
		super(configuration, Arrays.asList("MOV", "SER", "EPI", "SEA"), 1);

		String[] fields = { "title", "pid" };
		params.put("fields", ChannelIdParser.join(fields));
		// String concatenation turns the long into decimal text, e.g. 42 becomes "42"; a negative
		// id keeps its minus sign.
		params.put("ca_gvpid", "" + gvpId);

		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasItem>>>(){}.getType();
	}

}
