package com.melvero.mca.gvpclient.model.type;

/**
 * Streaming format asked for a recording or restart URL, sent as the streamingType parameter.
 * The values are those of {@link StreamingType}.
 */
public enum StreamType {
    SS(1),
    DASHAVC(2);

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
