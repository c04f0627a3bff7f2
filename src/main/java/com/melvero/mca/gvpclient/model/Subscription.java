package com.melvero.mca.gvpclient.model;

import com.melvero.mca.gvpclient.model.type.SubscriptionPurchaseType;

import java.util.List;

/**
 * A subscription known by its id: one the user holds (from a user right) or, through
 * ItaasSubscription, one of the catalogue.
 */
public class Subscription {

    public long id;

    /** Ids of the subscriptions that cannot be held together with this one. */
    public List<Long> incompatible;

    /** Where the subscription is bought outside the app, when it is. */
    public String externalUrl;

    public Subscription() {
    }

    public Subscription(long id) {
        this.id = id;
    }

    /**
     * A bare subscription does not know where it can be bought.
     */
    public SubscriptionPurchaseType getPurchaseType() {
        return null;
    }

    @Override
    public String toString() {
        return "Subscription{id=" + id + ", incompatible=" + incompatible + ", externalUrl=" + externalUrl + '}';
    }
}
