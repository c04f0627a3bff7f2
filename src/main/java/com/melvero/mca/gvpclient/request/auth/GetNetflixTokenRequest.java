/*
 * Asks AuthenticationService.svc/GetNetflixToken for a NetflixToken, sending a channel, an error
 * URL supplied by the caller and a fixed expirationTime, with the session's token added when
 * present.
 */
package com.melvero.mca.gvpclient.request.auth;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.NetflixToken;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

public final class GetNetflixTokenRequest extends TokenRequest<NetflixToken> {

    public GetNetflixTokenRequest(){

    }

    public GetNetflixTokenRequest(
            GvpSession session,
            String tokenErrorUrl) {
        super(session);
        this.path = "AuthenticationService.svc/";
        this.url = "GetNetflixToken";
        // channel is not a protected key, so buildQuery lowercases it and Mobile is signed as
        // mobile.
        this.params.put("channel", "Mobile");
        // tokenErrorUrl is protected, so the URL keeps its case in the signed query.
        this.params.put("tokenErrorUrl", tokenErrorUrl);
        this.params.put("expirationTime", String.valueOf(1800L));
        this.setRetryPolicy(new DelayedRetryPolicy());
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<NetflixToken>>() {
        }.getType();
    }

}
