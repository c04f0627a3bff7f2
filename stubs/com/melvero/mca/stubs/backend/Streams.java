/*
 * Stand-in backend (see BackendServer): stream URLs and the manifests behind them (DASH, HLS or
 * Smooth Streaming, by the URL's ending) for live channels, restart TV, VoD and recordings, and
 * the VoD subtitle files (WebVTT). The
 * manifests describe the content's real duration; media segments are not served. The licence
 * server (/DashIssuer.aspx) grants a licence for a stream to a signed-in session (its token in
 * X-Authentication) whose user may watch that content, and refuses any other request.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static com.melvero.mca.stubs.backend.Gvp.Failure;
import static com.melvero.mca.stubs.backend.Gvp.obj;

final class Streams {

    private Streams() {
    }

    /** The URL ending for the client's streaming type value: DASH by default. */
    static String suffix(Store store, String streamingType) {
        String type = streamingType == null ? null : Catalog.enumType(store, "streamingType", streamingType);
        if ("HLS".equals(type)) return "/manifest.m3u8";
        if ("SS".equals(type)) return ".ism/manifest";
        return "/manifest.mpd";
    }

    static JsonElement restartUrl(Store store, Store.User u, BackendServer.Request r) {
        JsonObject channel = store.item("LCH" + r.getLong("liveChannelId", -1));
        if (channel == null) throw new Failure(Gvp.UNKNOWN_ID, "Canal desconocido");
        if (!Users.entitled(store, u, channel)) throw new Failure(Gvp.NO_RIGHTS, "Sin derechos sobre el canal");
        long start = r.getLong("startTime", Store.now());
        long end = r.getLong("endTime", Store.now());
        return obj("Url", store.base + "/stream/restart/LCH" + channel.get("id").getAsLong() + "-" + start + "-" + end
                + suffix(store, r.get("streamingType")));
    }

    /** path: "<kind>/<id>[-start-end](/manifest.mpd|/manifest.m3u8|.ism/manifest|/media.m3u8|/subtitles-<lang>.vtt)". */
    static BackendServer.Reply manifest(String path, Store store) {
        String kind = path.substring(0, path.indexOf('/'));
        String rest = path.substring(kind.length() + 1);
        String id = rest.replaceAll("(\\.ism)?/.*$", "");
        boolean live = kind.equals("live");
        long duration;
        if (kind.equals("restart")) {
            String[] parts = id.split("-");
            duration = Long.parseLong(parts[2]) - Long.parseLong(parts[1]);
        } else if (kind.equals("recording")) {
            JsonObject rec = null;
            synchronized (store) {
                for (Store.User u : store.users.values()) if (rec == null) rec = u.recordings.get(Store.idOf(id));
            }
            if (rec == null) return BackendServer.Reply.text(404, "text/plain", "recording not found");
            duration = rec.get("end").getAsLong() - rec.get("start").getAsLong();
        } else {
            JsonObject item = store.item(id);
            if (item == null) return BackendServer.Reply.text(404, "text/plain", "content not found");
            duration = item.has("minutes") ? item.get("minutes").getAsLong() * 60 : 0;
        }
        String base = store.base + "/stream/" + kind + "/" + id;
        if (rest.endsWith(".m3u8")) return hls(rest.endsWith("media.m3u8"), live, duration, base);
        if (rest.endsWith(".ism/manifest")) return smooth(live, duration);
        // The language in the path is ignored: every .vtt request, for any content and any
        // language, gets the same two fixed Spanish cues from vtt().
        if (rest.endsWith(".vtt")) return vtt();
        return dash(live, duration, base);
    }

    /** The DRM agent's request names the stream (its Content element). */
    static BackendServer.Reply licence(BackendServer.Request r, Store store) {
        Store.Session s = store.session(r.headers.get("x-authentication"));
        if (s == null || s.anonymous || s.expiration < Store.now()) return BackendServer.Reply.text(401, "text/plain", "token not valid");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/stream/(\\w+)/([\\w]+)").matcher(r.body);
        if (!m.find()) return BackendServer.Reply.text(400, "text/plain", "no content");
        Store.User u = store.users.get(s.userId);
        boolean allowed;
        synchronized (store) {
            allowed = m.group(1).equals("recording") ? u.recordings.containsKey(Store.idOf(m.group(2)))
                    : Users.entitled(store, u, store.item(m.group(2)));
        }
        if (!allowed) return BackendServer.Reply.text(403, "text/plain", "no rights");
        // The 200 body is only a short text naming the content id and the user id, not a licence a
        // DRM agent could load. A grant here can therefore be checked by the client but never used
        // for playback.
        return BackendServer.Reply.text(200, "application/octet-stream", "licence " + m.group(2) + " " + u.id);
    }

    private static BackendServer.Reply dash(boolean live, long duration, String base) {
        String time = live ? "type=\"dynamic\" availabilityStartTime=\"1970-01-01T00:00:00Z\" minimumUpdatePeriod=\"PT10S\" timeShiftBufferDepth=\"PT2H\""
                : "type=\"static\" mediaPresentationDuration=\"PT" + duration + "S\"";
        String mpd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" " + time
                + " minBufferTime=\"PT2S\">\n"
                + " <Period id=\"1\" start=\"PT0S\">\n"
                + "  <AdaptationSet mimeType=\"video/mp4\" segmentAlignment=\"true\">\n"
                + "   <SegmentTemplate timescale=\"1000\" duration=\"4000\" initialization=\"" + base + "/video-$RepresentationID$-init.mp4\" media=\""
                + base + "/video-$RepresentationID$-$Number$.m4s\" startNumber=\"1\"/>\n"
                + "   <Representation id=\"hd\" codecs=\"avc1.640028\" bandwidth=\"4000000\" width=\"1280\" height=\"720\"/>\n"
                + "   <Representation id=\"sd\" codecs=\"avc1.4d401f\" bandwidth=\"1200000\" width=\"640\" height=\"360\"/>\n"
                + "  </AdaptationSet>\n"
                + "  <AdaptationSet mimeType=\"audio/mp4\" lang=\"es\">\n"
                + "   <SegmentTemplate timescale=\"1000\" duration=\"4000\" initialization=\"" + base + "/audio-init.mp4\" media=\""
                + base + "/audio-$Number$.m4s\" startNumber=\"1\"/>\n"
                + "   <Representation id=\"audio-es\" codecs=\"mp4a.40.2\" bandwidth=\"128000\" audioSamplingRate=\"48000\"/>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
        return BackendServer.Reply.text(200, "application/dash+xml", mpd);
    }

    /** A subtitle file (WebVTT) with two cues. */
    private static BackendServer.Reply vtt() {
        return BackendServer.Reply.text(200, "text/vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\nHola.\n\n"
                + "00:00:05.000 --> 00:00:08.000\nBienvenidos.\n");
    }

    private static BackendServer.Reply hls(boolean media, boolean live, long duration, String base) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (!media) {
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=4000000,RESOLUTION=1280x720\n").append(base).append("/media.m3u8\n");
        } else {
            long segments = live ? 5 : Math.max(1, (duration + 5) / 6);
            long first = live ? Store.now() / 6 : 0;
            b.append("#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long i = 0; i < segments; i++) b.append("#EXTINF:6.0,\n").append(base).append("/segment-").append(first + i).append(".ts\n");
            if (!live) b.append("#EXT-X-ENDLIST\n");
        }
        return BackendServer.Reply.text(200, "application/vnd.apple.mpegurl", b.toString());
    }

    private static BackendServer.Reply smooth(boolean live, long duration) {
        String xml = String.format(Locale.ROOT, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" TimeScale=\"10000000\" Duration=\"%d\" IsLive=\"%s\">\n"
                + " <StreamIndex Type=\"video\" Chunks=\"0\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">\n"
                + "  <QualityLevel Index=\"0\" Bitrate=\"4000000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\" CodecPrivateData=\"\"/>\n"
                + " </StreamIndex>\n"
                + "</SmoothStreamingMedia>\n", live ? 0 : duration * 10000000L, live ? "TRUE" : "FALSE");
        return BackendServer.Reply.text(200, "application/vnd.ms-sstr+xml", xml);
    }
}
