package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of a media of a content, the type field of Media.
 */
public enum MediaType {
    UNKNOWN(0),
    MOVIE(1),
    TRAILER(2);

    private final int value;

    MediaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static MediaType fromInt(int value) {
        for (MediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
