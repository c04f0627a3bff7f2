package com.melvero.mca.gvpclient.model.type;

/**
 * Where the extension channels of a home channel go ("AnchorExtensionPosition" of the catalogue
 * channels): before the channel (TOP), after it (BOTTOM), or after it with no anchor given (NONE).
 */
public enum AnchorExtensionPositionType {
    TOP,
    BOTTOM,
    NONE,
    UNKNOWN;

    /**
     * A missing or empty value is NONE; any other value that names no position is UNKNOWN.
     */
    public static AnchorExtensionPositionType fromString(String value) {
        if (value == null || value.isEmpty()) {
            return NONE;
        }
        for (AnchorExtensionPositionType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
