/*
 * Maps the recurrence names of ITAAS pricing models to RecurrenceType values. Each constant pairs
 * the catalogue text with the generic type. fromString picks a constant by its text, and
 * getIntValue hands back the generic number.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.type.RecurrenceType;

/**
 * Recurrence names of the ITAAS pricing models; the int value is the {@link RecurrenceType} one.
 */
public enum ItaasRecurrenceType {
    UNKNOWN("", RecurrenceType.UNKNOWN),
    DAILY("Daily", RecurrenceType.DAILY),
    WEEKLY("Weekly", RecurrenceType.WEEKLY),
    MONTHLY("Monthly", RecurrenceType.MONTHLY),
    QUARTER("Quarterly", RecurrenceType.QUARTER),
    HALF("HalfYearly", RecurrenceType.HALF),
    YEARLY("Yearly", RecurrenceType.YEARLY),
    TWODAYS("TwoDays", RecurrenceType.TWODAYS),
    THREEDAYS("ThreeDays", RecurrenceType.THREEDAYS),
    FOURDAYS("FourDays", RecurrenceType.FOURDAYS),
    FIVEDAYS("FiveDays", RecurrenceType.FIVEDAYS),
    SIXDAYS("SixDays", RecurrenceType.SIXDAYS),
    CUSTOM("Custom", RecurrenceType.CUSTOM);

    private final String value;
    private final RecurrenceType recurrenceType;

    ItaasRecurrenceType(String value, RecurrenceType recurrenceType) {
        this.value = value;
        this.recurrenceType = recurrenceType;
    }

    public int getIntValue() {
        // Delegates to the paired RecurrenceType, so the number follows that enum and not the
        // order of this one.
        return recurrenceType.value();
    }

    /**
     * Case-insensitive match on the name; unmatched or null text maps to UNKNOWN.
     */
    public static ItaasRecurrenceType fromString(String value) {
        // Scans the constants in declaration order and returns the first whose text matches
        // ignoring case, e.g. "monthly" gives MONTHLY. equalsIgnoreCase(null) is false, so null
        // falls through to UNKNOWN.
        for (ItaasRecurrenceType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
