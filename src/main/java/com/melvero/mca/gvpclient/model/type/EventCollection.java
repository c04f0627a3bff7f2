package com.melvero.mca.gvpclient.model.type;

/**
 * Collections the analytics events are stored and sent under.
 */
public enum EventCollection {
    COLLECTION_BROWSING("Browsing"),
    COLLECTION_NETWORK("Network"),
    COLLECTION_PLAY_VOD("PlayVoD"),
    COLLECTION_PERF_PLAY_VOD("PerfPlayVoD"),
    COLLECTION_PLAY_LIVE("PlayLive"),
    COLLECTION_PERF_PLAY_LIVE("PerfPlayLive");

    private final String value;

    EventCollection(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Exact match on the value; unmatched or null text gives null.
     */
    public static EventCollection fromString(String value) {
        for (EventCollection collection : values()) {
            if (collection.value.equals(value)) {
                return collection;
            }
        }
        return null;
    }
}
