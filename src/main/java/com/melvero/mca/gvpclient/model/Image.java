package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * An image of a channel, an age rating or a content; type is an
 * {@link com.melvero.mca.gvpclient.model.type.ImageType} value.
 */
public class Image implements Serializable {

    @Key("Url")
    public String url;

    @Key("Type")
    public String type;

    @Override
    public String toString() {
        return "Image{url=" + url + ", type=" + type + '}';
    }
}
