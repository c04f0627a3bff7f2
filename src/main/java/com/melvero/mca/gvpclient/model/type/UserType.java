package com.melvero.mca.gvpclient.model.type;

/**
 * Kind of customer. The text value is the one of the "ca_userTypes" catalogue attributes and
 * filters; the int value is the one kept in the app preferences.
 */
public enum UserType {
    UNKNOWN("", 0),
    ANONYMOUS("Anonymous", 1),
    TELEFONICA("Operator", 2),
    NON_TELEFONICA("NonOperator", 3),
    BOTH("Both", 4);

    private final String value;
    private final int intValue;

    UserType(String value, int intValue) {
        this.value = value;
        this.intValue = intValue;
    }

    public String value() {
        return value;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Case-insensitive match on the text value; unmatched or null text maps to UNKNOWN.
     */
    public static UserType fromString(String value) {
        for (UserType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
