package com.melvero.mca.gvpclient.model.type;

/**
 * Billing period of a price. The values are consecutive from 0 and index the
 * recurrence_type_array resource, which follows this order.
 */
public enum RecurrenceType {
    UNKNOWN(0),
    DAILY(1),
    WEEKLY(2),
    MONTHLY(3),
    QUARTER(4),
    HALF(5),
    YEARLY(6),
    TWODAYS(7),
    THREEDAYS(8),
    FOURDAYS(9),
    FIVEDAYS(10),
    SIXDAYS(11),
    CUSTOM(12);

    private final int value;

    RecurrenceType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unmatched values map to UNKNOWN.
     */
    public static RecurrenceType fromInt(int value) {
        for (RecurrenceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
