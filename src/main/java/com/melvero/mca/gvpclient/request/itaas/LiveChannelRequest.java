/*
 * Requests live channels by pid, sending CA_RequiresPin as False and ordering by contentorder. The
 * field, attribute and relation lists come from AttributeNames. Each decoded channel is then
 * compacted.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.AttributeNames;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class LiveChannelRequest extends ItaasRequest<List<ItaasLiveChannel>> {
	@SuppressWarnings("unused")
	private static final String TAG = "d";

	public LiveChannelRequest() {
		super();
	}

	public LiveChannelRequest(final GvpConfiguration configuration, List<String> pids) {
		super(configuration, pids);

		// Uses the live-channel device types from the configuration, not the getCaDeviceTypes
		// value the link requests send.
		params.put("ca_devicetypes", configuration.getCaDeviceTypesForLiveChannels());
		params.put("CA_RequiresPin", "False");
		params.put("fields", AttributeNames.getChannelAttributeNames());
		params.put("includeAttributes", AttributeNames.getCustomAttributeNames());
		params.put("includeRelations", AttributeNames.getProductAttributeNames());
		params.put("orderBy", "contentorder");

		cacheKey = getDescription();
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<List<ItaasLiveChannel>>>() {
		}.getType();
	}

	@Override
	@SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        List<ItaasLiveChannel> data = (List<ItaasLiveChannel>) result;

		// A null or empty list is skipped; otherwise each channel goes through compactChannel,
		// whose return value is ignored.
		if (data != null && data.size() > 0) {
			for (ItaasLiveChannel liveChannel : data) {
				ItaasLiveChannel.compactChannel(liveChannel);
			}
		}
	}
}
