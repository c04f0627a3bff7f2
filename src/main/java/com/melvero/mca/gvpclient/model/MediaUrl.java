package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * Where a media is played from, with the DRM licence server and token it needs.
 */
public class MediaUrl implements java.io.Serializable {

    @Key("MediaId")
    public long mediaId;

    @Key("Url")
    public String url;

    @Key("Token")
    public String token;

    public String licenseServerUrl;

    /** Where the user left the media, when the URLs are asked for with it. */
    @Key("ResumeData")
    public ResumeData resumeData;

    @Override
    public String toString() {
        return "MediaUrl{mediaId=" + mediaId + ", url=" + url + ", licenseServerUrl=" + licenseServerUrl + '}';
    }
}
