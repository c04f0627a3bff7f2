package com.melvero.mca.gvpclient.model.type;

/**
 * Streaming format of a stream or media ("StreamingType" of the GVP responses, the play type).
 */
public enum StreamingType {
    UNKNOWN(0),
    SS(1),
    DASHAVC(2);

    private final int value;

    StreamingType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static StreamingType fromInt(int value) {
        for (StreamingType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
