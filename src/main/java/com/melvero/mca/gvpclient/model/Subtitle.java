package com.melvero.mca.gvpclient.model;

/**
 * A subtitle track: its id, its language, where it is downloaded from and its file type.
 */
public class Subtitle implements java.io.Serializable {

    public long id;

    public Language language;

    public String url;

    public String extension;

    public Subtitle() {
    }

    /**
     * A subtitle whose language has the given key as code and ISO code.
     */
    public Subtitle(long id, String url, String languageCode) {
        this.id = id;
        this.url = url;
        this.language = new Language();
        this.language.code = languageCode;
        this.language.isoCode = languageCode;
    }

    @Override
    public String toString() {
        return "Subtitle{id=" + id + ", language=" + language + ", url=" + url + ", extension=" + extension + '}';
    }
}
