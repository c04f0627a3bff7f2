/*
 * Builds a paged request to contents/all for CHA content flagged as catalog, asking for a fixed
 * field set plus the PIN and external-URL attributes, ordered by parent channel, content order and
 * pid. The public constructor hands defaultFields to a private one, which fills params, installs a
 * DelayedRetryPolicy and sets priority 0. When results arrive, deliverResult runs each returned
 * ItaasChannel through ItaasChannel.compactChannel together with parentClient.
 */
package com.melvero.mca.gvpclient.request.contents;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * @see ContentsRequest
 */
public class CatalogChannelRequest extends ContentsRequest<ItaasChannel> {
    
    @SuppressWarnings("unused")
    private static final String logTag = "a";
    
    
    /**
     * Casts the raw payload to a channel page, so a payload of another type throws
     * ClassCastException. A null page, a null list or an empty list is skipped and nothing is
     * compacted.
     */
    @Override
    public final void deliverResult(Object rawResult) {
    	@SuppressWarnings("unchecked")
    	GVPPaginatedList<ItaasChannel> result = (GVPPaginatedList<ItaasChannel>) rawResult;
		if (result != null && result.list != null && result.list.size() > 0) {
			for (ItaasChannel ich : result.list) {
				ItaasChannel.compactChannel(ich, parentClient);
			}
		}
	}
    
    /**
     * Field names sent as the fields param; the only public constructor always passes this array
     * to the private one.
     */
    private final static String[] defaultFields = {
    	"ChannelType",
    	"isspecialchannel",
    	"livedefaultorder",
    	"parentchannelid",
    	"pid",
    	"shortdescription",
    	"title",
    	"titleInMenu",
    	"voddefaultorder",
    	"UxReferenceSearch",
    	"UxReferenceLayout",
    	"images.Banner",
    	"images.Logo",
    	"images.Icon",
    	"nextlevel",
    	"AnchorExtensionPosition",
    	"ShowSubscribedFilter",
    };
    
    public CatalogChannelRequest() {
	}
	
	public CatalogChannelRequest(GvpConfiguration configuration, String commercialOffer, int callMode) {
		this(configuration, commercialOffer, callMode, defaultFields);
	}
	
	private CatalogChannelRequest(GvpConfiguration configuration, String commercialOffer, int callMode, String[] fields) {
		super(configuration, "CHA", callMode);
		
		params.put("ca_iscatalog", "True");
		
		String[] includeAttributes = { "CA_RequiresPin", "ca_externalurls" };
		params.put("includeAttributes", ChannelIdParser.join(includeAttributes));
		
		String[] orderBy = { "parentchannelid", "contentorder", "pid" };
		params.put("orderBy", ChannelIdParser.joinOrderBy(orderBy));
		
		params.put("ca_devicetypes", configuration.getCaDeviceTypes());
		params.put("fields", ChannelIdParser.join(fields));
		
		// An offer that is null or empty leaves ca_commercialoffer out of the request entirely.
		if (commercialOffer != null && !commercialOffer.isEmpty())
			params.put("ca_commercialoffer", commercialOffer);
		
		setRetryPolicy(new DelayedRetryPolicy(this.parentClient, 250L));
		
		// Reassigned once every param above is in place, overwriting the key the base constructor
		// set before these params existed.
		cacheKey = getDescription();
		
		setPriority(0);
	}

	@Override
	public final Type getResponseType() {
		return new TypeReference<GvpResponse<GVPPaginatedList<ItaasChannel>>>(){}.getType();
	}

}
