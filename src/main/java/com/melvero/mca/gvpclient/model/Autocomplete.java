package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Search suggestions for the text typed so far.
 */
public class Autocomplete {

    @Key("hits")
    public List<Hit> hits;

    /**
     * One suggested search term.
     */
    public static class Hit {

        @Key("hit")
        public String hit;

        @Override
        public String toString() {
            return hit;
        }
    }

    @Override
    public String toString() {
        return "Autocomplete{hits=" + hits + '}';
    }
}
