/*
 * Signs requests with a session's access token. A subclass sets path, url, method and params in
 * its constructor. buildUrl joins the configured API URL, path and url, and buildQuery lowercases
 * the parameters, adds the token and hands everything to OAuthSigner. appendKey and appendParams
 * write the URL and token into a caller's StringBuilder as name=value& pairs, and copyTokenRequest
 * carries path, session and token into copies.
 */
package com.melvero.mca.gvpclient.request.base;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;

import java.util.HashMap;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.signing.OAuthSigner;

public abstract class TokenRequest<R> extends GvpRequest<R> implements Cloneable {

    /**
     * This is shared by every TokenRequest subclass; setDefaultPageSize ignores negatives, so -5
     * keeps the old value while 0 is accepted.
     */
    protected static int defaultPageSize = 100;

    protected String path;
    protected String token = null;
    protected GvpSession session;

    public TokenRequest() {
    }

    public TokenRequest(GvpConfiguration creator) {
        super(creator);
    }

    public TokenRequest(GvpSession creator) {
        super(creator.gvpConfiguration);
        this.session = creator;
        // A session without an accessToken gives a null token, which appendParams and buildQuery
        // then skip.
        this.token = creator.accessToken != null ? creator.accessToken.token : null;
    }

    public static int getDefaultPageSize() {
        return defaultPageSize;
    }

    public static void setDefaultPageSize(int defaultPageSize) {
        if (defaultPageSize >= 0) TokenRequest.defaultPageSize = defaultPageSize;
    }

    @Override
    public GvpRequest copy() {
        return copyTokenRequest();
    }

    @Override
    public Object clone() {
        return copyTokenRequest();
    }

    public TokenRequest<R> copyTokenRequest() {
        // The copy shares this request's GvpSession object; only the reference is copied.
        TokenRequest copy = (TokenRequest) super.copy();
        copy.path = this.path;
        copy.session = this.session;
        copy.token = this.token;
        return copy;
    }

    @Override
    public String toString() {
        return "UniapiRequest<R>-" + this.url + super.toString();
    }

    @Override
    public final void appendKey(StringBuilder buff) {
        if (this.parentClient != null) {

            // With a client the key holds the full URL, for example the API URL plus
            // AuthenticationService.svc/ plus Renew; without one only path and url are written.
            String url = this.parentClient.getApiUrl() + this.path + this.url;
            buff.append("url").append('=').append(url);
        } else {
            buff.append("url").append('=').append(this.path).append(this.url);
        }
        buff.append('&');
    }

    @Override
    public final void appendParams(StringBuilder buff) {
        super.appendParams(buff);

        if (this.token != null) {
            buff.append("token").append('=').append(String.valueOf(this.token)).append('&');
        }
    }

    @Override
    public final String buildUrl() {
        return this.parentClient.getApiUrl() + this.path + this.url;
    }

    @VisibleForTesting
    @Override
    public final String buildQuery() {
        java.util.Map<String, String> allParams = new HashMap<String, String>();
        for (String key : this.params.keySet()) {
            if (!ParamKeys.protectedKeys.contains(key)) {
                // Keys are always lowercased, and values too unless the original key is in
                // ParamKeys.protectedKeys: channel=Mobile becomes channel=mobile, while
                // userName=Ann becomes username=Ann.
                allParams.put(key.toLowerCase(), this.params.get(key).toLowerCase());
            } else {
                allParams.put(key.toLowerCase(), this.params.get(key));
            }
        }
        // The token is added after the loop with its case intact and replaces any param that was
        // named token.
        if (this.token != null) allParams.put("token", this.token);
        return OAuthSigner.buildAuthHeader(allParams, buildUrl(), this.parentClient
                .contentType, this.parentClient.partnerCode, GvpConfiguration.getServerTimeSeconds(), this.method);
    }

}
