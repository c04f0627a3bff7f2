package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of an extension channel of the home ("ExtensionType" of the catalogue channels); NONE for
 * channels that are not extensions.
 */
public enum ExtensionType {
    NONE(0),
    PERSONAL_CONTENT(1),
    RECOMM_PAGE(2);

    private final int value;

    ExtensionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to NONE.
     */
    public static ExtensionType fromInt(int value) {
        for (ExtensionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
