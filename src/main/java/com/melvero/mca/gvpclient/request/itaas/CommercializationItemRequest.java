/*
 * Builds a content request for a list of pids that asks for the commercialization type and product
 * dependencies, then compacts each returned item. The constructor adds its query params on top of
 * what ItaasRequest sets, and deliverResult runs on the decoded list.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasCommercializationItem;
import com.melvero.mca.gvpclient.request.GvpResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CommercializationItemRequest extends ItaasRequest<List<ItaasCommercializationItem>> {

    @SuppressWarnings("unused")
    private static final String TAG = "g";

    public CommercializationItemRequest() {
        super();
    }

    public CommercializationItemRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);

        params.put("includeRelations", "ProductDependencies");
        params.put("fields", "CommercializationType");

        // Reassigned last, after both params are added, replacing the key the superclass
        // constructor set before they existed.
        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<ItaasCommercializationItem>>>(){}.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        List<ItaasCommercializationItem> data = (List<ItaasCommercializationItem>) result;

        if(data != null && data.size() > 0) {
            for (ItaasCommercializationItem item : data) {
                ItaasCommercializationItem.compact(item);
            }
        }
    }

}
