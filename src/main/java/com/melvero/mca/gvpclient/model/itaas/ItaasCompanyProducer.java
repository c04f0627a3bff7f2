package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * A producer company of the ITAAS catalogue.
 */
public class ItaasCompanyProducer {

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    @Override
    public String toString() {
        return "ItaasCompanyProducer{pid=" + pid + ", title=" + title + '}';
    }
}
