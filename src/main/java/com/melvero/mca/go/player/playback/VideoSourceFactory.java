/*
 * Builds player MediaSource objects from Video models, combining a DRM type, a streaming format, a
 * license URL, a user or asset token and the quality name. createVideoSource covers a single
 * streamed video; createVideoSourceMap builds one source per video, keyed by URL, for downloaded
 * or offline playback. Both go through buildVideoSource, which uses PlaybackTrackUtils to map the
 * enums and checks the license URL before putting it into the DRM data.
 */
package com.melvero.mca.go.player.playback;

import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.drm.model.HboDrmData;
import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.drm.model.type.DrmType;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.melvero.mca.go.common.config.ManagerFactory;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.interfaces.Video;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Factoría de fuentes de video.
 */
public class VideoSourceFactory {

    private static final String TAG = "d";

    /**
     * Comprobamos si el String corresponde a una url válida
     * @param video video asociado a la URL
     * @return String
     */
    @Nullable
    private static String getValidLicenseUrl(Video video) {
        String license = null;
        // The URL is trimmed, so leading and trailing spaces are accepted but an inner space
        // rejects it.
        if (video.getLicenseServerUrl() != null && !video.getLicenseServerUrl().equals("")) {
            license = video.getLicenseServerUrl().trim();
        }
        if (license == null || license.length() == 0 || license.contains(" ")) {
            return null;
        }

        Pattern webPattern = Patterns.WEB_URL;
        // It must both match the Android web URL pattern and start with an http or https scheme; a
        // host without a scheme may pass the pattern and still fail the scheme check, giving null.
        if (webPattern.matcher(license).matches()) {
            if (URLUtil.isHttpUrl(license) || URLUtil.isHttpsUrl(license)) {
                return license;
            }
        }
        return null;
    }

    public static MediaSource createVideoSource(Video video) {
        // No token is passed, so only the video's own token is used, and the source is built for
        // streaming with no offline data.
        return buildVideoSource(video, null, false, null);
    }


    /**
     * Construye el MediaSource de un video a partir de su token y de su URL de licencia.
     * @param video video
     * @param token token de usuario
     * @param downloaded indica si el contenido está descargado
     * @param offlineData info off
     * @return MediaSource
     */
    private static MediaSource buildVideoSource(Video video, String token, boolean downloaded, String offlineData) {
        String assetToken = token;
        // A non-blank token on the video overrides the token passed in.
        if (video.getToken()!=null&&!video.getToken().trim().equals("")){
            assetToken = video.getToken();
        }
        String license = getValidLicenseUrl(video);
        DrmType drm = PlaybackTrackUtils.toPlayerDrmType(video.getDrm());
        StreamingFormat streamingFormat = PlaybackTrackUtils.toPlayerStreamingType(video.getStreamingType());

        String message = "[videoToVideoSource] MediaId[" + video.getId() + "]  customData[" + assetToken + "] drmType[" + drm + "] streamingType["+streamingFormat.code+"]";
        HboDrmData hboDrm = null;
        DrmData drmData;
        // Downloaded content gets HBO DRM data with a fixed operator value, the country from the
        // client configuration and the dt-custom-data header name; streamed content sends the
        // token under X-Authentication.
        if (downloaded){
            String hboPa = "exampleoperator";
            String hboCt = GVPClient.getConfiguration().country;
            hboDrm = new HboDrmData(hboPa, hboCt, null);
            drmData = new DrmData(drm, hboDrm, license, "dt-custom-data", assetToken);
        }
        else {
            drmData = new DrmData(drm, license, "X-Authentication", assetToken);
        }

        // Offline data adds the URL placeholder from ManagerFactory to the source. The video's
        // quality must not be null, since its name is read.
        if (offlineData == null || offlineData.isEmpty()) {
            return new MediaSource(drmData, streamingFormat, video.getQuality().name());
        } else {
            return new MediaSource(drmData, streamingFormat, video.getQuality().name(), ManagerFactory.INSTANCE.getUrlPlaceholder(), offlineData);
        }
    }

    public static LinkedHashMap<String, MediaSource> createVideoSourceMap(List<? extends Video> data, String assetToken, boolean downloaded, String offlineData) {
        LinkedHashMap<String, MediaSource> map = new LinkedHashMap<>();
        // The data list must not be null. LinkedHashMap keeps the input order, and a second video
        // with the same URL replaces the first one's source but keeps the first one's position.
        if ( data.size()>0)
            for (Video video : data) {
                map.put(video.getUrl(), buildVideoSource(video, assetToken, downloaded, offlineData));
            }
        return map;
    }
}
