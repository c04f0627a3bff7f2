/*
 * Part of the stand-in for the VisualOn OSMP player SDK (com.visualon, not served): reads a stream
 * as the player stand-in and the downloader stand-in open it. It fetches the URL over HTTP (or
 * reads a local file) and takes from a DASH or Smooth Streaming manifest its duration, whether it is
 * live, its key id and its video, audio and subtitle tracks. Other content opens with no tracks.
 */
package com.visualon.OSMPUtils;

import android.util.Xml;

import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.visualon.OSMPPlayer.VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class voStreamManifest {

    /** A source that can't be read: the failure as the player reports it. */
    public static final class LoadException extends IOException {
        public final VOOSMPHTTPDownloadFailure failure;

        LoadException(String url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response) {
            super(url + ": " + response);
            failure = new VOOSMPHTTPDownloadFailure(url, reason, response);
        }
    }

    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?");

    public final String url;
    public final byte[] body;
    public boolean live;
    public long durationMs;
    public String keyId;
    /** Encrypted: it plays only with valid rights. */
    public boolean protectedContent;
    public final List<VOOSMPAssetProperty> video = new ArrayList<>();
    public final List<VOOSMPAssetProperty> audio = new ArrayList<>();
    public final List<VOOSMPAssetProperty> subtitles = new ArrayList<>();
    public final List<Integer> videoBitrates = new ArrayList<>();

    private voStreamManifest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    /** Blocks while it reads: call it off the main thread. */
    public static voStreamManifest load(String url) throws IOException {
        voStreamManifest manifest = new voStreamManifest(url, read(url));
        manifest.parse(new String(manifest.body, "UTF-8"));
        return manifest;
    }

    private static byte[] read(String url) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            File file = new File(url.startsWith("file://") ? url.substring(7) : url);
            if (!file.isFile()) {
                throw new LoadException(url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR, "no such file");
            }
            try (InputStream in = new FileInputStream(file)) {
                return readAll(in);
            }
        }
        HttpURLConnection connection;
        int code;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new LoadException(url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CONNECT_FAILED, String.valueOf(e.getMessage()));
        }
        try {
            if (code >= 400) {
                throw new LoadException(url, code >= 500 ? VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_SERVER_ERROR
                        : VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR, "HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void parse(String text) throws IOException {
        if (!text.trim().startsWith("<")) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text));
            String setType = null;
            String setLang = null;
            boolean setAdded = false;
            long timeScale = 10000000L;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("MPD".equals(name)) {
                    live = "dynamic".equals(parser.getAttributeValue(null, "type"));
                    durationMs = isoDurationMs(parser.getAttributeValue(null, "mediaPresentationDuration"));
                } else if ("AdaptationSet".equals(name)) {
                    setType = kind(parser.getAttributeValue(null, "contentType"), parser.getAttributeValue(null, "mimeType"));
                    setLang = parser.getAttributeValue(null, "lang");
                    setAdded = false;
                } else if ("ContentProtection".equals(name) || "Protection".equals(name)) {
                    protectedContent = true;
                    keyId = keyId != null ? keyId : parser.getAttributeValue(null, "cenc:default_KID");
                } else if ("Representation".equals(name)) {
                    String type = setType != null ? setType : kind(null, parser.getAttributeValue(null, "mimeType"));
                    if ("video".equals(type) || !setAdded) {
                        add(type, setLang, parser.getAttributeValue(null, "bandwidth"), parser.getAttributeValue(null, "codecs"),
                                parser.getAttributeValue(null, "width"), parser.getAttributeValue(null, "height"));
                        setAdded = true;
                    }
                } else if ("SmoothStreamingMedia".equals(name)) {
                    String scale = parser.getAttributeValue(null, "TimeScale");
                    timeScale = scale != null ? Long.parseLong(scale) : timeScale;
                    String duration = parser.getAttributeValue(null, "Duration");
                    durationMs = duration != null ? Long.parseLong(duration) * 1000L / timeScale : 0;
                    live = "TRUE".equalsIgnoreCase(parser.getAttributeValue(null, "IsLive"));
                } else if ("StreamIndex".equals(name)) {
                    setType = kind(parser.getAttributeValue(null, "Type"), null);
                    setLang = parser.getAttributeValue(null, "Language");
                    setAdded = false;
                } else if ("QualityLevel".equals(name) && ("video".equals(setType) || !setAdded)) {
                    add(setType, setLang, parser.getAttributeValue(null, "Bitrate"), parser.getAttributeValue(null, "FourCC"),
                            parser.getAttributeValue(null, "MaxWidth"), parser.getAttributeValue(null, "MaxHeight"));
                    setAdded = true;
                }
            }
        } catch (Exception e) {
            throw new LoadException(url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR, "unreadable manifest: " + e.getMessage());
        }
    }

    private static String kind(String type, String mimeType) {
        String value = type != null ? type : mimeType != null ? mimeType : "";
        if (value.startsWith("video")) return "video";
        if (value.startsWith("audio")) return "audio";
        if (value.startsWith("text") || value.contains("ttml") || value.contains("vtt")) return "text";
        return null;
    }

    private void add(String type, String lang, String bitrate, String codec, String width, String height) {
        Map<String, Object> properties = new LinkedHashMap<>();
        int bps = bitrate != null ? Integer.parseInt(bitrate) : 0;
        if ("video".equals(type)) {
            properties.put("description", "Video " + width + "x" + height);
            properties.put("codec", codec);
            properties.put("bitrate", bps + " bps");
            properties.put("width", width);
            properties.put("height", height);
            video.add(new VOOSMPAssetProperty(properties));
            videoBitrates.add(bps);
        } else if ("audio".equals(type)) {
            properties.put("description", "Audio " + lang);
            properties.put("language", lang);
            properties.put("codec", codec);
            properties.put("bitrate", bps + " bps");
            audio.add(new VOOSMPAssetProperty(properties));
        } else if ("text".equals(type)) {
            properties.put("description", "Subtitle " + lang);
            properties.put("language", lang);
            properties.put("codec", codec);
            subtitles.add(new VOOSMPAssetProperty(properties));
        }
    }

    private static long isoDurationMs(String value) {
        Matcher m = value != null ? ISO_DURATION.matcher(value) : null;
        if (m == null || !m.matches()) {
            return 0;
        }
        double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0)
                + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
                + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
                + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
        return Math.round(seconds * 1000);
    }
}
