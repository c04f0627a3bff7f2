package com.melvero.mca.gvpclient.model;

import java.io.Serializable;

/**
 * The distributor of a content, stored with a downloaded content; title is the name the
 * distributor cache looks it up by.
 */
public class Distributor implements Serializable {

    public long id;

    public String title;

    @Override
    public String toString() {
        return "Distributor{id=" + id + ", title=" + title + '}';
    }
}
