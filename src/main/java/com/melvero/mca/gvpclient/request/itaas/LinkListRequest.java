/*
 * Fetches the LNK children of the given pids, with params for the limit, device types, PIN
 * requirement, user type, commercial offer and channel map, and compacts each returned page and
 * its links. The constructor builds the params in order, then takes the cache key and sets the
 * priority. deliverResult walks a list of paginated lists.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.list.GVPPidPaginatedList;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class LinkListRequest extends ItaasRequest<List<GVPPidPaginatedList<ItaasLink>>> {

    @SuppressWarnings("unused")
    private static final String TAG = "b";

    public LinkListRequest() {
        super();
    }

    public LinkListRequest(final GvpConfiguration configuration, List<String> pids, int limit, UserType userType,
                            String commercialOffer) {
    	
        super(configuration, pids);
        // Appends to the "contents" path set by ItaasRequest, giving "contents/children".
        this.url = this.url + "/children";

        params.put("contentTypes", "LNK");
        // The int limit is sent as text, so a limit of 20 becomes "20".
        params.put("limit", String.valueOf(limit));
        params.put("fields", ChannelIdParser.join("url", "catalogItempid", "DateStart", "description", "images.Banner"));
        params.put("CA_RequiresPin", "null|False");
        
        params.put("ca_devicetypes", configuration.getCaDeviceTypes());

        // Only the two listed user types add the user-type params; null or any other value sends
        // none. For example, TELEFONICA sends "null|" followed by its value().
        if (userType != null){
            if(userType == UserType.NON_TELEFONICA || userType == UserType.TELEFONICA) {
                params.put("includeAttributes", "ca_userTypes");
                params.put("ca_userTypes", "null|" + userType.value());
            }
        }
        
        // A null or empty offer leaves this param out entirely.
        if (commercialOffer != null && (!commercialOffer.isEmpty())) {
            params.put("ca_commercialoffer", commercialOffer);
        }
        
        params.put("includeAttributes", ChannelIdParser.join("ca_blackout_target", "ca_blackout_areas"));
        
        // Called after the other params are in place and before the cache key is taken.
        addChannelMapFilter();

        cacheKey = this.getDescription();

        this.setPriority(0);
    }


    @Override
    public final Type getResponseType() {
            return new TypeReference<GvpResponse<List<GVPPidPaginatedList<ItaasLink>>>>(){}.getType();
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        List<GVPPidPaginatedList<ItaasLink>> data = (List<GVPPidPaginatedList<ItaasLink>>) result;

        if(data != null && data.size() > 0) {
            for (GVPPidPaginatedList<ItaasLink> gvpLinkList : data) {
                GVPPidPaginatedList.compact(gvpLinkList);
                // Elements of each page's list are read as Object and cast to ItaasLink one by
                // one; an element of another type throws ClassCastException.
                for(Object link: gvpLinkList.list) {
                    ItaasLink.compact((ItaasLink) link);
                }
            }
        }
    }
    
}
