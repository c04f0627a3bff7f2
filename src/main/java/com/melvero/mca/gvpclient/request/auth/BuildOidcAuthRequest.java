/*
 * Describes a POST to AuthenticationService.svc/BuildOIDCAuthRequest made with a session's token,
 * carrying the device id and acrValues, and tells the caller to read the reply as
 * GvpResponse<BuildOidcAuthResponse>.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.BuildOidcAuthResponse;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class BuildOidcAuthRequest extends TokenRequest<BuildOidcAuthResponse> {

    public BuildOidcAuthRequest(GvpSession session) {
        super(session);
        this.path = "AuthenticationService.svc/";
        this.url = "BuildOIDCAuthRequest";
        this.method = "POST";
        this.params.put("deviceId", this.parentClient.deviceId);

        this.params.put("acrValues", "");

        // Retries go through a DelayedRetryPolicy built from the inherited maxRetries and 250L.
        this.setRetryPolicy(new DelayedRetryPolicy(maxRetries, 250L));
    }

    @Override
    public final Type getResponseType() {
        // The anonymous subclass lets Jackson keep the nested generic type despite erasure.
        return new TypeReference<GvpResponse<BuildOidcAuthResponse>>() {
        }.getType();
    }

}
