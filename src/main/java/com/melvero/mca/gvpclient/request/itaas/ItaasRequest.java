/*
 * Base for the request classes here: it hands the pids to ServiceRequest under the "pids" key and
 * sets the path to "contents", which subclasses may extend.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.paginated.ServiceRequest;

import java.util.List;

public abstract class ItaasRequest<T> extends ServiceRequest<T> {

    public ItaasRequest() {
        super();
    }

    public ItaasRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids, "pids");

        this.url = "contents";

        cacheKey = getDescription();
    }

}
