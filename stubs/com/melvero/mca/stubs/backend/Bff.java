/*
 * Stand-in backend (see BackendServer): the BFF content detail. The caller is known from the
 * Authorization header "OP <type>=<token>, Signature=<sig>": Basic carries base64
 * "deviceId:deviceType" of a trusted device, Bearer and Refresh a token this server issued; new
 * tokens come back in the X-OP-Access-token and X-OP-Refresh-token headers (signed JWTs).
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.melvero.mca.stubs.backend.Gvp.obj;

final class Bff {

    private static final Pattern AUTH = Pattern.compile("(?i)^OP\\s+(\\w+)=([^,]*),\\s*Signature=(.*)$");
    private static final byte[] SECRET = Long.toHexString(new java.security.SecureRandom().nextLong()).getBytes(StandardCharsets.UTF_8);

    private Bff() {
    }

    /** The user of the request's authorization, or null; issues tokens on the reply headers. */
    static Store.User user(Store store, BackendServer.Request r) {
        String header = r.headers.get("authorization");
        Matcher m = header == null ? null : AUTH.matcher(header.trim());
        if (m == null || !m.matches()) return null;
        String type = m.group(1).toLowerCase();
        String token = m.group(2).trim();
        Long userId = null;
        if (type.equals("basic")) {
            String[] device = new String(Base64.getDecoder().decode(token.replaceAll("\\s", "")), StandardCharsets.UTF_8).split(":");
            synchronized (store) {
                userId = store.deviceOwners.get(device[0]);
            }
        } else {
            JsonObject claims = verify(token);
            if (claims != null && claims.get("exp").getAsLong() > Store.now()
                    && claims.get("typ").getAsString().equals(type.equals("refresh") ? "refresh" : "access")) {
                userId = claims.get("sub").getAsLong();
            }
        }
        if (userId == null) return null;
        if (!type.equals("bearer")) {
            r.headers.put("x-issue-access", jwt(userId, "access", Store.tokenLifetime));
            r.headers.put("x-issue-refresh", jwt(userId, "refresh", 30 * 86400L));
        }
        return store.users.get(userId);
    }

    static String jwt(long userId, String kind, long lifetime) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(obj("sub", userId, "typ", kind, "iat", Store.now(), "exp", Store.now() + lifetime)
                .toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + sign(head + "." + body);
    }

    private static JsonObject verify(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) return null;
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int enumInt(Store store, String name, String value) {
        String v = Catalog.enumValue(store, name, value);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static JsonObject image(Store store, String pid, String kind) {
        return obj("type", kind, "url", store.image(pid, kind.toLowerCase()));
    }

    /**
     * The BFFVoDItem of a movie, series, season or episode; the full detail adds related items. A
     * season is its series with that season relevant.
     */
    static JsonObject detail(Store store, JsonObject item, Store.User u, boolean full) {
        String type = item.get("type").getAsString();
        JsonObject series = type.equals("SEA") || type.equals("EPI") ? store.item("SER" + item.get("series").getAsLong()) : null;
        JsonObject owner = series != null ? series : item;
        String pid = (type.equals("SEA") ? owner : item).get("pid").getAsString();
        boolean canWatch;
        synchronized (store) {
            canWatch = Users.entitled(store, u, item);
        }
        String commercialization = owner.get("commercialization").getAsString();
        JsonObject producer = store.item("CMP" + owner.get("producer").getAsLong());
        JsonObject o = obj("requestId", "req-" + store.newId(), "pid", pid, "title", item.has("title") ? item.get("title") : owner.get("title"),
                "description", item.has("description") ? item.get("description") : owner.get("description"),
                "duration", item.has("minutes") ? item.get("minutes").getAsInt() * 60 : 0,
                "isDtp", item.has("downloadable") && item.get("downloadable").getAsBoolean(),
                "commercializationType", enumInt(store, "commercializationType", commercialization), "year", owner.get("year"),
                "availableFrom", Store.now() - 30 * 86400L, "availableUntil", Store.now() + 365 * 86400L,
                "releaseDate", (owner.get("year").getAsLong() - 1970) * 31556952L, "distributor", producer.get("title"),
                "show7dAgreement", false, "payment", enumInt(store, "paymentType", canWatch ? "UNKNOWN" : "BILLING"),
                "externalCatchupUrl", null, "contentOrder", type.equals("EPI") ? item.get("number").getAsInt() : 0, "isRelevant", false);
        o.add("actors", owner.getAsJsonArray("actors"));
        o.add("directors", owner.getAsJsonArray("directors"));
        o.add("producer", obj("pid", producer.get("pid"), "title", producer.get("title"), "image", image(store, producer.get("pid").getAsString(), "Logo")));
        int age = owner.get("age").getAsInt();
        o.add("ageRating", obj("pid", "AGE" + age, "code", age == 0 ? "TE" : String.valueOf(age), "age", age, "isHidden", false));
        JsonArray genres = new JsonArray();
        for (JsonElement g : owner.getAsJsonArray("genres")) genres.add(store.item("GEN" + g.getAsLong()).get("title"));
        o.add("genres", genres);
        JsonArray pricings = new JsonArray();
        if (owner.has("pricing")) {
            for (JsonElement p : owner.getAsJsonArray("pricing")) {
                JsonObject pm = store.item("COR" + p.getAsLong());
                pricings.add(obj("pid", pm.get("pid"), "isRecurring", pm.get("recurring"), "price", pm.get("price"), "quality", pm.get("quality"),
                        "recurrenceType", Catalog.recurrence(pm), "recurrenceDays", pm.get("recurrenceDays")));
            }
        }
        o.add("pricings", pricings);
        JsonObject tags = obj("favorite", false, "watched", false, "completed", false, "follow", false);
        if (u != null) {
            synchronized (store) {
                for (JsonObject tag : u.tags.values()) {
                    if (tag.get("Pid").getAsString().equals(pid)) {
                        String name = Catalog.enumType(store, "tagType", tag.get("TagType").getAsString());
                        if (name != null && tags.has(name)) tags.addProperty(name, true);
                    }
                }
            }
        }
        o.add("tags", tags);
        JsonArray subscriptions = new JsonArray();
        if (owner.has("subscription")) {
            JsonObject sub = store.item("SUB" + owner.get("subscription").getAsLong());
            subscriptions.add(obj("pid", sub.get("pid"), "title", sub.get("title"), "image", image(store, sub.get("pid").getAsString(), "Banner")));
        }
        o.add("subscriptions", subscriptions);
        o.add("image", image(store, pid, "Cover"));
        // The app reads endDate as a number in a string: milliseconds, 2099-12-31T23:59:59Z here.
        o.add("rights", obj("canWatch", canWatch, "endDate", canWatch ? "4102444799000" : null));
        if (type.equals("MOV") || type.equals("EPI")) {
            JsonObject resume = null;
            if (u != null) {
                synchronized (store) {
                    resume = u.resumes.get("movie:" + item.get("id").getAsLong());
                    if (resume == null) {
                        for (JsonObject r : u.resumes.values()) if (r.get("Pid").getAsString().equals(item.get("pid").getAsString())) resume = r;
                    }
                }
            }
            JsonArray medias = new JsonArray();
            medias.add(obj("pid", "MED" + (item.get("id").getAsLong() * 10 + 1), "url", store.base + "/stream/vod/" + item.get("pid").getAsString() + "/manifest.mpd",
                    "streamingType", enumInt(store, "streamingType", "DASHAVC"), "drmType", enumInt(store, "drmType", "UNKNOWN"), "quality", enumInt(store, "qualityType", "HD")));
            JsonArray subtitles = new JsonArray();
            subtitles.add(obj("pid", "STL" + item.get("id").getAsLong(), "contentType", "text/vtt", "isoLanguageCode", "es",
                    "url", store.base + "/stream/vod/" + item.get("pid").getAsString() + "/subtitles-es.vtt"));
            JsonArray audio = new JsonArray();
            audio.add("es");
            audio.add("en");
            JsonObject playback = obj("transparentProvider", 0, "defaultLanguageOrders", "es,en",
                    "closingCreditsStartTime", item.get("minutes").getAsInt() * 60 - 60,
                    "resume", resume == null ? null : obj("time", resume.get("Time"), "audioIsoCode", resume.get("AudioCode"), "subtitleIsoCode", null));
            playback.add("audioIsoCodes", audio);
            playback.add("subtitles", subtitles);
            playback.add("medias", canWatch ? medias : new JsonArray());
            o.add("playback", playback);
        }
        JsonArray seasons = new JsonArray();
        if (series != null || type.equals("SER")) {
            JsonObject s = series != null ? series : item;
            JsonObject relevant = null;
            for (JsonElement e : s.getAsJsonArray("seasons")) {
                JsonObject season = e.getAsJsonObject();
                boolean isRelevant = type.equals("SER") ? relevant == null
                        : season.get("id").getAsLong() == (type.equals("SEA") ? item.get("id").getAsLong() : item.get("season").getAsLong());
                if (isRelevant) relevant = season;
                seasons.add(obj("pid", season.get("pid"), "seasonNumber", season.get("number"),
                        "episodesCount", season.getAsJsonArray("episodes").size(), "isRelevant", isRelevant));
            }
            if (relevant != null && full) {
                JsonArray episodes = new JsonArray();
                for (JsonElement ep : relevant.getAsJsonArray("episodes")) episodes.add(detail(store, ep.getAsJsonObject(), u, false));
                JsonObject rs = obj("pid", relevant.get("pid"), "availableFrom", Store.now() - 30 * 86400L, "availableUntil", Store.now() + 365 * 86400L,
                        "payment", o.get("payment"), "commercializationType", o.get("commercializationType"), "seasonNumber", relevant.get("number"));
                rs.add("pricings", pricings);
                rs.add("episodes", episodes);
                rs.add("trailers", new JsonArray());
                o.add("relevantSeason", rs);
            }
        }
        o.add("seasons", seasons);
        o.add("trailers", new JsonArray());
        JsonArray related = new JsonArray();
        if (full) {
            for (JsonElement e : store.vod.getAsJsonArray("movies")) {
                JsonObject other = e.getAsJsonObject();
                if (other == item || related.size() >= 6 || !other.get("genres").getAsJsonArray().contains(owner.getAsJsonArray("genres").get(0))) continue;
                related.add(obj("pid", other.get("pid"), "title", other.get("title"), "image", image(store, other.get("pid").getAsString(), "Cover"),
                        "releaseDate", (other.get("year").getAsLong() - 1970) * 31556952L, "uxReference", "DETAIL", "trackId", other.get("pid"),
                        "commercializationType", enumInt(store, "commercializationType", other.get("commercialization").getAsString()),
                        "duration", other.get("minutes").getAsInt() * 60, "distributor", store.item("CMP" + other.get("producer").getAsLong()).get("title")));
            }
        }
        o.add("related", related);
        boolean purchasable = !canWatch && commercialization.equals("TVOD");
        o.add("buttons", obj("isPlayVisible", canWatch, "isPlayFromBeginningVisible", canWatch, "isPurchaseVisible", purchasable,
                "isSubscribeVisible", !canWatch && owner.has("subscription"), "isExternalCatchupVisible", false, "isTrailerVisible", false,
                "isAmazonVisible", false, "isPurchaseSeasonVisible", false, "isPurchaseEpisodeVisible", false));
        o.add("bars", obj("isBlockTvodVisible", false, "isCatalogExpirationVisible", false, "isPurchaseExpirationVisible", false,
                "isPurchaseErrorVisible", false, "isPlaybackErrorVisible", false, "isSubscribeOnlyVisible", !canWatch && owner.has("subscription"),
                "isSubscribeErrorVisible", false));
        o.add("errors", new JsonArray());
        JsonArray devices = new JsonArray();
        devices.add("501");
        devices.add("601");
        o.add("deviceTypes", devices);
        JsonArray descriptors = new JsonArray();
        descriptors.add(age >= 16 ? "Violencia" : "Ninguno");
        o.add("descriptors", descriptors);
        return o;
    }
}
