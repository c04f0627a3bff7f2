package com.melvero.mca.gvpclient.request.events;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.json.JsonUtil;
import com.melvero.mca.gvpclient.model.param.AnalyticsEvent;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * The {@code AddEventBatchRequest} class specifies the request object for the analytics event.
 */
public class AddEventBatchRequest extends TokenRequest<Void> {

    private static final String LOG_TAG = "a";

    /* JSON PARAMETER NAMES */

    private static final String KEY_EVENT_DATA = "eventData";

    /**
     * Instantiates a new {@code AddEventBatchRequest} object.
     */
    public AddEventBatchRequest() {
        super();
    }

    /**
     * Instantiates a new {@code AddEventBatchRequest} object with a {@link GvpSession},
     * {@link AnalyticsEvent} list parameter.
     */
    public AddEventBatchRequest(GvpSession session, List<AnalyticsEvent> analyticsEvents) {
        super(session);
        this.path = "EventService.svc/";
        this.url = "AddEventBatch";
        // Sent as POST, with the whole event list serialized into one eventData value.
        this.method = "POST";
        for (AnalyticsEvent analyticsEvent : analyticsEvents) {
            //Converting java date to unix timestamp before json transforming.
            analyticsEvent.timestamp = analyticsEvent.timestamp / 1000;
        }
        // The JSON is captured here as a string, so the seconds conversion above must run first;
        // later changes to the events do not alter this request.
        String eventData = JsonUtil.toStrippedJson(analyticsEvents);
        this.params.put(KEY_EVENT_DATA, eventData);
        // No cache key is set, and this retry policy is built with no session or delay argument.
        this.setRetryPolicy(new DelayedRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<Void>>() {
        }.getType();
    }
}
