package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of item a resume point or an analytics event refers to, named after the pid prefixes.
 */
public enum ItemType {
    NONE(0),
    MOV(1),
    SER(2),
    SEA(3),
    EPI(4),
    LCH(5),
    REC(6);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to NONE.
     */
    public static ItemType fromInt(int value) {
        for (ItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
