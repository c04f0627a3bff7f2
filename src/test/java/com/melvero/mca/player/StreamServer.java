/*
 * Serves the player tests over HTTP on the loopback interface at a port the system picks. Every
 * path goes through handle, which records licence requests, generates a manifest for any .mpd path
 * and answers 404 otherwise. The test thread reads licenceRequests and may set licenceStatus while
 * server threads handle requests, so both are safe to share across threads. url() gives the full
 * addresses to use, and stop() must be called when the test ends.
 */
package com.melvero.mca.player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream and licence server on 127.0.0.1 for the player tests: /NAME.mpd is a one-minute DASH
 * stream encrypted under key id NAME, with two video, two audio and two subtitle tracks;
 * /licence answers licenceStatus and records each request; anything else is 404.
 */
final class StreamServer {

    static final class LicenceRequest {
        final String query;
        final com.sun.net.httpserver.Headers headers;
        final String body;

        LicenceRequest(String query, com.sun.net.httpserver.Headers headers, String body) {
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Copy-on-write because requests are added on the server's thread while the test thread reads
     * the list.
     */
    final List<LicenceRequest> licenceRequests = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a change made by the test is seen by the next request; any status below 400
     * answers "licence", 400 and above "refused".
     */
    volatile int licenceStatus = 200;
    private final HttpServer server;

    StreamServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // A delay of 0 closes the server without waiting for exchanges in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The body is read for every request, but only licence requests keep it.
        String body = read(exchange.getRequestBody());
        if (path.equals("/licence")) {
            // The query is null when the request URL has none.
            licenceRequests.add(new LicenceRequest(exchange.getRequestURI().getQuery(), exchange.getRequestHeaders(), body));
            reply(exchange, licenceStatus, licenceStatus < 400 ? "licence" : "refused");
        } else if (path.endsWith(".mpd")) {
            // Drops the leading slash and ".mpd": "/pelicula.mpd" gives key id "pelicula", and
            // "/a/b.mpd" gives "a/b".
            String keyId = path.substring(1, path.length() - 4);
            reply(exchange, 200, "<?xml version=\"1.0\"?>\n"
                    + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT1M\">\n"
                    + " <Period>\n"
                    + "  <AdaptationSet contentType=\"video\" mimeType=\"video/mp4\">\n"
                    + "   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" cenc:default_KID=\"" + keyId + "\"/>\n"
                    + "   <Representation id=\"v1\" bandwidth=\"450000\" codecs=\"avc1\" width=\"640\" height=\"360\"/>\n"
                    + "   <Representation id=\"v2\" bandwidth=\"900000\" codecs=\"avc1\" width=\"1280\" height=\"720\"/>\n"
                    + "  </AdaptationSet>\n"
                    + "  <AdaptationSet contentType=\"audio\" lang=\"es\"><Representation id=\"a1\" bandwidth=\"128000\" codecs=\"mp4a\"/></AdaptationSet>\n"
                    + "  <AdaptationSet contentType=\"audio\" lang=\"en\"><Representation id=\"a2\" bandwidth=\"128000\" codecs=\"mp4a\"/></AdaptationSet>\n"
                    + "  <AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"es\"><Representation id=\"t1\" bandwidth=\"1000\"/></AdaptationSet>\n"
                    + "  <AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"en\"><Representation id=\"t2\" bandwidth=\"1000\"/></AdaptationSet>\n"
                    + " </Period>\n"
                    + "</MPD>\n");
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // The length is the UTF-8 byte count, which differs from the character count for non-ASCII
        // text.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
