package com.melvero.mca.gvpclient.model;

import android.database.Cursor;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.GvpCacheKeys;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveStream;
import com.melvero.mca.gvpclient.model.itaas.ItaasQualityType;
import com.melvero.mca.gvpclient.model.itaas.ItaasStreamingType;
import com.melvero.mca.gvpclient.model.type.DrmType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamingType;

/**
 * <p>Class that represents any Livestream other information included.</p>
 */

public class LiveStream implements Video {

    private static final String TAG = "LiveStream";
    /**
     * Unique Stream ID
     */
    @Key("ID")
    public long id;
    /**
     * The linear channel this stream belongs to
     */
    public long channelId;
    /**
     * Stream URL
     */
    @Key("Url")
    public String url;
    /**
     * Stream local file url
     */
    public String localMediaFile;
    /**
     * License Server URL
     */
    public String licenseServerUrl;
    /**
     * DRM Type
     */
    @Key("DRM")
    public int drm;
    /**
     * Stream Quality
     */
    @Key("Quality")
    public int quality;
    /**
     * Media Streaming Type
     */
    @Key("StreamingType")
    public int type;
    /**
     * Service Provider ID
     */
    public int provider = 0;
    /**
     * EPG version
     */
    public long epgVersion = 0;

    public LiveStream() {

    }

    /**
     * Constructor with parameters from cursor
     *
     * @param cursor Cursor that contains channel stream database structure and values to build
     *               entity.
     */
    public LiveStream(Cursor cursor) {
        // Columns are read by position: 0 id, 1 channel, 2 encrypted URL, 3 quality, 4 streaming
        // type. A null cursor leaves everything at defaults.
        if (cursor != null) {

            this.id = cursor.getInt(0);
            this.channelId = cursor.getInt(1);
            this.quality = cursor.getInt(3);
            this.type = cursor.getInt(4);

            // Decrypt URL
            try {
                // The secret is built from id, channelId, quality and type, so those fields must
                // be read first. epgVersion is never read from the cursor, so the key always uses
                // 0 for it.
                this.url = GvpCacheKeys.decrypt(createSecret(this), cursor.getString(2));
            } catch (Exception e) {
                // If decryption fails, the error is dropped and url stays null.
            }

        }
    }


    /**
     * Creates secret key to encrypt/decrypt data according to the stream.
     *
     * @param stream Stream object
     * @return String key secret to be used to encrypt/decrypt data according to the stream
     */
    public static String createSecret(LiveStream stream) {
        return createSecret(stream.id, stream.channelId, stream.quality, stream.type, stream.epgVersion);
    }




    /**
     * Creates secret key to encrypt/decrypt data according to the stream combination.
     *
     * @param id         stream ID
     * @param channelId  channel ID
     * @param quality    stream quality
     * @param type       streaming type
     * @param epgVersion EPG version
     * @return Key secret
     */
    public static String createSecret(long id, long channelId, int quality, int type, long epgVersion) {
        // The fields are joined with '#'. For id 7, channel 3, quality 2, type 1 and EPG version
        // 0, the secret is "7#3#2#1#0". Changing this format makes URLs stored under the old key
        // undecryptable.
        StringBuilder builder = new StringBuilder();

        builder.append(id).append("#").append(channelId).append("#").append(quality).append("#").append(type).append("#").append(epgVersion);
        return builder.toString();
    }

    /**
     * Create a minimal LiveStream from an ItaasLiveStream
     *
     * @param s source ItaasLiveStream
     */
    public static LiveStream compactFromItaasLiveStream(ItaasLiveStream s) {
        LiveStream stream = new LiveStream();

        // Only the part of pid before the first underscore is parsed as the id, so "123_HD" gives
        // 123. pid must not be null. channelId, drm and epgVersion are left at 0.
        int index = s.pid.indexOf("_");
        if (index != -1) {
            stream.id = ChannelIdParser.parseId(s.pid.substring(0, index));
        } else {
            stream.id = ChannelIdParser.parseId(s.pid);
        }

        stream.url = s.publicUrl;
        stream.quality = ItaasQualityType.fromString(s.qualityStr).getIntValue();
        stream.type = ItaasStreamingType.fromString(s.streamingType).getIntValue();

        return stream;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLocalMediaFile() {
        return localMediaFile;
    }

    @Override
    public QualityType getQuality() {
        return QualityType.fromInt(quality);
    }

    @Override
    public DrmType getDrm() {
        return DrmType.fromInt(drm);
    }

    @Override
    public StreamingType getStreamingType() {
        return StreamingType.fromInt(type);
    }

    @Override
    public boolean isDtp() {
        return false;
    }

    @Override
    public String toString() {
        return "LiveStream [id=" + id + ", channelId=" + channelId
                + ", Url=" + url + ", QualityType="
                + quality + ", StreamingType=" + type + "]";
    }

    @Override
    public String getToken() {
        return null;
    }


}
