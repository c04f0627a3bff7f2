package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A genre of a content, as the genre cache resolves it from its pid or a GVP content lists it.
 */
public class Genre {

    @Key("Name")
    public String name;

    @Override
    public String toString() {
        return "Genre{name=" + name + '}';
    }
}
