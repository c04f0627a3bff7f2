package com.melvero.mca.gvpclient.model.type;

/**
 * Payment method of a purchase, sent as the paymentType parameter and read as "PaymentType".
 */
public enum PaymentType {
    UNKNOWN(0),
    BILLING(1),
    SIA(2);

    private final int value;

    PaymentType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static PaymentType fromInt(int value) {
        for (PaymentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
