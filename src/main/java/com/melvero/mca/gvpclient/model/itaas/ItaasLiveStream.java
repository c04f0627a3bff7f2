/*
 * Holds one live stream of a channel as parsed from catalogue JSON by the @Key names. Quality,
 * streaming type and DRM stay raw text here, for the ITAAS enums to map.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;

/**
 * A stream of a live channel as the ITAAS catalogue lists it.
 */
public class ItaasLiveStream {

    @Key("Pid")
    public String pid;

    @Key("PublicUrl")
    public String publicUrl;

    /**
     * Raw quality text; ItaasQualityType.fromString maps it, and unknown text gives UNKNOWN.
     */
    @Key("Quality")
    public String qualityStr;

    @Key("StreamingType")
    public String streamingType;

    @Key("DRMType")
    public String drmType;

    @Key("Attributes")
    public ItaasAttributes attributes;

    @Override
    public String toString() {
        // Leaves out attributes.
        return "ItaasLiveStream{pid=" + pid + ", quality=" + qualityStr + ", streamingType=" + streamingType
                + ", drmType=" + drmType + ", publicUrl=" + publicUrl + '}';
    }
}
