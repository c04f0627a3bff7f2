package com.melvero.mca.gvpclient.request.epg;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.RestartTVUrl;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * This class specifies the request object for the reTV.
 *
 */
public final class RestartTvUrlRequest extends TokenRequest<RestartTVUrl> {

    /* JSON PARAMETER NAMES */

    private final static String KEY_LIVE_CHANNEL_ID = "liveChannelId";
    private final static String KEY_START_TIME = "startTime";
    private final static String KEY_END_TIME = "endTime";
    private final static String KEY_QUALITY = "quality";
    private final static String KEY_STREAMING_TYPE = "streamingType";

    /* URL COMPONENTS */

    private final static String URL_PATH = "EpgService.svc/";
    private final static String URL = "GetLiveChannelRestartTVUrl";

    /**
     * Instantiates a new {@code RestartTvUrlRequest} object.
     */
    public RestartTvUrlRequest() {
        super();
    }

    /**
     * Instantiates a new {@code RestartTvUrlRequest} object with a {@link GvpSession},
     * the {@code liveChannelId} parameter, the {@code startTime} parameter, the {@code endTime} parameter,
     * the {@link StreamType} parameter and the {@link QualityType} parameter.
     *
     * @param liveChannelId The live channel id.
     * @param startTime     The start time.
     * @param endTime       The end time.
     * @param streamType    The required streaming type.
     * @param quality       The required media quality.
     */
    public RestartTvUrlRequest(GvpSession session, long liveChannelId, long startTime, long endTime, StreamType streamType, QualityType quality) {
        // quality and streamType are dereferenced below, so passing null for either throws
        // NullPointerException during construction.
        super(session);
        this.path = URL_PATH;
        this.url = URL;
        this.params.put(KEY_LIVE_CHANNEL_ID, String.valueOf(liveChannelId));
        // Times go out as the caller's long values in decimal text; nothing here converts their
        // unit, unlike the event timestamps in AddEventBatchRequest.
        this.params.put(KEY_START_TIME, String.valueOf(startTime));
        this.params.put(KEY_END_TIME, String.valueOf(endTime));
        // Both enums are sent as their value() codes, not their names. The wire parameter is named
        // streamingType even though the argument type is StreamType.
        this.params.put(KEY_QUALITY, String.valueOf(quality.value()));
        this.params.put(KEY_STREAMING_TYPE, String.valueOf(streamType.value()));
        this.setPriority(0);
        // Same delayed retry as EpgVersionRequest, built with this session and 250L; no cache key
        // is set.
        this.setRetryPolicy(new DelayedRetryPolicy(this.session, 250L));
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<RestartTVUrl>>() {
        }.getType();
    }
}
