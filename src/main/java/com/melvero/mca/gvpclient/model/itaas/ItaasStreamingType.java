package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.type.StreamingType;

/**
 * Streaming type names of the ITAAS streams and media; the int value is the
 * {@link StreamingType} one.
 */
public enum ItaasStreamingType {
    UNKNOWN("", StreamingType.UNKNOWN),
    SS("SS", StreamingType.SS),
    DashWidevine("DashWidevine", StreamingType.DASHAVC);

    private final String value;
    private final StreamingType streamingType;

    ItaasStreamingType(String value, StreamingType streamingType) {
        this.value = value;
        this.streamingType = streamingType;
    }

    public int getIntValue() {
        return streamingType.value();
    }

    /**
     * Case-insensitive match on the name; unmatched or null text maps to UNKNOWN.
     */
    public static ItaasStreamingType fromString(String value) {
        for (ItaasStreamingType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
