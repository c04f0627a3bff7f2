package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A field of the registration form and the rule its value must follow (GetRegistrationFields).
 */
public class Field {

    /** Which field, as a FieldType value. */
    @Key("Field")
    public int field;

    @Key("ValidationRegex")
    public String validationRegex;

    @Override
    public String toString() {
        return "Field{field=" + field + ", validationRegex=" + validationRegex + '}';
    }
}
