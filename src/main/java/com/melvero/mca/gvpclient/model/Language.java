package com.melvero.mca.gvpclient.model;

/**
 * A language of an audio or subtitle track: its code, its ISO code and the title it is shown with.
 */
public class Language implements java.io.Serializable {

    public long id;

    public String code;

    public String isoCode;

    public String title;

    @Override
    public String toString() {
        return "Language{id=" + id + ", code=" + code + ", isoCode=" + isoCode + ", title=" + title + '}';
    }
}
