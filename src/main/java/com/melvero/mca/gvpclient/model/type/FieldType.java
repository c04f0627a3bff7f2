package com.melvero.mca.gvpclient.model.type;

/**
 * The fields of the registration form, as "Field" of GetRegistrationFields.
 */
public enum FieldType {
    USERNAME(1),
    PASSWORD(2),
    EMAIL(3);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
