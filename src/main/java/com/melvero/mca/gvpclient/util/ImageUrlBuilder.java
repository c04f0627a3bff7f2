package com.melvero.mca.gvpclient.util;

import android.net.Uri;

/**
 * Image URLs sized for the view that shows them, through the image ("spotlight") server that the
 * remote configuration names: host?url=<image>&w=<width>&h=<height>, a side of 0 left to the
 * server. Without a host the image URL is used as it is.
 */
public final class ImageUrlBuilder {
    private static String spotlightHost;

    private ImageUrlBuilder() {
    }

    public static synchronized void setSpotlightHost(String host) {
        spotlightHost = (host == null || host.isEmpty()) ? null : host.replaceAll("/+$", "");
    }

    public static synchronized String getSpotlightHost() {
        return spotlightHost;
    }

    public static void setSpotlightUrl(String url) {
        setSpotlightHost(url);
    }

    public static void setBaseUrl(String url) {
        setSpotlightHost(url);
    }

    public static void setHost(String host) {
        setSpotlightHost(host);
    }

    /** The image at width x height; null or empty image gives "". */
    public static String buildUrl(String image, int width, int height) {
        if (image == null || image.isEmpty()) {
            return "";
        }
        String host = getSpotlightHost();
        if (host == null) {
            return image;
        }
        Uri.Builder builder = Uri.parse(host).buildUpon().appendQueryParameter("url", image);
        if (width > 0) builder.appendQueryParameter("w", String.valueOf(width));
        if (height > 0) builder.appendQueryParameter("h", String.valueOf(height));
        return builder.build().toString();
    }

    public static String buildImageUrl(String image, int width, int height) {
        return buildUrl(image, width, height);
    }

    public static String buildScaledImageUrl(String image, int width, int height) {
        return buildUrl(image, width, height);
    }

    public static String buildResizedUrl(String image, int width, int height) {
        return buildUrl(image, width, height);
    }

    public static String buildPreviewUrl(String image, int width, int height) {
        return buildUrl(image, width, height);
    }
}
