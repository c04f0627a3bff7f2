package com.melvero.mca.gvpclient.model.type;

/**
 * Type of a recording schedule ("Type" of the recording schedules): one programme, or a series
 * whose episodes are recorded as they come.
 */
public enum PVRRecordingScheduleType {
    UNKNOWN(0),
    SINGLE(1),
    SERIE(2);

    private final int value;

    PVRRecordingScheduleType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static PVRRecordingScheduleType fromInt(int value) {
        for (PVRRecordingScheduleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
