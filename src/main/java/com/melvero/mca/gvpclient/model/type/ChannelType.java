package com.melvero.mca.gvpclient.model.type;

/**
 * What a catalogue channel offers, as bit flags: VOD 1, LIVE 2, last 7 days 4, and their sums.
 */
public enum ChannelType {
    NONE(0),
    VOD(1),
    LIVE(2),
    VOD_LIVE(3),
    L7D(4),
    VOD_L7D(5),
    LIVE_L7D(6),
    VOD_LIVE_L7D(7);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to NONE.
     */
    public static ChannelType fromInt(int value) {
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
