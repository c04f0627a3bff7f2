package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * The URL of a link child of a catalogue item (where a subscription is sold outside the app).
 */
public class ItaasLinkUrl {

    @Key("Url")
    public String url;

    @Override
    public String toString() {
        return "ItaasLinkUrl{url=" + url + '}';
    }
}
