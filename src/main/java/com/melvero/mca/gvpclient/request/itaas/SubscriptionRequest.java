/*
 * Requests subscriptions by pid with a small field set and pricing-model and product-dependency
 * relations. It also asks for attributes for incompatibility, purchase type, user types and
 * visibility. Each decoded subscription is compacted.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class SubscriptionRequest extends ItaasRequest<List<ItaasSubscription>> {

    @SuppressWarnings("unused")
    private static final String TAG = "i";

    /**
     * Unlike the static arrays in the other requests, this is an instance field, so a new array is
     * created for every SubscriptionRequest, including ones built with the no-argument
     * constructor.
     */
    final String[] FIELDS = {"pid", "title", "images.Banner", "description", "shortdescription", "IsOtt", "UxReferenceLayout"};

    public SubscriptionRequest() {
        super();
    }

    public SubscriptionRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);

        // ChannelIdParser.join turns the seven field names into a single fields value.
        params.put("fields", ChannelIdParser.join(FIELDS));
        params.put("includeRelations", ChannelIdParser.join("PricingModel", "ProductDependencies"));
        params.put("includeAttributes", ChannelIdParser.join("ca_incompatible", "ca_purchaseType", "ca_userTypes", "ca_isvisible"));

        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<ItaasSubscription>>>(){}.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        List<ItaasSubscription> data = (List<ItaasSubscription>) result;

        // A null or empty list skips the loop; otherwise each subscription goes through
        // ItaasSubscription.compact, whose return value is ignored.
        if(data != null && data.size() > 0) {
            String message = "[processOffline] compacting ItaasSubscription size=" + data.size();
            for (ItaasSubscription subscription : data) {
                ItaasSubscription.compact(subscription);
            }
        }
    }
}
