package com.melvero.mca.gvpclient.model;

/**
 * A product the user has rented (GetUserRentedProducts), described as the movie service describes
 * its items.
 */
public class Product extends SimpleItem {
}
