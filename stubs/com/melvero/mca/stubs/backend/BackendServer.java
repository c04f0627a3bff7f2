/*
 * Stand-in for the backends the app talks to, which can't be had here: the GVP API (sessions,
 * user, PINs, EPG, recordings, resume points, purchases), the ITAAS, recommendation and BFF
 * catalogues, the remote configuration and the string bundles. One small HTTP server on
 * 127.0.0.1 (JDK HttpServer) serves them from the files in data/, with state in memory.
 * start() sets the system property mca.backend.url, which points the app's URLs at it.
 * Purchases and subscriptions answer unpaid; only a test's call to grantRight gives a right.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    public static final String PROPERTY = "mca.backend.url";

    private static HttpServer server;
    private static String url;
    static Store store;
    private static Gvp gvp;
    static Catalog catalog;

    private BackendServer() {
    }

    /**
     * Starts the server once, on 127.0.0.1: on the port mca.backend.url already names (the test run
     * reserves one, so the app's URLs are right whichever class loads them first), else on a free
     * port; sets and returns mca.backend.url.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                HttpServer s;
                try {
                    s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), presetPort()), 0);
                } catch (java.net.BindException taken) {
                    s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                }
                String base = "http://127.0.0.1:" + s.getAddress().getPort();
                store = new Store(base);
                gvp = new Gvp(store);
                catalog = new Catalog(store);
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
                url = base;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        System.setProperty(PROPERTY, url);
        return url;
    }

    private static int presetPort() {
        String preset = System.getProperty(PROPERTY);
        if (preset == null) return 0;
        try {
            return Integer.parseInt(preset.substring(preset.lastIndexOf(':') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Gives the user (user name, e-mail or id) the right to a product, as a paid purchase would. */
    public static synchronized void grantRight(String user, long productId) {
        start();
        Store.User u = store.userByName(user);
        if (u == null) u = store.users.get(Store.idOf(user));
        synchronized (store) {
            if (!u.rights.contains(productId)) u.rights.add(productId);
            u.touch("Rights");
        }
    }

    /**
     * What the catalogue says of a content a set-top box plays (a pid such as MOV1001 or LCH0007):
     * its title, its duration in ms and its start in ms (0 on demand); of a channel, those of the
     * programme on air at atMs. Null when unknown.
     */
    public static synchronized String[] describe(String pid, long atMs) {
        if (store == null) return null;
        JsonObject item = store.item(pid.replaceAll("\\d+$", "") + Store.idOf(pid));
        if (item != null && item.get("type").getAsString().equals("LCH")) {
            java.util.List<JsonObject> on = store.schedules(Store.idOf(pid), atMs / 1000, atMs / 1000 + 1);
            if (on.isEmpty()) return null;
            long start = on.get(0).get("start").getAsLong();
            return new String[]{on.get(0).get("title").getAsString(), String.valueOf((on.get(0).get("end").getAsLong() - start) * 1000), String.valueOf(start * 1000)};
        }
        return item == null || !item.has("minutes") ? null : new String[]{item.get("title").getAsString(), String.valueOf(item.get("minutes").getAsLong() * 60000), "0"};
    }

    /** Makes every token given so far expired, as time would (for tests of the renewal and error paths). */
    public static synchronized void expireTokens() {
        start();
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) s.expiration = Store.now() - 1;
        }
    }

    /** Sets the server's clock to the time (seconds), as a run at that hour would find it; it goes on from there. */
    public static void setClock(long seconds) {
        Store.clockOffset = seconds - System.currentTimeMillis() / 1000L;
    }

    /** Sets a value of the remote configuration's group (e.g. AUTH, AUTH_TYPE) for every device type, as its operator would. */
    public static synchronized void setKeyValue(String group, String key, String value) {
        start();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> component : store.config.getAsJsonObject("keyValues").entrySet()) {
                JsonElement g = component.getValue().getAsJsonObject().get(group);
                if (g != null && g.isJsonObject()) g.getAsJsonObject().addProperty(key, value);
            }
        }
    }

    /** Runs the server alone and prints its URL. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    // -------------------------------------------------------------------------------------------

    /** One HTTP request: lower-cased path, parameters from query and form body with lower-cased keys. */
    static final class Request {
        String method;
        String path;
        String rawPath;
        final Map<String, String> params = new HashMap<>();
        /** The parameters with their keys as sent, for the signature. */
        final Map<String, String> raw = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String body = "";

        String get(String key) {
            return params.get(key.toLowerCase());
        }

        long getLong(String key, long fallback) {
            String v = get(key);
            try {
                return v == null || v.isEmpty() ? fallback : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean getBool(String key) {
            return "true".equalsIgnoreCase(get(key));
        }
    }

    /** A response: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Pattern ITAAS = Pattern.compile("^(?:/cw/([a-z_]+))?/\\d+/default/[^/]+/(.*)$");

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            reply = route(request);
        } catch (RuntimeException e) {
            java.io.StringWriter trace = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(trace));
            reply = Reply.text(500, "text/plain", trace.toString());
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.rawPath = exchange.getRequestURI().getRawPath();
        r.path = r.rawPath.toLowerCase();
        parse(exchange.getRequestURI().getRawQuery(), r);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            r.body = body.toString("UTF-8");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form-urlencoded")) parse(body.toString("UTF-8"), r);
        }
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        return r;
    }

    private static void parse(String query, Request into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                into.params.put(key.toLowerCase(), value);
                into.raw.put(key, value);
            }
        }
    }

    private static Reply route(Request r) throws IOException {
        String path = r.path;
        int svc = path.indexOf(".svc/");
        if (svc > 0) {
            String service = path.substring(path.lastIndexOf('/', svc) + 1, svc);
            return Reply.json(gvp.handle(service, path.substring(svc + 5), r));
        }
        Matcher m = ITAAS.matcher(path);
        if (m.matches()) return Reply.json(catalog.itaas(m.group(1), m.group(2), r));
        if (path.startsWith("/bff/")) return catalog.bff(path.substring(5), r);
        // The image resizer the remote configuration names (SPOTLIGHT_HTTP_URL): /img?url=<image>&w=&h=.
        if (path.matches("/img/?") && r.get("url") != null) return image(r.get("url").replaceAll("^.*/img/", ""));
        if (path.startsWith("/img/")) return image(path.substring(5));
        if (path.matches(".*\\.(png|jpe?g)$")) return image(path);
        if (path.startsWith("/stream/")) return Streams.manifest(path.substring(8), store);
        if (path.equals("/dashissuer.aspx")) return Streams.licence(r, store);
        if (path.endsWith("i18n/version.json")) {
            JsonObject v = new JsonObject();
            v.addProperty("version", store.config.get("stringsVersion").getAsLong());
            return Reply.json(v);
        }
        if (path.endsWith("i18n/android/strings.xml")) return Reply.text(200, "text/xml; charset=utf-8", store.text("strings.xml"));
        if (path.startsWith("/web/")) return Web.page(path.substring(5), r, store);
        if (path.equals("/aura-services/v1/token")) return AuraTokens.token(r, store);
        return Reply.text(404, "text/plain", "not found: " + path);
    }

    /** A placeholder picture: one solid block in the item's colour (or one drawn from its id). */
    private static Reply image(String name) throws IOException {
        String pid = name.replaceAll("_.*$", "");
        JsonObject item = store.item(pid);
        Color color;
        if (item != null && item.has("color")) {
            color = Color.decode(item.get("color").getAsString());
        } else {
            color = Color.getHSBColor((pid.hashCode() & 0xff) / 255f, 0.55f, 0.75f);
        }
        boolean wide = !name.contains("_logo") && !name.contains("_icon") && !name.contains("_cover") && !name.contains("_portrait");
        BufferedImage img = new BufferedImage(wide ? 320 : 180, wide ? 180 : 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
