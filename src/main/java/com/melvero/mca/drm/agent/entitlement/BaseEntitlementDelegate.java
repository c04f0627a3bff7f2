/*
 * Shared HTTP transport for DRM license and certificate exchanges. Subclasses build a header map
 * and call postLicenseRequest, which POSTs the library's request bytes to the request's server URL
 * with OkHttp and writes the reply bytes back into the library's response object. A
 * persistent-license query parameter is added when the flag is set, and a play session id header
 * is added when the caller asks for a session. Failures are reported through a weakly held error
 * reporter and returned as IO_ERROR, so the delegate does not keep the player or session alive.
 */
package com.melvero.mca.drm.agent.entitlement;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementRequest;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementResponse;
import com.melvero.mca.device.HttpClientFactory;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.playlist.type.ErrorType;
import com.melvero.mca.player.ErrorInfo;
import com.melvero.mca.player.ErrorReporter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseEntitlementDelegate implements EntitlementHandoffDelegate {
    
    private static final String TAG = "a";

    /**
     * Either the reference or its referent may be null; each use below checks both before
     * dereferencing.
     */
    private WeakReference<ErrorInfo> playSessionRef = null;
	private WeakReference<ErrorReporter> errorReporterRef = null;
    /**
     * When true, every request URL built by postLicenseRequest gets persistentLicense=true
     * appended.
     */
    private boolean persistentLicense;

    /**
	 * Constructor.
	 *
     * @param errorReporter     Player event delegate
     * @param playSession       Session info
     * @param persistent        Indicates a persistent license is being requested
     */
    public BaseEntitlementDelegate(WeakReference<ErrorReporter> errorReporter,
								   WeakReference<ErrorInfo> playSession,
			  					   boolean persistent) {
        errorReporterRef = errorReporter;
        playSessionRef = playSession;
        persistentLicense = persistent;
    }

    /**
     * Perform a licence request
     *
     * @param needsSession      If the request requires a session
     * @param request           The request data
     * @param response          The network response data
     * @param customHeaders     Custom headers to add to the request
     * @return                  Response code
     */
	public final CustodianError postLicenseRequest(boolean needsSession,
                                                   EntitlementRequest request,
                                                   EntitlementResponse response,
                                                   Map<String, String> customHeaders) {
        String url_string = request.getServerURL();
        HttpUrl.Builder builder = HttpUrl.parse(url_string).newBuilder();

        // A false flag leaves the URL untouched; a true flag turns a URL with no query into one
        // ending in ?persistentLicense=true.
        if (persistentLicense)
        {
            builder.addQueryParameter("persistentLicense", Boolean.toString(persistentLicense));
        }

        HttpUrl url = builder.build();

        Request.Builder requestBuilder = new Request.Builder();

        // Custom headers go in before the session header; OkHttp's addHeader appends rather than
        // replaces, so a repeated name yields two header lines.
        for (String key: customHeaders.keySet())
        {
            requestBuilder.addHeader(key, customHeaders.get(key));
        }

        if (needsSession)
        {
            // Add playsession id header used to identify the license requests
            if (null != playSessionRef && null != playSessionRef.get())
            {
                // The session id comes from the ErrorInfo's message field; a null or empty message
                // means no session header is sent.
                String playSessionId = playSessionRef.get().message;
                if(null!=playSessionId && !playSessionId.isEmpty())
                {
                    requestBuilder.addHeader("X-PlaySessionId", playSessionId);
                }
            }
        }

        // A missing payload still produces a POST, with an empty body and no content type.
        RequestBody body = request.getEntitlementRequestData()!=null?
                RequestBody.create(MediaType.parse("text/xml; charset=utf-8"),
                        request.getEntitlementRequestData()) : RequestBody.create(null, new byte[0]);

        Request httpRequest = requestBuilder.url(url).post(body).build();
        // A new client is built for every request from HttpClientFactory's builder.
        OkHttpClient client = HttpClientFactory.createBuilder().build();
        if(null != client)
        {
            try
            {
                // Runs synchronously on the calling thread, through the Firebase Performance
                // wrapper, which records the call.
                Response httpResponse = FirebasePerfOkHttpClient.execute(client.newCall(httpRequest));

                if (null != httpResponse)
                {
                    int statusCode = httpResponse.code();

                    // A 4xx or 5xx status closes the response and becomes an exception whose
                    // message is the code. For example, a 404 reaches the generic catch, is
                    // reported as LICENSE_SERVER_ERROR followed by ": 404", and returns IO_ERROR.
                    if (statusCode >= 400) {
                        httpResponse.close();
                        throw new Exception("" + statusCode);
                    }
                    // The whole body is read into memory before it is handed to the library as the
                    // entitlement response.
                    byte[] data=httpResponse.body().bytes();
                    httpResponse.body().close();
                    response.setEntitlementResponseData( data );
                    return CustodianError.SUCCESS;
                }
            }
            catch (IOException e)
            {
                // Network failures are reported as PlayReady-type errors carrying the original URL
                // string, then returned as IO_ERROR.
                if (null != errorReporterRef && null != errorReporterRef.get())
                {
                    errorReporterRef.get().onError(ErrorType.ERRORPLAYREADY,
                            PlayerErrorCode.LICENSE_SERVER_ERROR + ": " + e.getMessage(),
                            url_string, false, e.getMessage());
                }
                return CustodianError.IO_ERROR;
            }
            catch(Exception e)
            {
                // Every other failure, including the status-code exception above, is reported and
                // returned the same way.
                if(null!=errorReporterRef&&null!=errorReporterRef.get())
                {
                    errorReporterRef.get().onError(ErrorType.ERRORPLAYREADY,
                            PlayerErrorCode.LICENSE_SERVER_ERROR + ": " + e.getMessage(),
                            url_string, false, e.getMessage());
                }
                return CustodianError.IO_ERROR;
            }
        }
        // Reached when no client was built or when execute returned null.
        return CustodianError.IO_ERROR;
    }
}
