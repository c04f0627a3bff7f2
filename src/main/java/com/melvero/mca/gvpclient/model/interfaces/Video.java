/*
 * Declares what a player needs to open a stream or a local media file: its locations, DRM license
 * server and token, quality, DRM and streaming type.
 */
package com.melvero.mca.gvpclient.model.interfaces;

import com.melvero.mca.gvpclient.model.type.DrmType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamingType;

/**
 * A playable stream or media file.
 */
public interface Video {

    long getId();

    String getUrl();

    String getLocalMediaFile();

    String getLicenseServerUrl();

    String getToken();

    QualityType getQuality();

    DrmType getDrm();

    StreamingType getStreamingType();

    boolean isDtp();
}
