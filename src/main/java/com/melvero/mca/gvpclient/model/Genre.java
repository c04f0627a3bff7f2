package com.melvero.mca.gvpclient.model;

/**
 * A genre of a content, as the genre cache resolves it from its pid.
 */
public class Genre {

    public String name;

    @Override
    public String toString() {
        return "Genre{name=" + name + '}';
    }
}
