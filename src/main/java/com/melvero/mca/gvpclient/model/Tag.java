package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * One tag of a user tag: which tag (a TagType value) and when it was set, in seconds.
 */
public class Tag {

    @Key("TagType")
    public int type;

    @Key("CreationDate")
    public long creationDate;

    @Override
    public String toString() {
        return "Tag{type=" + type + ", creationDate=" + creationDate + '}';
    }
}
