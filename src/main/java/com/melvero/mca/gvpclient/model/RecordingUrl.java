package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Where a recording is played from (GetRecordingUrl).
 */
public class RecordingUrl {

    @Key("Url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "RecordingUrl{url=" + url + '}';
    }
}
