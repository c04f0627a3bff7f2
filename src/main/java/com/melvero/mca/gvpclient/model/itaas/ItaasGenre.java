/*
 * Holds the pid and title of a genre, read from the catalogue JSON keys "Pid" and "Title".
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * A genre of the ITAAS catalogue.
 */
public class ItaasGenre {

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    @Override
    public String toString() {
        return "ItaasGenre{pid=" + pid + ", title=" + title + '}';
    }
}
