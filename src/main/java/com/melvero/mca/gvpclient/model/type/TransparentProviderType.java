package com.melvero.mca.gvpclient.model.type;

/**
 * Partner whose content is offered through the app without leaving it.
 */
public enum TransparentProviderType {
    UNKNOWN(0),
    HBO(1),
    FOX(2);

    private final int value;

    TransparentProviderType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static TransparentProviderType fromInt(int value) {
        for (TransparentProviderType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
