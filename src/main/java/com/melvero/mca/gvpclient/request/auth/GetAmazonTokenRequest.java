/*
 * Fetches an AmazonToken from AuthenticationService.svc/GetAmazonToken, signed with the session's
 * token when it has one, using the DelayedRetryPolicy no-argument defaults rather than the 250L
 * form of the OIDC requests.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.AmazonToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetAmazonTokenRequest extends TokenRequest<AmazonToken> {

    /**
     * Leaves path, url, session and token at their defaults and installs no retry policy.
     */
    public GetAmazonTokenRequest(){

    }

    public GetAmazonTokenRequest(
        GvpSession session) {
        super(session);
        this.path = "AuthenticationService.svc/";
        this.url = "GetAmazonToken";
        this.setRetryPolicy(new DelayedRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<AmazonToken>>() {
        }.getType();
    }

}
