/*
 * Builds an autocomplete request for a search term against the "search" path of the REC_SEARCH
 * service. It adds a user header when the id is positive, plus UXR, device-type and term
 * parameters. Its cache key is taken from the finished description.
 */
package com.melvero.mca.gvpclient.request.recsearch;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.Autocomplete;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.itaas2.BaseUrlRequest;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public class AutocompleteRequest extends BaseUrlRequest<Autocomplete>
{
	private static final String LOG_TAG = "f";

	public AutocompleteRequest()
	{
		super();
	}

	public AutocompleteRequest(GvpConfiguration config, String searchTerm, String UXR, long userId)
	{
		super(config);
		// This uses the same "search" path as the full searches; the result differs only through
		// the Autocomplete response type.
		this.url = "search";
		this.serviceName = RecommType.REC_SEARCH.value;

		if (userId > 0)
		{
			this.addHeader("User_Id", userId + "");
		}

		params.put("px_uxr", config.buildResourceKey(UXR));
		params.put("px_device_type", String.valueOf(config.deviceType));
		// The term is put as given, with no null or empty check.
		params.put("term", searchTerm);

		this.cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType()
	{
		return new TypeReference<GvpResponse<Autocomplete>>() {}.getType();
	}
}
