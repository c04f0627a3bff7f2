package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Image;
import com.melvero.mca.gvpclient.model.type.ImageType;

/**
 * An image of the ITAAS catalogue. imageClass names the kind of device it is for ("0" for any).
 */
public class ItaasImage extends Image {

    @Key("Class")
    public String imageClass;

    /**
     * Marks the image with the kind it was listed under.
     */
    public static void compactImage(ItaasImage image, ImageType imageType) {
        if (image != null && imageType != null) {
            image.type = imageType.value();
        }
    }

    @Override
    public String toString() {
        return "ItaasImage{url=" + url + ", type=" + type + ", imageClass=" + imageClass + '}';
    }
}
