package com.melvero.mca.gvpclient.model.param;

import com.google.gson.Gson;
import com.melvero.mca.gvpclient.model.type.EventCollection;

import java.util.WeakHashMap;

/**
 * An analytics event: the collection it goes to, when it happened and its data. The event list is
 * sent as JSON (Gson) in the eventData parameter of AddEventBatch.
 */
public class AnalyticsEvent {

    /** The collection value. */
    public String event;

    /** Milliseconds when stored; the batch request turns them into seconds before sending. */
    public long timestamp;

    /** The data as JSON text, as it is stored. */
    public String dataStr;

    /** The data itself; not sent. */
    public transient WeakHashMap<String, Object> dataObj;

    public AnalyticsEvent(EventCollection collection, WeakHashMap<String, Object> data) {
        this(collection, System.currentTimeMillis(), data);
    }

    public AnalyticsEvent(EventCollection collection, long timestamp, WeakHashMap<String, Object> data) {
        this.event = collection != null ? collection.value() : null;
        this.timestamp = timestamp;
        this.dataObj = data;
        this.dataStr = data != null ? new Gson().toJson(data) : null;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{event=" + event + ", timestamp=" + timestamp + ", data=" + dataStr + '}';
    }
}
