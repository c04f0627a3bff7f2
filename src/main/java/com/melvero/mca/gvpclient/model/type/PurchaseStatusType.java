package com.melvero.mca.gvpclient.model.type;

/**
 * Status of a purchased right (statusId of UserRight); the cancellation states keep the right until its end date.
 */
public enum PurchaseStatusType {
    UNKNOWN(0),
    PURCHASED(1),
    CANCELLING(2),
    TO_BE_CANCELLED(3),
    PENDING_OB_CANCELLATION(4);

    private final int value;

    PurchaseStatusType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static PurchaseStatusType fromInt(int value) {
        for (PurchaseStatusType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
