/*
 * Builds signed requests for endpoints that also take a pids list, which is passed to PidsRequest
 * with its key. The URL and signed query are built the same way as in TokenRequest, except that
 * buildQuery keeps each key's case and lowercases every value, with no protected keys. copy and
 * clone both go through copyUrl.
 */
package com.melvero.mca.gvpclient.request.base;

import java.util.HashMap;
import java.util.List;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.PidsRequest;
import com.melvero.mca.gvpclient.signing.OAuthSigner;

/**
 * Signed request with custom URL
 *
 * @param <R> Response model of this request
 */
public abstract class UrlRequest<R> extends PidsRequest<R> implements Cloneable {

    /**
     * This static is separate from TokenRequest.defaultPageSize and has no setter in this class.
     */
    protected static int defaultPageSize = 100;

    protected String path;
    protected String token = null;
    protected GvpSession session;

    public UrlRequest() {
    }

    public UrlRequest(GvpSession creator, List<String> pids, String pidsKey) {
        super(creator.gvpConfiguration, pids, pidsKey);
        this.session = creator;
        // The token is taken from the session's accessToken, or left null when there is none.
        this.token = creator.accessToken != null ? creator.accessToken.token : null;
    }

    @Override
    public final GvpRequest copy() {
        return copyUrl();
    }

    @Override
    public Object clone() {
        return copyUrl();
    }

    private UrlRequest<R> copyUrl() {
        // super.copy is the PidsRequest copy; path, session and token are then copied over, with
        // the session object shared.
        UrlRequest copy = (UrlRequest) super.copy();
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

    @Override
    public final String buildQuery() {
        // The map starts as a copy of params and each value is replaced by its lowercase form, so
        // a param Foo=BAR is signed as Foo=bar with the key unchanged.
        java.util.Map<String, String> allParams = new HashMap<String, String>(params);
        for (String key : this.params.keySet()) {
            allParams.put(key, this.params.get(key).toLowerCase());
        }
        // The token goes in after the loop without being lowercased.
        if (this.token != null) allParams.put("token", this.token);
        return OAuthSigner.buildAuthHeader(allParams, buildUrl(), this.parentClient
                .contentType, this.parentClient.partnerCode, GvpConfiguration.getServerTimeSeconds(), this
                .method);

    }
}
