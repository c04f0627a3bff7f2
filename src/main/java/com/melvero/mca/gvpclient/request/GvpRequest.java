/*
 * Base for GVP HTTP requests run through RoboSpice. Subclasses supply the URL, query string,
 * cache-key prefix and response type. execute turns these into an OkHttp GET, POST or HEAD call
 * and parses the JSON body into a GvpResponse. Timeouts and the retry count are static, so every
 * request instance shares them. Query parameters and headers live in per-instance maps that copy
 * duplicates, so a copied request can be changed without touching its source. buildKey joins the
 * subclass key with the parameters and hashes the result for use as a cache key.
 */
package com.melvero.mca.gvpclient.request;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.google.api.client.util.StringUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GVPSpiceService;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.json.JsonUtil;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.throwables.GVPServerResponseException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.GvpCacheKeys;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class GvpRequest<R> extends OkHttpSpiceRequest implements Cloneable {

    protected String url;
    protected String method = "GET";

    /**
     * Static and shared by all instances. getConnectTimeout and getReadTimeout read these at
     * execute time, so setTimeouts also affects requests that were built earlier.
     */
    protected static int connectTimeoutMs = 15000;
    protected static int readTimeoutMs = 30000;
    /**
     * Read only in the constructor, so a change through setMaxRetries affects requests created
     * afterwards, not existing ones.
     */
    public static int maxRetries = 3;

    protected GvpConfiguration parentClient;
    protected String cacheKey;
    private Map<String, String> headers = new HashMap<String, String>();

    //KeyValue Map
    protected Map<String, String> params = new HashMap<String, String>();

    public GvpRequest() {
        // Passes the raw GvpResponse class as the SpiceRequest result type, since a class literal
        // cannot carry R.
        super(new GvpResponse<R>().getClass());
        setPriority(100);
        setRetryPolicy(new DelayedRetryPolicy(maxRetries));
    }

    public GvpRequest(GvpConfiguration configuration) {
        this();
        this.parentClient = configuration;
    }

    /**
     * Configures the amount of maximum retries when a request fails
     */
    public static void setMaxRetries(int count) {
        // Negative counts are ignored; zero is accepted.
        if (count >= 0) {
            maxRetries = count;
        }
    }

    /**
     * Only positive values replace the current timeouts, so passing 0 for one of them leaves that
     * one unchanged.
     */
    public static void setTimeouts(int connect, int read) {
        if (connect > 0) {
            connectTimeoutMs = connect;
        }
        if (read > 0) {
            readTimeoutMs = read;
        }
    }

    //----------------------------------------------------------------------------------------------
    // METHODS: implements Cloneable
    //----------------------------------------------------------------------------------------------

    protected abstract void appendKey(StringBuilder str);

    public void deliverResult(Object data) {
    }

    /**
     * super.clone gives a shallow copy that shares the httpClient reference. params and headers
     * are then rebuilt as new maps, so a batched copy can replace its pids without changing this
     * request. If cloning fails, null is returned.
     */
    public GvpRequest<R> copy() {
        GvpRequest<R> clone = null;
        try {
            clone = (GvpRequest<R>) super.clone();
        } catch (CloneNotSupportedException e) {
            return clone;
        }

        clone.cacheKey = this.cacheKey;
        clone.url = this.url;
        clone.parentClient = this.parentClient;
        clone.method = this.method;
        if (this.params != null) {
            clone.params = new HashMap<String, String>();
            for (String key : this.params.keySet()) {
                clone.params.put(key, this.params.get(key));
            }
        }
        if (this.headers != null) {
            clone.headers = new HashMap<String, String>();
            for (String key : this.headers.keySet()) {
                clone.headers.put(key, this.headers.get(key));
            }
        }

        return clone;
    }

    public String toString() {
        return this.getClass().getSimpleName() + "-"
                + params + "-"
                + "["
                + "readtimeout=" + this.getReadTimeout()
                + ", "
                + "connecttimeout=" + this.getConnectTimeout()
                + ", "
                + "cachekey=" + cacheKey
                + " - "
                + this.getDescription()
                + "]";
    }

    @VisibleForTesting
    public abstract String buildQuery();

    public final String getUrl() {
        return this.url;
    }

    //----------------------------------------------------------------------------------------------
    // METHODS: extends SpiceRequest
    // loads & transform
    //----------------------------------------------------------------------------------------------

    @Override
    public Object clone() {
        // Calls copy, which uses super.clone rather than this method, so there is no recursion.
        return copy();
    }

    @Override
    public Object loadDataFromNetwork() throws IOException {
        return execute();
    }

    @Override
    public Class getResultType() {
        return this.getClass();
    }

    public GvpResponse<R> execute() throws IOException {

        String content = "";

        try {

            String baseUrl = this.buildUrl();
            String query = this.buildQuery();
            Response response = null;
            Request request = null;

            // Any method other than POST or HEAD, including an unrecognised one, is sent as GET.
            switch (method) {

                case "POST":
                    request = buildPostRequest(baseUrl, query);
                    break;

                case "HEAD":
                    // The query goes in the URL for HEAD and GET but in the body for POST. A null
                    // query still leaves a trailing question mark, giving the base URL followed by
                    // '?'.
                    String url = baseUrl + "?" + (query != null ? query : "");
                    String headRequestDetailLog = "[prepareHeadRequest]  | " + toString();

                    Request.Builder requestBuilder = new Request.Builder()
                            .header("User-Agent", GVPSpiceService.getUserAgent())
                            .url(url)
                            .head();

                    // Custom headers are applied after User-Agent, and header() replaces a
                    // same-named value, so a User-Agent entry in headers overrides the default.
                    if (headers.size() > 0) {
                        for (String key : headers.keySet()) {
                            requestBuilder.header(key, headers.get(key));
                        }
                    }
                    request = requestBuilder.build();
                    break;

                default:
                    request = buildGetRequest(baseUrl, query);
                    break;
            }

            // call the api
            response = null;
            // newBuilder shares the connection pool and dispatcher of httpClient, so per-request
            // timeouts can be set without changing the shared client. Without an httpClient,
            // execute returns null.
            if (httpClient != null) {

                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS);
                builder.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS);
                OkHttpClient clone = builder.build();
                response = FirebasePerfOkHttpClient.execute(clone.newCall(request));
            }

            // prepare the response
            if (response != null) {

                // Any status of 400 or above closes the response and throws. Whether that leaves
                // execute as an exception or as null depends on which catch block the exception
                // type falls into.
                if(response.code() >= 400) {
                    response.close();
                    throw new GVPServerResponseException(response.code());
                }

                content = response.body().string();
                response.body().close();

                // Parses with the subclass's getResponseType, so the GvpResponse content takes
                // that type.
                return (GvpResponse<R>) JsonUtil.parseJson(content, this.getResponseType());
            } else {
                // no http client available
                return null;
            }
        } catch (IOException e) {

            String errorLog = "[loadDataFromNetwork.IOException]: " + this + " [" + e.getMessage() + "]";
            // content is still empty here when the failure happened before the body was read.
            ChannelIdParser.logError(content);
            // IOExceptions are rethrown to the caller of execute. Every other exception is
            // swallowed and yields null.
            throw e;
        } catch (Exception e) {

            String errorLog = "[loadDataFromNetwork.Exception]: " + this + "[" + e.getMessage() + "]";
            ChannelIdParser.logError(content);
            return null;
        }
    }

    private Request buildPostRequest(String url, String query) {

        // The query string is sent as a UTF-8 form-encoded body, and the URL gets no query part.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), StringUtils.getBytesUtf8(query));

        Request.Builder requestBuilder = new Request.Builder()
                .header("User-Agent", GVPSpiceService.getUserAgent())
                .url(url)
                .post(body);
        if (headers.size() > 0) {
            for (String key : headers.keySet()) {
                requestBuilder.header(key, headers.get(key));
            }
        }
        return requestBuilder.build();
    }

    private Request buildGetRequest(String url, String query) {

        url += "?" + (query != null ? query : "");
        String detailLog = "[prepareGetRequest]  | " + toString();

        Request.Builder requestBuilder = new Request.Builder()
                .header("User-Agent", GVPSpiceService.getUserAgent())
                .url(url);

        if (headers.size() > 0) {
            for (String key : headers.keySet()) {
                requestBuilder.header(key, headers.get(key));
            }
        }
        return requestBuilder.build();
    }

    protected abstract String buildUrl();

    protected int getConnectTimeout() {
        return connectTimeoutMs;
    }

    protected int getReadTimeout() {
        return readTimeoutMs;
    }

    public abstract Type getResponseType();

    public final String getCacheKey() {
        return this.cacheKey;
    }

    /**
     * @return The key built from this request without any addition.
     */
    public String getDescription() {
        return buildKey(null);
    }

    /**
     * Builds the key text from the appendKey output, then each parameter as key=value&, then
     * object=addition& when an addition is given. For example, if appendKey writes Foo and params
     * holds limit=10, an addition of 7 gives Foolimit=10&object=7& before hashing. Empty text
     * gives null instead of a key.
     */
    public final String buildKey(Object addition) {
        final StringBuilder keyBuilder = new StringBuilder();
        appendKey(keyBuilder);
        appendParams(keyBuilder);

        final boolean hasAddition = addition != null;
        if (hasAddition) {
            final String additionLabel = "object";
            keyBuilder.append(additionLabel);
            keyBuilder.append('=');
            keyBuilder.append(String.valueOf(addition));
            keyBuilder.append('&');
        }

        if (keyBuilder.length() > 0) {
            return toCacheKey(keyBuilder.toString());
        } else {
            return null;
        }
    }

    /**
     * A null value writes only the key and the ampersand, e.g. flag&. The order follows HashMap
     * iteration.
     */
    protected void appendParams(StringBuilder str) {
        for (String paramKey : this.params.keySet()) {
            str.append(paramKey);
            String val = this.params.get(paramKey);
            if (val != null) {
                str.append('=');
                str.append(val);
            }
            str.append('&');
        }
    }

    /**
     * When GvpCacheKeys.hash returns null, the first 16 characters of the unhashed key are used
     * instead.
     */
    private static String toCacheKey(String longKey) {
        final String cacheKey = GvpCacheKeys.hash(longKey);
        if (cacheKey == null) {
            return longKey.substring(0, 16);
        }
        return cacheKey;
    }

    public final void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public final void addHeader(String key, String val) {
        this.headers.put(key, val);
    }

    /**
     * Returns the live map, so callers can add or change query parameters directly.
     */
    public final Map<String, String> getParams() {
        return params;
    }

    /**
     * Adds the user's channel-map filter as the ca_channelmaps parameter only when the device-type
     * feature toggle is present and enabled and the session holds a non-empty filter. Because
     * parameters feed buildKey, this also changes the cache key.
     */
    protected final void addChannelMapFilter() {
        GvpConfiguration config = GVPClient.getConfiguration();
        // Each link of the configuration chain is null-checked, so missing key values simply leave
        // the filter off.
        boolean feature = (GvpConfiguration.keyValues != null) && (GvpConfiguration.keyValues.global != null)
                && (GvpConfiguration.keyValues.global.featureTogglesByDevice != null)
                && (GvpConfiguration.keyValues.global.featureTogglesByDevice.isChannelMapsFilterEnabled(String.valueOf(config.deviceType)));
        if (!feature) {
            return;
        }

        String channelMap = null;
        if (GVPClient.getSession() != null) {
            channelMap = GVPClient.getSession().userChannelMapFilter;
        }

        if ((channelMap != null) && !channelMap.isEmpty()) {
            params.put("ca_channelmaps", channelMap);
        }
    }
}
