package com.melvero.mca.gvpclient.model.type;

/**
 * Where a catalogue channel is shown (menuType of ItaasChannel).
 */
public enum MenuType {
    NONE(0),
    DRAWER(1),
    HOME(2);

    private final int value;

    MenuType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to NONE.
     */
    public static MenuType fromInt(int value) {
        for (MenuType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
