package com.melvero.mca.gvpclient.model;

/**
 * Answer of CancelProduct; no field of it is read.
 */
public class CancelProduct {
}
