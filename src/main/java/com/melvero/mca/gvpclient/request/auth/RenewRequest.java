/*
 * Renews the session's access token through AuthenticationService.svc/Renew, signing with the
 * current token and reading a new AccessToken.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class RenewRequest extends TokenRequest<AccessToken> {

    public RenewRequest(){

    }

    public RenewRequest(GvpSession session) {
        super(session);

        this.path = "AuthenticationService.svc/";
        this.url = "Renew";
        // Null is passed as the retry policy; every other request in this package installs a
        // DelayedRetryPolicy or a DefaultRetryPolicy.
        this.setRetryPolicy(null);

    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<AccessToken>>() {
        }.getType();
    }

}
