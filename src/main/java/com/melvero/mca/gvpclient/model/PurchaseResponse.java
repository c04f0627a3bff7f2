package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Answer of CreatePurchase: the transaction and until when the bought product can be watched.
 */
public class PurchaseResponse {

    @Key("TransactionID")
    public String transactionID;

    @Key("Product")
    public PurchasedProduct product;

    /**
     * The bought product.
     */
    public static class PurchasedProduct {

        @Key("CanWatch")
        public CanWatch canWatch;

        @Override
        public String toString() {
            return "PurchasedProduct{canWatch=" + canWatch + '}';
        }
    }

    /**
     * How long the bought product can be watched.
     */
    public static class CanWatch {

        /** In seconds. */
        @Key("ExpirationDate")
        public long expirationDate;

        @Override
        public String toString() {
            return "CanWatch{expirationDate=" + expirationDate + '}';
        }
    }

    @Override
    public String toString() {
        return "PurchaseResponse{transactionID=" + transactionID + ", product=" + product + '}';
    }
}
