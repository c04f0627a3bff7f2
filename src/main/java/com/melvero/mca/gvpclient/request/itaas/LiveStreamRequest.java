/*
 * Requests live streams by pid with five fields (pid, quality, streaming type, DRM type and public
 * url) and the ca_auto attribute. The response is decoded as a list of ItaasLiveStream, and no
 * result step is defined here.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveStream;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class LiveStreamRequest extends ItaasRequest<List<ItaasLiveStream>> {
    @SuppressWarnings("unused")
    private static final String TAG = "f";

    public LiveStreamRequest() {
        super();
    }

    public LiveStreamRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);

        params.put("includeAttributes", "ca_auto");
        params.put("fields", ChannelIdParser.join("pid", "quality", "streamingtype", "drmtype", "publicurl"));

        // Taken after both params are set, replacing the key the superclass computed.
        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<ItaasLiveStream>>>() {
        }.getType();
    }
}
