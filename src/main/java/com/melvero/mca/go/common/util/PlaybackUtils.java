package com.melvero.mca.go.common.util;

import android.net.Uri;
import android.os.Build;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.interfaces.Video;

import java.util.List;

/**
 * What the VoD player reports about a playback beside the content: the device, the connection,
 * the server the streams come from, the service and the app's version, and its medias as videos.
 */
public final class PlaybackUtils {

    private PlaybackUtils() {
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The connection's label in analytics: "3g" for any mobile link, else "wifi". */
    public static String getConnectionType(boolean mobile) {
        return mobile ? "3g" : "wifi";
    }

    /** The host the instance's streams and services are served from. */
    public static String getCdnName(GvpConfiguration configuration) {
        String host = Uri.parse(configuration.buildBaseUrl()).getHost();
        return host != null ? host : "";
    }

    public static String getServiceName(GvpConfiguration configuration) {
        return configuration.getPartnerCode();
    }

    public static String getAppVersion() {
        return GvpConfigManager.INSTANCE.getAppVersion();
    }

    public static List<? extends Video> toVideoList(List<Media> medias) {
        return medias;
    }
}
