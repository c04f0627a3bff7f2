/*
 * Stand-in backend (see BackendServer): the ITAAS catalogue ("<instance>/default/<lang>/...") and
 * its recommendation front ("cw/<recomm|rec_search|rec_page>/..."): contents by pid, children of
 * a channel, series, season or subscription, contents by type, paged EPG schedules, search and
 * autocomplete, related contents and home page sections. Filters (ca_*), sort (orderBy), paging
 * (offset, limit) and the requested fields, attributes and relations are applied to the data.
 * Also the BFF content detail.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.melvero.mca.stubs.backend.Gvp.envelope;
import static com.melvero.mca.stubs.backend.Gvp.obj;
import static com.melvero.mca.stubs.backend.Gvp.page;

final class Catalog {

    private final Store store;

    Catalog(Store store) {
        this.store = store;
    }

    // ---------------------------------------------------------------------------------------
    // Client enum values, from config.json "enums" (name to value)

    static String enumValue(Store store, String enumName, String name) {
        JsonElement v = name == null ? null : store.config.getAsJsonObject("enums").getAsJsonObject(enumName).get(name);
        return v == null ? "" : v.getAsString();
    }

    /**
     * The name (such as an item type "MOV") of a client enum value, given as its number or as the
     * client's constant name (config.json "enumNames"); null when unknown.
     */
    static String enumType(Store store, String enumName, String value) {
        for (Map.Entry<String, JsonElement> e : store.config.getAsJsonObject("enums").getAsJsonObject(enumName).entrySet()) {
            if (e.getValue().getAsString().equalsIgnoreCase(value)) return e.getKey();
        }
        JsonObject names = store.config.getAsJsonObject("enumNames").getAsJsonObject(enumName);
        JsonElement name = names == null || value == null ? null : names.get(value.toUpperCase());
        return name == null ? null : name.getAsString();
    }

    // ---------------------------------------------------------------------------------------

    JsonObject itaas(String service, String path, BackendServer.Request r) {
        try {
            return envelope(0, "OK", route(service, path, r));
        } catch (Gvp.Failure f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private JsonElement route(String service, String path, BackendServer.Request r) {
        if (path.equals("contents")) return shapeAll(byPids(r.get("pids")), r);
        if (path.equals("contents/children")) {
            JsonArray lists = new JsonArray();
            for (JsonObject parent : byPids(r.get("pids"))) {
                JsonObject list = paged(filter(children(parent, r), r), r);
                list.add("Pid", parent.get("pid"));
                lists.add(list);
            }
            return lists;
        }
        if (path.equals("contents/all")) return paged(filter(ofTypes(r.get("contentTypes")), r), r);
        if (path.startsWith("content/") && path.endsWith("/children")) {
            JsonObject parent = store.item(path.substring(8, path.length() - 9));
            if (parent == null) throw new Gvp.Failure(Gvp.UNKNOWN_ID, "Contenido desconocido: " + path);
            return paged(filter(children(parent, r), r), r);
        }
        if (path.equals("pagedschedules")) return paged(schedules(r), r);
        if (path.equals("search")) {
            if (r.get("limit") == null && r.get("fields") == null) return autocomplete(r.get("term"));
            return paged(search(r), r);
        }
        if (path.equals("relatedcontents")) return page(related(r), r.getLong("offset", 0), r.getLong("limit", -1));
        if (path.equals("page")) return sections(r);
        throw new Gvp.Failure(Gvp.UNKNOWN_METHOD, "Ruta desconocida: " + path);
    }

    private List<JsonObject> byPids(String pids) {
        List<JsonObject> list = new ArrayList<>();
        for (String pid : Users.split(pids)) {
            JsonObject item = item(pid);
            if (item != null) list.add(item);
        }
        return list;
    }

    /** Items, live streams and media by pid. */
    private JsonObject item(String pid) {
        JsonObject item = store.item(pid);
        if (item == null && pid.toUpperCase().startsWith("MED")) item = media(Store.idOf(pid));
        if (item == null && pid.toUpperCase().startsWith("MOV")) for (JsonObject m : catchups()) if (m.get("pid").getAsString().equalsIgnoreCase(pid)) item = m;
        return item;
    }

    private List<JsonObject> ofTypes(String types) {
        List<String> wanted = new ArrayList<>();
        for (String t : Users.split(types)) wanted.add(t.toUpperCase());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            if (wanted.isEmpty() || wanted.contains(item.get("type").getAsString())) list.add(item);
        }
        if (wanted.isEmpty() || wanted.contains("MOV")) list.addAll(catchups());
        return list;
    }

    /** Children: channel contents, a series' seasons, a season's episodes, a subscription's products. */
    private List<JsonObject> children(JsonObject parent, BackendServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        String type = parent.get("type").getAsString();
        if (type.equals("SER")) {
            for (JsonElement s : parent.getAsJsonArray("seasons")) list.add(s.getAsJsonObject());
        } else if (type.equals("SEA")) {
            for (JsonElement e : parent.getAsJsonArray("episodes")) list.add(e.getAsJsonObject());
        } else if (type.equals("CHA")) {
            for (JsonElement pid : parent.getAsJsonArray("items")) list.add(store.item(pid.getAsString()));
            for (JsonElement c : parent.getAsJsonArray("liveChannels")) list.add(store.item("LCH" + c.getAsLong()));
            for (JsonObject link : ofTypes("LNK")) if (link.get("parent").getAsLong() == parent.get("id").getAsLong()) list.add(link);
            if (parent.has("catchup")) {
                long now = Store.now();
                for (JsonElement c : parent.getAsJsonArray("liveChannels")) {
                    for (JsonObject s : store.schedules(c.getAsLong(), now - 7 * 86400L, now)) if (s.get("end").getAsLong() <= now) list.add(s);
                    list.addAll(catchups(c.getAsLong()));
                }
            } else {
                long now = Store.now();
                for (JsonElement c : parent.getAsJsonArray("liveChannels")) list.addAll(store.schedules(c.getAsLong(), now, now + 1));
            }
        } else if (type.equals("SUB")) {
            long id = parent.get("id").getAsLong();
            for (JsonObject item : store.items.values()) {
                if (item.has("subscription") && item.get("subscription").getAsLong() == id) list.add(item);
            }
        }
        return list;
    }

    /** A live channel's network catch-up contents: the latest airing of each title it showed in the past 7 days. */
    private List<JsonObject> catchups(long channel) {
        long now = Store.now();
        Map<String, JsonObject> latest = new java.util.LinkedHashMap<>();
        for (JsonObject s : store.schedules(channel, now - 7 * 86400L, now)) if (s.get("end").getAsLong() <= now) latest.put(s.get("title").getAsString(), s);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : latest.values()) list.add(catchup(s));
        return list;
    }

    /** The network catch-up contents of every catch-up channel's live channels, once each. */
    private List<JsonObject> catchups() {
        Map<String, JsonObject> all = new java.util.LinkedHashMap<>();
        for (JsonObject item : store.items.values()) {
            if (!item.get("type").getAsString().equals("CHA") || !item.has("catchup")) continue;
            for (JsonElement c : item.getAsJsonArray("liveChannels")) for (JsonObject m : catchups(c.getAsLong())) all.put(m.get("pid").getAsString(), m);
        }
        return new ArrayList<>(all.values());
    }

    /** The network catch-up content of a programme that was on: a movie of it, released when it aired. */
    private JsonObject catchup(JsonObject s) {
        JsonObject channel = store.item("LCH" + s.get("channel").getAsLong());
        return obj("type", "MOV", "pid", "MOV" + s.get("id").getAsLong(), "id", s.get("id"), "title", s.get("title"),
                "description", s.get("description"), "minutes", s.get("minutes"), "genres", s.get("genre"), "age", 0,
                "commercialization", "NetworkCatchup", "subscription", channel.get("subscription"), "start", s.get("start"), "aired", s);
    }

    /** The ITAAS JSON of a network catch-up content: its channel distributes it. */
    private JsonObject catchupFull(JsonObject item) {
        JsonObject channel = store.item("LCH" + item.getAsJsonObject("aired").get("channel").getAsLong());
        String pid = item.get("pid").getAsString();
        JsonObject o = obj("Pid", pid, "TrackId", pid, "Title", item.get("title"), "Description", item.get("description"),
                "AgeRatingPid", ageRatingPid(item), "CommercializationType", "NetworkCatchup", "ReleaseDate", item.get("start"),
                "AvailableUntil", item.get("start").getAsLong() + 7 * 86400L, "Duration", item.get("minutes").getAsLong() * 60,
                "Distributor", channel.get("name"), "DistributorId", channel.get("id"));
        // A frame of the programme; no editorial banner (a card with one shows that alone).
        o.add("Images", imageSet(pid, "VideoFrame", "Cover"));
        o.add("Attributes", attributes(item));
        o.add("Relations", obj("ProductDependencies", pids("SUB", item.get("subscription")), "Genre", pids("GEN", item.get("genres"))));
        return o;
    }

    /** EPG of the channels in liveChannelPids that overlaps [startTime, endTime), by start. */
    private List<JsonObject> schedules(BackendServer.Request r) {
        long from = r.getLong("startTime", Store.now());
        long to = r.getLong("endTime", from + 86400);
        List<JsonObject> list = new ArrayList<>();
        for (String pid : Users.split(r.get("liveChannelPids"))) list.addAll(store.schedules(Store.idOf(pid), from, to));
        Collections.sort(list, Comparator.comparingLong(s -> s.get("start").getAsLong()));
        return filter(list, r);
    }

    // ---------------------------------------------------------------------------------------
    // Search

    static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean matches(JsonObject item, String term, boolean people) {
        // A quoted term ("Emilia Reyes", as a tapped cast name is sent) matches its words.
        String t = fold(term).replace("\"", "").trim();
        if (t.isEmpty()) return false;
        StringBuilder text = new StringBuilder(fold(str(item, "title"))).append(' ').append(fold(str(item, "name")));
        if (people) {
            for (String key : new String[]{"actors", "directors"}) {
                if (item.has(key)) for (JsonElement p : item.getAsJsonArray(key)) text.append(' ').append(fold(p.getAsString()));
            }
        }
        for (String word : t.split("\\s+")) if (!text.toString().contains(word)) return false;
        return true;
    }

    private List<JsonObject> search(BackendServer.Request r) {
        String term = r.get("term");
        String searchFields = fold(r.get("searchfields"));
        boolean genre = searchFields.contains("genre");
        boolean people = searchFields.isEmpty() || searchFields.contains("actor") || searchFields.contains("director") || r.getBool("px_search_related");
        long filter = r.getLong("px_filter", -1);
        List<String> types = new ArrayList<>();
        for (String t : Users.split(r.get("contentTypes"))) types.add(t.toUpperCase());
        if (filter == 1) types.addAll(Arrays.asList("MOV", "SER"));
        if (filter == 2 || filter == 4) types.add("LSC");
        if (types.isEmpty()) types.addAll(Arrays.asList("MOV", "SER", "LSC"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            if (types.contains(item.get("type").getAsString()) && (genre ? inGenre(item, term) : matches(item, term, people))) list.add(item);
        }
        if (types.contains("LSC")) {
            long now = Store.now();
            long from = filter == 4 ? now - 7 * 86400L : now;
            long to = filter == 4 ? now : now + Store.EPG_DAYS * 86400L;
            // One airing per channel and title: the next one (live) or the latest one (catch-up).
            Map<String, JsonObject> airings = new java.util.LinkedHashMap<>();
            for (JsonObject channel : ofTypes("LCH")) {
                for (JsonObject s : store.schedules(channel.get("id").getAsLong(), from, to)) {
                    String key = s.get("channel").getAsLong() + ":" + s.get("title").getAsString();
                    if ((genre ? inGenre(s, term) : matches(s, term, false)) && (filter != 4 || s.get("end").getAsLong() <= now)
                            && (filter == 4 || !airings.containsKey(key))) airings.put(key, s);
                }
            }
            list.addAll(airings.values());
        }
        return filter(list, r);
    }

    /** Whether one of the item's genres (its genres, or a schedule's genre) is the one the term names. */
    private boolean inGenre(JsonObject item, String term) {
        JsonArray genres = item.has("genres") ? item.getAsJsonArray("genres") : new JsonArray();
        if (!item.has("genres") && item.has("genre")) genres.add(item.get("genre"));
        for (JsonElement g : genres) if (fold(str(store.item("GEN" + g.getAsLong()), "title")).equals(fold(term).trim())) return true;
        return false;
    }

    /** Titles, series, channels, people and genres that start with (or contain) the term. */
    private JsonElement autocomplete(String term) {
        String t = fold(term).trim();
        Set<String> starts = new LinkedHashSet<>();
        Set<String> contains = new LinkedHashSet<>();
        for (JsonObject item : store.items.values()) {
            List<String> names = new ArrayList<>();
            String type = item.get("type").getAsString();
            if (!Arrays.asList("MOV", "SER", "LCH", "GEN").contains(type)) continue;
            names.add(item.has("title") ? str(item, "title") : str(item, "name"));
            for (String key : new String[]{"actors", "directors"}) {
                if (item.has(key)) for (JsonElement p : item.getAsJsonArray(key)) names.add(p.getAsString());
            }
            for (String n : names) {
                if (t.isEmpty()) continue;
                if (fold(n).startsWith(t)) starts.add(n);
                else if (fold(n).contains(t)) contains.add(n);
            }
        }
        JsonArray terms = new JsonArray();
        starts.addAll(contains);
        for (String s : starts) if (terms.size() < 10) terms.add(s);
        JsonArray hits = new JsonArray();
        for (JsonElement hit : terms) hits.add(obj("hit", hit));
        return obj("hits", hits);
    }

    // ---------------------------------------------------------------------------------------
    // Related contents: media, people and subtitles of the source items

    private List<JsonObject> related(BackendServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String t : Users.split(r.get("contentTypes"))) types.add(t.toUpperCase());
        for (JsonObject source : byPids(r.get("sourcePids"))) {
            List<JsonObject> contents = new ArrayList<>();
            String type = source.get("type").getAsString();
            if (type.equals("MOV") || type.equals("EPI")) {
                contents.add(media(source.get("id").getAsLong() * 10 + 1));
                if (type.equals("MOV")) contents.add(media(source.get("id").getAsLong() * 10 + 2));
                contents.add(obj("type", "STL", "pid", "STL" + source.get("id").getAsLong(), "id", source.get("id"), "title", "Español",
                        "relation", "subtitle", "language", "es", "url", store.base + "/stream/vod/" + source.get("pid").getAsString() + "/subtitles-es.vtt"));
            }
            for (String key : new String[]{"actors", "directors"}) {
                if (!source.has(key)) continue;
                for (JsonElement p : source.getAsJsonArray(key)) {
                    contents.add(obj("type", "PER", "pid", "PER" + Math.abs(p.getAsString().hashCode() % 100000), "id", 0,
                            "title", p.getAsString(), "relation", key.equals("actors") ? "Actor" : "Director"));
                }
            }
            for (JsonObject c : contents) {
                if (!types.isEmpty() && !types.contains(c.get("type").getAsString())) continue;
                // The url type Normal asks for the content itself, not its trailer.
                if ("Normal".equalsIgnoreCase(r.get("CA_UrlType")) && c.has("mediaType") && c.get("mediaType").getAsString().equals("Trailer")) continue;
                JsonObject rel = obj("Relation", c.get("relation"), "SourcePid", source.get("pid"), "Content", shape(c, r));
                list.add(rel);
            }
        }
        return list;
    }

    /** A media item: ids from 900000 to 999999 are live streams (900000 + channel * 10 + quality), others VoD media (content * 10 + kind). */
    private JsonObject media(long id) {
        if (id >= 900000 && id < 1000000) {
            JsonObject channel = store.item("LCH" + (id - 900000) / 10);
            if (channel == null) return null;
            boolean hd = id % 10 == 1;
            return obj("type", "MED", "pid", "MED" + id, "id", id, "title", channel.get("name").getAsString() + (hd ? " HD" : " LD"),
                    "relation", "media", "quality", hd ? "HD" : "LD", "mediaType", "Live",
                    "url", store.base + "/stream/live/" + channel.get("pid").getAsString() + "/manifest.mpd");
        }
        // A network catch-up content's media (its id is a programme's) lies above the live range.
        JsonObject content = item("MOV" + id / 10);
        if (content == null) content = store.item("EPI" + id / 10);
        if (content == null) return null;
        boolean trailer = id % 10 == 2;
        return obj("type", "MED", "pid", "MED" + id, "id", id, "title", str(content, "title") + (trailer ? " (tráiler)" : ""),
                "relation", "media", "quality", "HD", "mediaType", trailer ? "Trailer" : "Movie",
                "url", store.base + (content.has("externalUrl") && !trailer ? content.get("externalUrl").getAsString()
                        : "/stream/vod/" + content.get("pid").getAsString() + (trailer ? "-trailer" : "") + "/manifest.mpd"));
    }

    // ---------------------------------------------------------------------------------------
    // Home page sections

    private JsonElement sections(BackendServer.Request r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject section : ofTypes("SEC")) {
            List<JsonObject> items = new ArrayList<>();
            if (section.has("live")) {
                long now = Store.now();
                for (JsonObject channel : ofTypes("LCH")) items.addAll(store.schedules(channel.get("id").getAsLong(), now, now + 1));
            } else {
                for (JsonElement pid : section.getAsJsonArray("items")) items.add(store.item(pid.getAsString()));
            }
            // The page holds nothing that asks for the PIN, as the app's channel list and searches ask.
            items.removeIf(i -> i != null && attributes(i).getAsJsonArray("ca_requirespin").get(0).getAsString().equals("True"));
            JsonObject s = obj("Pid", section.get("pid"), "SectionTitle", section.get("title"), "Count", items.size());
            s.add("List", shapeAll(items, r));
            all.add(s);
        }
        JsonObject pageJson = page(all, r.getLong("offset", 0), r.getLong("limit", -1));
        pageJson.add("Sections", pageJson.remove("List"));
        return pageJson;
    }

    // ---------------------------------------------------------------------------------------
    // Filters, sort and paging

    /** Keeps the items whose attributes match every ca_* parameter ("a|b" = any; "null" = absent). */
    private List<JsonObject> filter(List<JsonObject> items, BackendServer.Request r) {
        List<JsonObject> result = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String t : Users.split(r.get("contentTypes"))) types.add(t.toUpperCase());
        for (JsonObject item : items) {
            if (item == null || (!types.isEmpty() && !types.contains(item.get("type").getAsString()))) continue;
            JsonObject attributes = attributes(item);
            boolean ok = true;
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().startsWith("ca_") || p.getValue().isEmpty()) continue;
                List<String> wanted = Arrays.asList(p.getValue().toLowerCase().split("\\|"));
                JsonArray values = attributes.getAsJsonArray(p.getKey());
                boolean match = values == null ? wanted.contains("null") : false;
                if (values != null) for (JsonElement v : values) match |= wanted.contains(v.getAsString().toLowerCase());
                ok &= match;
            }
            if (ok) result.add(item);
        }
        String orderBy = r.get("orderBy");
        if (orderBy != null && !orderBy.isEmpty()) {
            final List<String> keys = Users.split(orderBy);
            Collections.sort(result, (a, b) -> {
                for (String key : keys) {
                    boolean desc = key.startsWith("-") || key.toLowerCase().endsWith(" desc");
                    String k = key.replaceAll("^-|(?i) (desc|asc)$", "").toLowerCase();
                    int c = compare(sortValue(a, k), sortValue(b, k));
                    if (c != 0) return desc ? -c : c;
                }
                return 0;
            });
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Comparable a, Comparable b) {
        if (a instanceof String && b instanceof String) return fold((String) a).compareTo(fold((String) b));
        if (a instanceof Long && b instanceof Long) return a.compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private Comparable<?> sortValue(JsonObject item, String key) {
        switch (key) {
            case "title": case "name": return item.has("title") ? str(item, "title") : str(item, "name");
            case "datestart": case "start": return item.has("start") ? item.get("start").getAsLong() : 0L;
            case "releasedate": case "year": return item.has("year") ? item.get("year").getAsLong() : 0L;
            case "duration": return item.has("minutes") ? item.get("minutes").getAsLong() : 0L;
            case "pid": return item.get("id").getAsLong();
            case "parentchannelid": return 0L;
            case "channelnumber": return item.has("number") ? item.get("number").getAsLong() : 0L;
            default: return item.has("order") ? item.get("order").getAsLong() : item.has("number") ? item.get("number").getAsLong() : 0L;
        }
    }

    private JsonObject paged(List<JsonObject> items, BackendServer.Request r) {
        long offset = r.getLong("offset", 0);
        long limit = r.getLong("limit", -1);
        if (limit == 0) limit = 100;
        List<JsonObject> shaped = new ArrayList<>();
        int to = limit < 0 ? items.size() : (int) Math.min(items.size(), offset + limit);
        for (int i = (int) Math.min(offset, items.size()); i < to; i++) shaped.add(shape(items.get(i), r));
        JsonObject p = page(shaped, 0, -1);
        p.addProperty("Count", items.size());
        p.addProperty("Offset", offset);
        p.addProperty("Limit", limit < 0 ? items.size() : limit);
        return p;
    }

    private JsonArray shapeAll(List<JsonObject> items, BackendServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) list.add(shape(item, r));
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Item JSON in the ITAAS form, cut down to the requested fields, attributes and relations

    private JsonObject shape(JsonObject item, BackendServer.Request r) {
        JsonObject full = full(item);
        List<String> fields = lower(r.get("fields"));
        List<String> attrs = lower(r.get("includeAttributes"));
        List<String> relations = lower(r.get("includeRelations"));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : full.entrySet()) {
            String key = e.getKey().toLowerCase();
            if (key.equals("images")) {
                JsonObject images = new JsonObject();
                for (Map.Entry<String, JsonElement> img : e.getValue().getAsJsonObject().entrySet()) {
                    if (fields.isEmpty() || fields.contains("images." + img.getKey().toLowerCase())) images.add(img.getKey(), img.getValue());
                }
                if (images.size() > 0) out.add("Images", images);
            } else if (key.equals("attributes")) {
                JsonObject a = new JsonObject();
                for (Map.Entry<String, JsonElement> at : e.getValue().getAsJsonObject().entrySet()) {
                    if (attrs.contains(at.getKey())) a.add(at.getKey(), at.getValue());
                }
                if (a.size() > 0) out.add("Attributes", a);
            } else if (key.equals("relations")) {
                JsonObject a = new JsonObject();
                for (Map.Entry<String, JsonElement> rel : e.getValue().getAsJsonObject().entrySet()) {
                    if (relations.contains(rel.getKey().toLowerCase())) a.add(rel.getKey(), rel.getValue());
                }
                if (a.size() > 0) out.add("Relations", a);
            } else if (fields.isEmpty() || fields.contains(key) || key.equals("pid") || key.equals("content")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static List<String> lower(String list) {
        List<String> result = new ArrayList<>();
        for (String s : Users.split(list)) result.add(s.toLowerCase());
        return result;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private JsonObject imageSet(String pid, String... kinds) {
        JsonObject images = new JsonObject();
        for (String kind : kinds) {
            JsonArray list = new JsonArray();
            list.add(obj("Url", store.image(pid, kind.toLowerCase()), "Type", kind, "Class", "0"));
            images.add(kind, list);
        }
        return images;
    }

    /** The programme type of each catalogue genre (news, sports, films, series, kids, documentaries, music, shows). */
    private static final int[] PROGRAM_TYPE_OF_GENRE = {4, 7, 3, 1, 2, 5, 4, 4, 4};

    private static JsonArray strings(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(String.valueOf(v));
        return a;
    }

    private static JsonArray pids(String prefix, JsonElement ids) {
        JsonArray a = new JsonArray();
        if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) a.add(prefix + id.getAsString());
        else if (ids != null && !ids.isJsonNull()) a.add(prefix + ids.getAsString());
        return a;
    }

    private String ageRatingPid(JsonObject item) {
        int age = item.has("age") ? item.get("age").getAsInt() : 0;
        String pid = "AGE21";
        for (JsonObject rating : ofTypes("AGE")) if (rating.get("age").getAsInt() <= age) pid = rating.get("pid").getAsString();
        return pid;
    }

    /** Recurrence names by number (the ITAAS names them, the GVP and BFF number them). */
    static final List<String> RECURRENCES = Arrays.asList("", "Daily", "Weekly", "Monthly", "Quarterly", "HalfYearly", "Yearly",
            "TwoDays", "ThreeDays", "FourDays", "FiveDays", "SixDays", "Custom");

    /** The number of a price's recurrence, from its days (48 hours are TwoDays, 30 days Monthly). */
    static int recurrence(JsonObject p) {
        int days = p.get("recurrenceDays").getAsInt();
        int[] known = {0, 1, 7, 30, 90, 180, 365, 2, 3, 4, 5, 6};
        for (int i = 1; i < known.length; i++) if (known[i] == days) return i;
        return RECURRENCES.size() - 1;
    }

    /** A GVP pricing model (the ITAAS one names its recurrence instead of numbering it). */
    static JsonObject pricing(Store store, JsonObject p) {
        return obj("ID", p.get("id"), "Pid", p.get("pid"), "Title", p.get("title"), "Price", p.get("price"), "Quality", p.get("quality"),
                "IsRecurring", p.get("recurring"), "RecurrenceType", recurrence(p),
                "RecurrenceDays", p.get("recurrenceDays"), "UserType", "Both");
    }

    /** Every attribute (lower-cased ca_* name to its values) an item has. */
    private JsonObject attributes(JsonObject item) {
        JsonObject a = new JsonObject();
        String type = item.get("type").getAsString();
        JsonArray devices = strings(501, 601, 130);
        // A programme asks for the PIN its channel asks for.
        JsonObject pinOwner = type.equals("LSC") ? store.item("LCH" + item.get("channel").getAsLong()) : item;
        boolean pin = pinOwner.has("requiresPin") && pinOwner.get("requiresPin").getAsBoolean();
        a.add("ca_requirespin", strings(pin ? "True" : "False"));
        a.add("ca_devicetypes", devices);
        a.add("ca_commercialoffer", strings("OFERTA_FULL", "OFERTA_BASICA"));
        switch (type) {
            case "LCH": {
                JsonArray on = strings("501_1", "601_1", "130_1");
                a.add("ca_devicetypes_isstartoverenabled", on);
                a.add("ca_devicetypes_isrestarttvenabled", on);
                a.add("ca_devicetypes_isplayback", on);
                a.add("ca_devicetypes_ispvrmanageable", on);
                a.add("ca_devicetypes_ispvrplayback", on);
                a.add("ca_devicetypes_iscatchup", item.get("catchup").getAsBoolean() ? on : strings("501_0", "601_0"));
                a.add("ca_devicetypes_qualities", strings("501-HD", "601-FHD"));
                a.add("ca_channelmaps", strings("MAPA1", "MAPA2"));
                long n = item.get("number").getAsLong();
                a.add("ca_channelmapnumber", strings("1_" + n, "2_" + (100 + n)));
                a.add("ca_active", strings("True"));
                break;
            }
            case "LSC":
                // The EPG programme type the guide filters by (1 film, 2 series, 3 sports, 4 show, 5 kids, 7 news).
                a.add("ca_programtypeid", strings(PROGRAM_TYPE_OF_GENRE[item.get("genre").getAsInt()]));
                a.add("ca_cpvrdisable", strings("False"));
                a.add("ca_channelmaps", strings("MAPA1", "MAPA2"));
                break;
            case "MOV": case "SER": case "SEA": case "EPI": {
                JsonObject owner = type.equals("SEA") || type.equals("EPI") ? store.item("SER" + item.get("series").getAsLong()) : item;
                a.add("ca_commercializationtype", strings(owner.get("commercialization").getAsString()));
                a.add("ca_devicetypes_qualities", strings("501-HD", "601-HD"));
                a.add("ca_descriptors", strings(owner.get("age").getAsInt() >= 16 ? "Violencia" : "Ninguno"));
                a.add("ca_gvpid", strings(item.get("id").getAsLong()));
                if (owner.has("subscription")) a.add("ca_subscriptions", strings(owner.get("subscription").getAsLong()));
                break;
            }
            case "CHA":
                boolean extension = item.has("extension");
                a.add("ca_iscatalog", strings(item.get("menu").getAsBoolean() || item.has("root") || item.has("parent") ? "True" : "False"));
                a.add("ca_ismenu", strings(item.get("menu").getAsBoolean() ? "True" : "False"));
                a.add("ca_isextension", strings(extension ? "True" : "False"));
                if (extension) a.add("ca_slots", strings("Personal_" + item.getAsJsonArray("items").size()));
                a.add("ca_isservicetype", strings(item.has("service") ? "True" : "False"));
                a.add("ca_externalurls", item.has("externalUrl") ? strings("null|" + store.base + item.get("externalUrl").getAsString()) : new JsonArray());
                break;
            case "SUB":
                a.add("ca_isservice", strings("True"));
                a.add("ca_isvisible", strings("True"));
                a.add("ca_purchasetype", strings(item.get("purchaseType").getAsString()));
                a.add("ca_usertypes", strings("Operator", "NonOperator"));
                a.add("ca_incompatible", new JsonArray());
                a.add("ca_status", strings("Active"));
                a.add("ca_type", strings("Normal"));
                break;
            case "LNK":
                a.add("ca_usertypes", strings("Operator", "NonOperator"));
                break;
            case "COR":
                a.add("ca_usertypes", strings("Both"));
                break;
            case "MED":
                JsonArray auto = new JsonArray();
                auto.add(false);
                a.add("ca_auto", auto);
                a.add("ca_compatibilitytype", strings("All"));
                break;
            default:
                break;
        }
        return a;
    }

    /** The whole ITAAS JSON of an item. */
    JsonObject full(JsonObject item) {
        if (item.has("aired")) return catchupFull(item);
        String type = item.get("type").getAsString();
        String pid = item.get("pid").getAsString();
        long id = item.get("id").getAsLong();
        JsonObject o = obj("Pid", pid, "TrackId", pid, "Title", item.get("title"));
        JsonObject relations = new JsonObject();
        if (item.has("description")) {
            String d = item.get("description").getAsString();
            o.addProperty("Description", d);
            o.addProperty("ShortDescription", d.length() > 60 ? d.substring(0, 60) + "…" : d);
        }
        switch (type) {
            case "MOV": case "SER": case "SEA": case "EPI": {
                JsonObject series = type.equals("SEA") || type.equals("EPI") ? store.item("SER" + item.get("series").getAsLong()) : item;
                JsonObject owner = type.equals("MOV") ? item : series;
                o.addProperty("AgeRatingPid", ageRatingPid(owner));
                o.addProperty("CommercializationType", owner.get("commercialization").getAsString());
                o.addProperty("AvailableUntil", Store.now() + 365 * 86400L);
                o.addProperty("Year", owner.get("year").getAsInt());
                o.addProperty("ReleaseDate", (owner.get("year").getAsLong() - 1970) * 31556952L);
                o.addProperty("DefaultLanguageOrders", "es,en");
                o.addProperty("TransparentProvider", 0);
                o.addProperty("Country", "CL");
                JsonObject producer = store.item("CMP" + owner.get("producer").getAsLong());
                o.addProperty("Distributor", producer.get("title").getAsString());
                o.addProperty("DistributorId", producer.get("id").getAsLong());
                o.addProperty("IsDtp", item.has("downloadable") && item.get("downloadable").getAsBoolean());
                if (item.has("minutes")) o.addProperty("Duration", item.get("minutes").getAsLong() * 60);
                if (type.equals("EPI") || type.equals("SEA")) {
                    o.addProperty("SeriesId", series.get("id").getAsLong());
                    o.addProperty("SeriesName", series.get("title").getAsString());
                    o.addProperty("Title", type.equals("SEA") ? series.get("title").getAsString() + " - Temporada " + item.get("number").getAsInt()
                            : item.get("title").getAsString());
                }
                if (type.equals("SEA")) {
                    o.addProperty("SeriesPid", "SER" + series.get("id").getAsLong());
                    o.addProperty("SeasonNumber", item.get("number").getAsInt());
                    o.addProperty("ChildrenCount", item.getAsJsonArray("episodes").size());
                    relations.add("Episode", pids("EPI", ids(item.getAsJsonArray("episodes"))));
                }
                if (type.equals("EPI")) {
                    o.addProperty("SeasonId", item.get("season").getAsLong());
                    o.addProperty("SeasonNumber", item.get("seasonNumber").getAsInt());
                    o.addProperty("EpisodeNumber", item.get("number").getAsInt());
                    o.addProperty("ClosingCreditsStartTime", item.get("minutes").getAsLong() * 60 - 60);
                }
                if (type.equals("SER")) o.addProperty("ChildrenCount", item.getAsJsonArray("seasons").size());
                if (type.equals("MOV") || type.equals("EPI")) {
                    o.addProperty("PublicUrl", store.base + "/stream/vod/" + pid + "/manifest.mpd");
                    relations.add("Media", strings("MED" + (id * 10 + 1)));
                }
                relations.add("Genre", pids("GEN", owner.get("genres")));
                relations.add("ProductDependencies", owner.has("subscription") ? pids("SUB", owner.get("subscription")) : pids("MOV", owner.get("id")));
                relations.add("Provider", pids("CMP", owner.get("producer")));
                if (owner.has("pricing")) relations.add("PricingModel", pids("COR", owner.get("pricing")));
                o.add("Images", imageSet(pid, "Cover", "LandscapeCover", "VideoFrame", "Banner", "PortraitArt"));
                break;
            }
            case "LCH":
                o.addProperty("Name", item.get("name").getAsString());
                o.addProperty("Title", item.get("name").getAsString());
                o.addProperty("CallLetter", item.get("callLetter").getAsString());
                o.addProperty("ChannelNumber", item.get("number").getAsLong());
                o.addProperty("EpgLiveChannelReferenceId", id);
                o.addProperty("ProviderChannel", item.get("callLetter").getAsString());
                o.addProperty("LXDChannel", item.get("callLetter").getAsString());
                o.addProperty("Dvr", true);
                o.addProperty("AdvancedCDNServices", false);
                o.addProperty("DefaultLanguageOrders", "es");
                o.addProperty("DistributorId", 0);
                o.add("Images", imageSet(pid, "Logo", "Icon"));
                relations.add("ProductDependencies", pids("SUB", item.get("subscription")));
                relations.add("Media", strings("MED" + (900000 + id * 10 + 1), "MED" + (900000 + id * 10 + 2)));
                break;
            case "LSC": {
                JsonObject channel = store.item("LCH" + item.get("channel").getAsLong());
                o.addProperty("ChannelId", String.valueOf(item.get("channel").getAsLong()));
                o.addProperty("LiveChannelPid", channel.get("pid").getAsString());
                o.addProperty("ChannelName", channel.get("name").getAsString());
                o.addProperty("Start", item.get("start").getAsLong());
                o.addProperty("End", item.get("end").getAsLong());
                o.addProperty("Duration", item.get("end").getAsLong() - item.get("start").getAsLong());
                o.addProperty("LiveProgramPid", "LPR" + item.get("program").getAsLong());
                o.addProperty("EpgSerieId", item.has("seriesId") ? item.get("seriesId").getAsLong() : 0);
                o.addProperty("SeasonNumber", item.has("seasonNumber") ? item.get("seasonNumber").getAsLong() : 0);
                o.addProperty("EpisodeNumber", item.has("episodeNumber") ? item.get("episodeNumber").getAsLong() : 0);
                o.addProperty("EpgNetworkDvr", true);
                o.addProperty("ForbiddenTechnology", 0);
                o.addProperty("AgeRatingPid", "AGE21");
                // A programme may have more genres than the one that gives its type (a children's film).
                JsonElement genres = item.has("genres") ? item.get("genres") : item.get("genre");
                o.add("GenrePids", pids("GEN", genres));
                o.add("Images", imageSet(pid, "VideoFrame", "Banner", "Cover"));
                relations.add("Genre", pids("GEN", genres));
                break;
            }
            case "CHA":
                o.addProperty("ChannelType", item.get("channelType").getAsInt());
                o.addProperty("IsSpecialChannel", item.has("special"));
                o.addProperty("LiveDefaultOrder", 0);
                o.addProperty("VodDefaultOrder", 0);
                o.addProperty("ParentChannelId", "CHA" + (item.has("root") ? 0 : item.has("parent") ? item.get("parent").getAsLong()
                        : store.config.getAsJsonObject("instanceSettings").get("RootChannelId").getAsLong()));
                o.addProperty("TitleInMenu", item.get("title").getAsString());
                o.addProperty("UxReferenceSearch", "SEARCH");
                o.addProperty("UxReferencePage", "PAGE_" + id);
                o.addProperty("UxReferenceLayout", item.get("layout").getAsString());
                o.addProperty("NextLevel", item.get("nextLevel").getAsInt());
                o.addProperty("ExtensionType", item.has("extension") ? item.get("extension").getAsInt() : 0);
                o.addProperty("AnchorExtensionPosition", "");
                o.addProperty("ShowSubscribedFilter", true);
                o.addProperty("MenuType", item.get("menuType").getAsInt());
                o.addProperty("ContentOrder", item.get("order").getAsLong());
                o.add("Images", imageSet(pid, "Banner", "Logo", "Icon"));
                relations.add("Child", item.getAsJsonArray("items"));
                break;
            case "SUB":
                o.addProperty("IsOtt", false);
                o.addProperty("RequiresPin", false);
                o.addProperty("UxReferenceLayout", "SUBSCRIPTION");
                o.add("Images", imageSet(pid, "Banner"));
                relations.add("PricingModel", pids("COR", item.get("pricing")));
                break;
            case "COR": {
                o.addProperty("PricingModelPrice", item.get("price").getAsFloat());
                o.addProperty("Quality", item.get("quality").getAsInt());
                o.addProperty("IsRecurring", item.get("recurring").getAsBoolean());
                o.addProperty("RecurrenceType", RECURRENCES.get(recurrence(item)));
                o.addProperty("RecurrenceDays", item.get("recurrenceDays").getAsInt());
                o.addProperty("AvailableUntil", Store.now() + 365 * 86400L);
                break;
            }
            case "CMP":
                o.add("Images", imageSet(pid, "Icon", "Logo"));
                break;
            case "LNK": {
                JsonObject target = store.item(item.get("target").getAsString());
                o.addProperty("CatalogItemPid", target.get("pid").getAsString());
                o.addProperty("CatalogItemId", target.get("id").getAsLong());
                o.addProperty("DateStart", Store.now() - 86400);
                o.addProperty("Url", store.base + "/web/content/" + target.get("pid").getAsString());
                o.add("Images", imageSet(pid, "Banner"));
                break;
            }
            case "MED":
                o.addProperty("Quality", item.get("quality").getAsString());
                o.addProperty("StreamingType", store.config.getAsJsonObject("media").get("StreamingType").getAsString());
                o.addProperty("DRMType", store.config.getAsJsonObject("media").get("DRMType").getAsString());
                o.addProperty("LanguageList", "es,en");
                o.addProperty("PublicUrl", item.get("url").getAsString());
                o.addProperty("MediaType", item.get("mediaType").getAsString());
                break;
            case "STL":
                o.addProperty("LanguageCode", "spa");
                o.addProperty("IsoLanguageCode", item.get("language").getAsString());
                o.addProperty("SubtitleType", "Normal");
                o.addProperty("Url", item.get("url").getAsString());
                break;
            case "AGE":
                o.addProperty("Age", item.get("age").getAsInt());
                o.addProperty("Code", item.get("code").getAsString());
                break;
            default:
                break;
        }
        o.add("Attributes", attributes(item));
        o.add("Relations", relations);
        return o;
    }

    private static JsonArray ids(JsonArray objects) {
        JsonArray a = new JsonArray();
        for (JsonElement e : objects) a.add(e.getAsJsonObject().get("id"));
        return a;
    }

    // ---------------------------------------------------------------------------------------
    // BFF content detail: "content-detail/<pid>" and "content-detail-lite/<pid>"

    BackendServer.Reply bff(String path, BackendServer.Request r) {
        String pid = path.replaceAll("^content-detail(-lite)?/", "");
        JsonObject item = store.item(pid);
        // The app asks by the content's number alone ("1003"): the movie, series, season or episode.
        for (String type : new String[]{"MOV", "SER", "SEA", "EPI"}) {
            if (item == null && pid.matches("\\d+")) item = store.item(type + pid);
        }
        if (item == null) {
            JsonObject error = obj("requestId", "req-" + store.newId(), "message", "Contenido no encontrado", "error", "NOT_FOUND");
            BackendServer.Reply reply = BackendServer.Reply.text(404, "application/json; charset=utf-8", error.toString());
            reply.headers.put("x-request-id", error.get("requestId").getAsString());
            return reply;
        }
        Store.User user = Bff.user(store, r);
        if (user == null) {
            JsonObject error = obj("requestId", "req-" + store.newId(), "message", "Autorización inválida", "error", "UNAUTHORIZED");
            return BackendServer.Reply.text(401, "application/json; charset=utf-8", error.toString());
        }
        JsonObject detail = Bff.detail(store, item, user, !path.startsWith("content-detail-lite"));
        BackendServer.Reply reply = BackendServer.Reply.json(detail);
        reply.headers.put("x-request-id", detail.get("requestId").getAsString());
        if (r.headers.containsKey("x-issue-access")) {
            reply.headers.put("X-OP-Access-token", r.headers.get("x-issue-access"));
            reply.headers.put("X-OP-Refresh-token", r.headers.get("x-issue-refresh"));
        }
        return reply;
    }
}
