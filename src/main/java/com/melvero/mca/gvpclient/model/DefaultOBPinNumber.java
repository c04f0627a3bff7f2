package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * The PIN a user has until they set their own (GetDefaultOBPinNumber).
 */
public class DefaultOBPinNumber {

    @Key("DefaultValue")
    public String defaultValue;

    @Override
    public String toString() {
        return "DefaultOBPinNumber{defaultValue=" + defaultValue + '}';
    }
}
