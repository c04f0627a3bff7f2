package com.melvero.mca.gvpclient.model.type;

/**
 * The user's PINs, sent as the pinType parameter and read as "PinType" of the user's PINs.
 */
public enum PinType {
    PARENTALCONTROL(1),
    PURCHASECONTROL(2);

    private final int value;

    PinType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
