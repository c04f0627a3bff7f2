/*
 * Asks for the LNK children of the given pids with only their url field, filtered by the
 * configured device types and capped at one result. The response is decoded as a list of paginated
 * lists of ItaasLinkUrl.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLinkUrl;
import com.melvero.mca.gvpclient.model.list.GVPPidPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class LinkUrlListRequest extends ItaasRequest<List<GVPPidPaginatedList<ItaasLinkUrl>>> {
	@SuppressWarnings("unused")
    private static final String TAG = "c";

	public LinkUrlListRequest() {
		super();
	}

	public LinkUrlListRequest(final GvpConfiguration configuration, List<String> pids) {
		super(configuration, pids);

		// The path becomes "contents/children", extending the one ItaasRequest set.
		this.url = this.url + "/children";
		params.put("contentTypes", "LNK");
		params.put("fields", "url");
		params.put("ca_devicetypes", configuration.getCaDeviceTypes());

		// Only the url is requested; limit to one result
		params.put("limit",String.valueOf(1));

		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<List<GVPPidPaginatedList<ItaasLinkUrl>>>>() {
		}.getType();
	}
}
