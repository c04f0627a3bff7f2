package com.melvero.mca.gvpclient.request.epg;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>EpgVersionRequest</code> class specifies the request object to get the EPG version.
 */
public final class EpgVersionRequest extends TokenRequest<Long> {

    /* URL COMPONENTS */

    private final static String URL_PATH = "EpgService.svc/";
    private final static String URL = "GetEpgVersion";

    /**
     * Instantiates a new {@code EpgVersionRequest} object.
     */
    public EpgVersionRequest() {
        super();
    }

    /**
     * Instantiates a new {@code EpgVersionRequest} object with a {@link GvpSession}.
     */
    public EpgVersionRequest(GvpSession session) {
        // No parameters are added and no cache key is set, unlike the configuration-based settings
        // requests.
        super(session);
        this.path = URL_PATH;
        this.url = URL;
        this.setPriority(0);
        this.setRetryPolicy(new DelayedRetryPolicy(this.session, 250L));
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // The payload is a single Long; the TypeReference keeps that type argument for
        // deserialization.
        return new TypeReference<GvpResponse<Long>>() {
        }.getType();
    }
}
