package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.RentedItem;

/**
 * A product the user has rented (GetUserRentedProducts), described as the movie service describes
 * its items.
 */
public class Product extends SimpleItem implements RentedItem {

    /** Seconds. */
    @Key("StartDate")
    public long rentedStartDate;

    /** Seconds. */
    @Key("EndDate")
    public long expirationDate;

    @Override
    public long getRentedStartDate() {
        return rentedStartDate;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }
}
