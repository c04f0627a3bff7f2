package com.melvero.mca.gvpclient.model.type;

/**
 * State of a recording schedule ("State" of the recording schedules). ALL is the filter that
 * takes every state.
 */
public enum PVRRecordingStateType {
    NO_STATE(0),
    SCHEDULED(1),
    TEMPORARY_ON(2),
    RUNNING(3),
    FINISHED(4),
    CANCELLED(5),
    ALL(-1);

    private final int value;

    PVRRecordingStateType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to NO_STATE.
     */
    public static PVRRecordingStateType fromInt(int value) {
        for (PVRRecordingStateType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NO_STATE;
    }
}
