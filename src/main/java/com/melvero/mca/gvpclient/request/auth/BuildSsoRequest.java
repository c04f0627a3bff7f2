/*
 * Requests BuildSSORequest from AuthenticationService.svc/ with the session's token and no extra
 * parameters, expecting a plain String as the payload of the GvpResponse.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class BuildSsoRequest extends TokenRequest<String> {

    public BuildSsoRequest(GvpSession session) {
        super(session);
        this.url = "BuildSSORequest";
        this.path = "AuthenticationService.svc/";
        // No method is set here, so the value GvpRequest holds by default is used.
        this.setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<String>>() {
        }.getType();
    }

}
