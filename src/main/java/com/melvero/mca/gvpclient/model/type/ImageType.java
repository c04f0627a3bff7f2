package com.melvero.mca.gvpclient.model.type;

/**
 * Kinds of catalogue images; the value is the key the images are listed under.
 */
public enum ImageType {
    COVER("Cover"),
    VIDEOFRAME("VideoFrame"),
    BANNER("Banner"),
    LOGO("Logo"),
    ICON("Icon"),
    LANDSCAPE_COVER("LandscapeCover"),
    PORTRAIT_ART("PortraitArt");

    private final String value;

    ImageType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
