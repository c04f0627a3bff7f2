package com.melvero.mca.gvpclient.model;

/**
 * A product the user has rented (GetUserRentedProducts); no field of it is read.
 */
public class Product {
}
