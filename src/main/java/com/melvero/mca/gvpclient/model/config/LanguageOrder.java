package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Preferred audio and subtitle languages, each a comma-separated list of language codes.
 */
public class LanguageOrder implements java.io.Serializable {

    @Key("AUDIO")
    public String audio;

    @Key("SUBTITLE")
    public String subtitle;

    public LanguageOrder() {
    }

    public LanguageOrder(String audio, String subtitle) {
        this.audio = audio;
        this.subtitle = subtitle;
    }

    @Override
    public String toString() {
        return "LanguageOrder{audio=" + audio + ", subtitle=" + subtitle + '}';
    }
}
