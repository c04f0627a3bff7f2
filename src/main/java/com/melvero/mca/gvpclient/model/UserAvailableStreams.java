package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Streams the user can play; pages of it are merged by adding up their collections.
 */
public class UserAvailableStreams {

    @Key("Collection")
    public List<Object> collection = new ArrayList<>();

    @Override
    public String toString() {
        return "UserAvailableStreams{collection=" + collection + '}';
    }
}
