package com.melvero.mca.gvpclient.model.interfaces;

/**
 * An item shown with its editorial (cover) image.
 */
public interface EditorialItem {

    long getId();

    String getEditorialImageUrl();
}
