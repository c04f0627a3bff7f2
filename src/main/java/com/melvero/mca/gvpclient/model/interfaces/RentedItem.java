package com.melvero.mca.gvpclient.model.interfaces;

/**
 * A content the user rented (TVOD), with the times of the rental in seconds.
 */
public interface RentedItem extends SerieItem {

    long getRentedStartDate();

    long getExpirationDate();
}
