package com.melvero.mca.gvpclient.model.interfaces;

/**
 * An item shown with a logo image, such as a producer on a cover.
 */
public interface LogoItem extends Item {

    String getLogoImageUrl();
}
