package com.melvero.mca.gvpclient.model;

/**
 * Answer of AcceptServicesAgreement; no field of it is read.
 */
public class AcceptServices {
}
