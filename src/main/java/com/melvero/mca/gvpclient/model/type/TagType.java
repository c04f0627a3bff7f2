package com.melvero.mca.gvpclient.model.type;

/**
 * Kinds of user tags on products, sent as the tagType parameter and read as "TagType".
 */
public enum TagType {
    FAVORITE(1),
    FOLLOW(2),
    WATCHED(3),
    COMPLETED(4);

    private final int value;

    TagType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values give null.
     */
    public static TagType fromInt(int value) {
        for (TagType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
