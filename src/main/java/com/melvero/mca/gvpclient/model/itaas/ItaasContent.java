package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * The item at the other end of a related content: a media, a subtitle or a person, with the
 * fields the related contents request asks for.
 */
public class ItaasContent {

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    @Key("ShortDescription")
    public String shortDescription;

    @Key("PublicUrl")
    public String publicUrl;

    @Key("Url")
    public String url;

    @Key("Quality")
    public String quality;

    @Key("StreamingType")
    public String streamingType;

    @Key("DRMType")
    public String drmType;

    @Key("MediaType")
    public String mediaType;

    @Key("LanguageCode")
    public String languageCode;

    @Key("LanguageList")
    public String languageList;

    @Key("IsoLanguageCode")
    public String isoLanguageCode;

    @Key("Attributes")
    public ItaasAttributes attributes;

    @Override
    public String toString() {
        return "ItaasContent{pid=" + pid + ", title=" + title + ", publicUrl=" + publicUrl + ", url=" + url + '}';
    }
}
