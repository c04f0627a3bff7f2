package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A payment method the user can buy with (GetAvailablePaymentMethods).
 */
public class PaymentMethod {

    /** A PaymentType value. */
    @Key("PaymentType")
    public int paymentType;

    @Override
    public String toString() {
        return "PaymentMethod{paymentType=" + paymentType + '}';
    }
}
