/*
 * Stand-in backend (see BackendServer): the data read from the files in data/ and the state kept
 * in memory (tokens, devices, PINs, tags, recordings, resume points, rights). The EPG is computed
 * from each channel's programme list around the current time.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Store {

    /** Seconds a signed-in token lives; anonymous tokens live a tenth of it. */
    static long tokenLifetime = 4 * 3600;
    /** Days of EPG before and after today. */
    static final int EPG_DAYS = 3;
    static final TimeZone ZONE = TimeZone.getTimeZone("America/Santiago");

    final String base;
    final File dir;
    final JsonArray channels;
    final JsonObject vod;
    final JsonObject catalog;
    final JsonObject config;
    /** Every catalogue item by pid (MOV, SER, SEA, EPI, LCH, CHA, SUB, COR, GEN, CMP, LNK). */
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Trusted device id to the id of the user it is registered to. */
    final Map<String, Long> deviceOwners = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    Store(String base) throws IOException {
        this.base = base;
        this.dir = findDataDir();
        channels = read("channels.json").getAsJsonArray();
        vod = read("vod.json").getAsJsonObject();
        catalog = read("catalog.json").getAsJsonObject();
        config = JsonParser.parseString(text("config.json").replace("${base}", base)).getAsJsonObject();
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            User u = new User(e.getAsJsonObject());
            users.put(u.id, u);
            for (JsonElement d : u.devices) {
                deviceOwners.put(d.getAsJsonObject().get("id").getAsString(), u.id);
            }
        }
        index();
    }

    private static File findDataDir() {
        String path = "stubs/com/melvero/mca/stubs/backend/data";
        File dir = new File(path);
        try {
            // From a run outside the project root: walk up from the compiled classes.
            File f = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            while (!new File(dir, "users.json").isFile() && f != null) {
                dir = new File(f, path);
                f = f.getParentFile();
            }
        } catch (Exception ignored) {
        }
        return dir;
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(text(name));
    }

    private void index() {
        for (JsonElement e : channels) put("LCH", e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("movies")) put("MOV", e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("series")) {
            JsonObject series = e.getAsJsonObject();
            put("SER", series);
            for (JsonElement s : series.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                season.addProperty("series", series.get("id").getAsLong());
                put("SEA", season);
                for (JsonElement p : season.getAsJsonArray("episodes")) {
                    JsonObject episode = p.getAsJsonObject();
                    episode.addProperty("series", series.get("id").getAsLong());
                    episode.addProperty("season", season.get("id").getAsLong());
                    episode.addProperty("seasonNumber", season.get("number").getAsInt());
                    put("EPI", episode);
                }
            }
        }
        String[][] lists = {{"catalogChannels", "CHA"}, {"subscriptions", "SUB"}, {"pricing", "COR"},
                {"genres", "GEN"}, {"producers", "CMP"}, {"links", "LNK"}, {"sections", "SEC"}, {"ageRatings", "AGE"}};
        for (String[] list : lists) {
            for (JsonElement e : catalog.getAsJsonArray(list[0])) put(list[1], e.getAsJsonObject());
        }
    }

    private void put(String type, JsonObject item) {
        item.addProperty("type", type);
        item.addProperty("pid", type + item.get("id").getAsLong());
        items.put(type + item.get("id").getAsLong(), item);
    }

    JsonObject item(String pid) {
        if (pid == null) return null;
        JsonObject item = items.get(pid.toUpperCase());
        return item != null ? item : pid.toUpperCase().startsWith("LSC") ? schedule(idOf(pid)) : null;
    }

    /** The number in a pid such as "MOV1001" or a plain "1001"; -1 when there is none. */
    static long idOf(String pid) {
        String digits = pid == null ? "" : pid.replaceAll("^[A-Za-z_]+", "");
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Seconds the server's clock is ahead of the machine's (BackendServer.setClock). */
    static volatile long clockOffset;

    static long now() {
        return System.currentTimeMillis() / 1000L + clockOffset;
    }

    synchronized long newId() {
        return ++nextId;
    }

    String image(String pid, String kind) {
        return base + "/img/" + pid + "_" + kind + ".png";
    }

    // ---------------------------------------------------------------------------------------
    // Sessions

    static final class Session {
        String token;
        long userId;
        String deviceId;
        int deviceType;
        long expiration;
        boolean anonymous;
    }

    synchronized Session newSession(User user, String deviceId, int deviceType) {
        Session s = new Session();
        s.anonymous = user == null;
        s.userId = user == null ? 0 : user.id;
        s.token = (s.anonymous ? "AN_" : "TK_") + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        s.expiration = now() + (s.anonymous ? tokenLifetime / 10 : tokenLifetime);
        s.deviceId = deviceId;
        s.deviceType = deviceType;
        sessions.put(s.token, s);
        return s;
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void revoke(String token) {
        sessions.remove(token);
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Users

    static final class User {
        final long id;
        final String userName;
        final String email;
        String password;
        final JsonObject data;
        final Map<String, String> pins = new HashMap<>();
        final Map<String, Boolean> pinFirstUse = new HashMap<>();
        final Map<String, Boolean> pinEnabled = new HashMap<>();
        final List<Long> rights = new ArrayList<>();
        final List<Integer> interests = new ArrayList<>();
        final JsonArray devices;
        int minimumAgeRating;
        /** Tags by "productType:productId:tagType". */
        final Map<String, JsonObject> tags = new LinkedHashMap<>();
        final Map<Long, JsonObject> recordings = new LinkedHashMap<>();
        /** Resume points by "itemType:itemId" (movies under "movie:id"). */
        final Map<String, JsonObject> resumes = new LinkedHashMap<>();
        final Map<String, Boolean> preferences = new HashMap<>();
        final Map<String, Long> timestamps = new HashMap<>();
        final List<JsonObject> heartbeats = new ArrayList<>();

        User(JsonObject o) {
            data = o;
            id = o.get("id").getAsLong();
            userName = o.get("userName").getAsString();
            email = o.get("email").getAsString();
            password = o.get("password").getAsString();
            minimumAgeRating = o.get("minimumAgeRating").getAsInt();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("pins").entrySet()) pins.put(e.getKey(), e.getValue().getAsString());
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("pinsFirstUse").entrySet()) pinFirstUse.put(e.getKey(), e.getValue().getAsBoolean());
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("pinsEnabled").entrySet()) pinEnabled.put(e.getKey(), e.getValue().getAsBoolean());
            for (JsonElement e : o.getAsJsonArray("rights")) rights.add(e.getAsLong());
            for (JsonElement e : o.getAsJsonArray("interests")) interests.add(e.getAsInt());
            devices = o.getAsJsonArray("devices");
            for (String type : new String[]{"Pins", "Recordings", "Rights", "Services", "Tags", "Resumes"}) {
                timestamps.put(type, now());
            }
        }

        void touch(String type) {
            timestamps.put(type, Math.max(now(), timestamps.get(type) + 1));
        }

        String string(String key) {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // EPG: each channel's programme list repeats through every day, from local midnight.

    /** The schedules of a channel that overlap [from, to), in seconds. */
    List<JsonObject> schedules(long channelId, long from, long to) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject channel = items.get("LCH" + channelId);
        if (channel == null) return result;
        long today = dayStart(now());
        long first = Math.max(dayStart(from), today - EPG_DAYS * 86400L);
        long last = Math.min(to, today + (EPG_DAYS + 1) * 86400L);
        for (long day = first; day < last; day = dayStart(day + 26 * 3600)) {
            for (JsonObject s : day(channel, day)) {
                if (s.get("end").getAsLong() > from && s.get("start").getAsLong() < to) result.add(s);
            }
        }
        return result;
    }

    /** The schedule with the given id, if it lies in the computed days. */
    JsonObject schedule(long id) {
        JsonObject channel = items.get("LCH" + id / 100000);
        if (channel == null) return null;
        long today = dayStart(now());
        for (int d = -EPG_DAYS; d <= EPG_DAYS; d++) {
            long day = dayStart(today + d * 86400L + 3600);
            if (epochDay(day) % 1000 == (id % 100000) / 100) {
                for (JsonObject s : day(channel, day)) {
                    if (s.get("id").getAsLong() == id) return s;
                }
            }
        }
        return null;
    }

    private List<JsonObject> day(JsonObject channel, long day) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray programs = channel.getAsJsonArray("programs");
        long channelId = channel.get("id").getAsLong();
        long epochDay = epochDay(day);
        long end = dayStart(day + 26 * 3600);
        long start = day;
        for (int slot = 0; start < end; slot++) {
            JsonObject p = programs.get((int) ((slot + epochDay) % programs.size())).getAsJsonObject();
            long stop = Math.min(end, start + p.get("minutes").getAsLong() * 60);
            JsonObject s = new JsonObject();
            s.addProperty("type", "LSC");
            s.addProperty("id", channelId * 100000 + (epochDay % 1000) * 100 + slot);
            s.addProperty("pid", "LSC" + s.get("id").getAsLong());
            s.addProperty("channel", channelId);
            s.addProperty("program", channelId * 100 + (slot + epochDay) % programs.size());
            s.addProperty("start", start);
            s.addProperty("end", stop);
            for (Map.Entry<String, JsonElement> e : p.entrySet()) s.add(e.getKey(), e.getValue());
            if (p.has("series")) {
                JsonObject series = p.getAsJsonObject("series");
                s.addProperty("seriesId", series.get("id").getAsLong());
                s.addProperty("seasonNumber", series.get("season").getAsInt());
                s.addProperty("episodeNumber", 1 + (int) ((epochDay * 3 + slot) % 20));
            }
            list.add(s);
            start = stop;
        }
        return list;
    }

    static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private static long epochDay(long dayStart) {
        return (dayStart + ZONE.getOffset(dayStart * 1000L) / 1000) / 86400L;
    }

    /** The EPG version changes with the day, as the computed schedules do. */
    long epgVersion() {
        return epochDay(dayStart(now()));
    }
}
