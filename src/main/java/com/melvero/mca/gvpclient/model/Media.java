/*
 * A playable media kept with a content and exposed through Video. The int fields are turned into
 * enums through the types' fromInt on each getter call, and URL, licence server and token all come
 * from the one MediaUrl. Because Media is Serializable, the objects it holds must be too, and
 * MediaUrl and Language both implement Serializable.
 */
package com.melvero.mca.gvpclient.model;

import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.type.DrmType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamingType;

import java.util.List;

/**
 * A playable media of a content (movie or trailer). The numbers hold the values of QualityType,
 * DrmType, StreamingType (playType) and MediaType (type).
 */
public class Media implements Video, java.io.Serializable {

    public long id;

    public int quality;

    public int drm;

    public int playType;

    public int type;

    public MediaUrl mediaUrl;

    public List<Language> languages;

    public String localMediaFile;

    public boolean dtp;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getUrl() {
        // A null mediaUrl gives null here, as it does in the licence-server and token getters,
        // instead of throwing.
        return mediaUrl != null ? mediaUrl.url : null;
    }

    @Override
    public String getLocalMediaFile() {
        return localMediaFile;
    }

    @Override
    public String getLicenseServerUrl() {
        return mediaUrl != null ? mediaUrl.licenseServerUrl : null;
    }

    @Override
    public String getToken() {
        return mediaUrl != null ? mediaUrl.token : null;
    }

    @Override
    public QualityType getQuality() {
        // Converted from the raw int on each call; the stored field itself never changes.
        return QualityType.fromInt(quality);
    }

    @Override
    public DrmType getDrm() {
        return DrmType.fromInt(drm);
    }

    @Override
    public StreamingType getStreamingType() {
        return StreamingType.fromInt(playType);
    }

    @Override
    public boolean isDtp() {
        return dtp;
    }

    @Override
    public String toString() {
        // localMediaFile and dtp are left out of the text.
        return "Media{id=" + id + ", quality=" + quality + ", drm=" + drm + ", playType=" + playType + ", type=" + type
                + ", mediaUrl=" + mediaUrl + ", languages=" + languages + '}';
    }
}
