package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A topic the user can get notifications about (InstanceInterests, UserInterests).
 */
public class Interest {

    @Key("ID")
    public int id;

    @Key("Name")
    public String name;

    @Override
    public String toString() {
        return "Interest{id=" + id + ", name=" + name + '}';
    }
}
