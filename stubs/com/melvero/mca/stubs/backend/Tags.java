/*
 * Stand-in backend (see BackendServer): the user's tags on products (wishlist, follow, watched
 * and the like, by the client's tag type) and the series episodes the user is on.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.melvero.mca.stubs.backend.Gvp.Failure;
import static com.melvero.mca.stubs.backend.Gvp.obj;
import static com.melvero.mca.stubs.backend.Gvp.page;
import static com.melvero.mca.stubs.backend.Gvp.require;
import static com.melvero.mca.stubs.backend.Gvp.value;

final class Tags {

    private Tags() {
    }

    /** The catalogue item of a (client enum value, id) pair. */
    static JsonObject product(Store store, String enumName, String typeValue, long id) {
        String type = Catalog.enumType(store, enumName, typeValue);
        JsonObject item = type == null ? null : store.item(type + id);
        if (item == null) throw new Failure(Gvp.UNKNOWN_ID, "Producto desconocido: " + typeValue + "/" + id);
        return item;
    }

    static JsonElement tag(Store store, Store.User u, BackendServer.Request r) {
        JsonObject item = product(store, "productType", require(r, "productType"), r.getLong("productId", -1));
        String tagType = require(r, "tagType");
        JsonObject tag = obj("ProductId", item.get("id"), "ProductType", Integer.parseInt(r.get("productType")), "Pid", item.get("pid"),
                "Title", item.get("title"), "TagType", Integer.parseInt(tagType), "TagValue", r.get("tagValue"), "Date", Store.now());
        u.tags.put(item.get("pid").getAsString() + ":" + tagType, tag);
        u.touch("Tags");
        return simpleItem(store, item);
    }

    /** A catalogue item as the GVP SimpleItem. */
    static JsonObject simpleItem(Store store, JsonObject item) {
        String type = item.get("type").getAsString();
        JsonObject owner = item.has("series") ? store.item("SER" + item.get("series").getAsLong()) : item;
        String movieType = Catalog.enumValue(store, "movieType", type);
        String commercialization = owner.has("commercialization") ? Catalog.enumValue(store, "commercializationType", owner.get("commercialization").getAsString()) : "";
        JsonArray genres = new JsonArray();
        if (owner.has("genres")) for (JsonElement g : owner.getAsJsonArray("genres")) genres.add(obj("Name", store.item("GEN" + g.getAsLong()).get("title")));
        JsonArray medias = new JsonArray();
        if (type.equals("MOV") || type.equals("EPI")) medias.add(obj("ID", item.get("id").getAsLong() * 10 + 1, "Quality", 2, "Type", 1));
        return obj("ID", item.get("id"), "Pid", item.get("pid"), "Title", item.has("title") ? item.get("title") : item.get("name"),
                "MovieType", movieType.isEmpty() ? 0 : Integer.parseInt(movieType),
                "CommercializationType", commercialization.isEmpty() ? 0 : Integer.parseInt(commercialization),
                "SeriesId", item.has("series") ? item.get("series") : 0, "SeasonId", item.has("season") ? item.get("season") : 0,
                "SeasonNumber", item.has("seasonNumber") ? item.get("seasonNumber") : 0,
                "EpisodeNumber", type.equals("EPI") ? item.get("number") : 0, "Genres", genres, "Medias", medias);
    }

    static JsonElement untag(Store store, Store.User u, BackendServer.Request r) {
        JsonObject item = product(store, "productType", require(r, "productType"), r.getLong("productId", -1));
        if (u.tags.remove(item.get("pid").getAsString() + ":" + require(r, "tagType")) == null) {
            throw new Failure(Gvp.UNKNOWN_ID, "El producto no tiene esa etiqueta");
        }
        u.touch("Tags");
        return value(true);
    }

    /** Items of the given movie types with tags of the given types (UserTag), latest tagged first. */
    static JsonElement userTags(Store store, Store.User u, BackendServer.Request r) {
        List<String> tagTypes = tagTypes(store, r);
        List<String> itemTypes = new ArrayList<>();
        for (String v : Users.split(r.get("typeFilter"))) itemTypes.add(Catalog.enumType(store, "movieType", v));
        java.util.Map<String, JsonObject> byItem = new java.util.LinkedHashMap<>();
        for (JsonObject tag : u.tags.values()) {
            String pid = tag.get("Pid").getAsString();
            JsonObject item = store.item(pid);
            boolean typeOk = itemTypes.isEmpty() || itemTypes.contains(pid.substring(0, 3));
            if (!tagTypes.contains(tag.get("TagType").getAsString()) || !typeOk || !adultOk(store, r, item)) continue;
            JsonObject userTag = byItem.remove(pid);
            if (userTag == null) {
                JsonObject resume = u.resumes.get("movie:" + item.get("id").getAsLong());
                userTag = obj("TaggedContentID", item.get("id"), "TaggedContent", simpleItem(store, item), "Tags", new JsonArray(),
                        "ResumeValue", resume == null ? 0 : resume.get("Time"));
            }
            userTag.getAsJsonArray("Tags").add(obj("TagType", tag.get("TagType"), "CreationDate", tag.get("Date")));
            byItem.put(pid, userTag);
        }
        List<JsonObject> list = new ArrayList<>(byItem.values());
        java.util.Collections.reverse(list);
        return page(list, r.getLong("offset", 0), r.getLong("limit", -1));
    }

    /** NONADULTONLY (the client's adult filter) leaves out items rated 18. */
    private static boolean adultOk(Store store, BackendServer.Request r, JsonObject item) {
        String nonAdult = Catalog.enumValue(store, "adultFilter", "NONADULTONLY");
        return !nonAdult.equals(r.get("adultFilter")) || item == null || !item.has("age") || item.get("age").getAsInt() < 18;
    }

    /** The requested tag types as numbers (the client may send them by name). */
    private static List<String> tagTypes(Store store, BackendServer.Request r) {
        List<String> result = new ArrayList<>();
        for (String v : Users.split(r.get("tagType"))) result.add(Catalog.enumValue(store, "tagType", Catalog.enumType(store, "tagType", v)));
        return result;
    }

    static JsonElement movieTags(Store store, Store.User u, BackendServer.Request r) {
        List<String> tagTypes = tagTypes(store, r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject tag : u.tags.values()) {
            if (tag.get("Pid").getAsString().startsWith("MOV") && tagTypes.contains(tag.get("TagType").getAsString())) {
                list.add(obj("MovieId", tag.get("ProductId"), "TagType", tag.get("TagType"), "TagValue", tag.get("TagValue"), "Date", tag.get("Date")));
            }
        }
        return page(list, r.getLong("offset", 0), r.getLong("limit", -1));
    }

    /** For each series with a resume point on one of its episodes, the latest such episode. */
    static JsonElement currentEpisodes(Store store, Store.User u) {
        JsonArray list = new JsonArray();
        java.util.Map<Long, JsonObject> bySeries = new java.util.LinkedHashMap<>();
        for (JsonObject resume : u.resumes.values()) {
            JsonObject item = store.item(resume.get("Pid").getAsString());
            if (item == null || !item.get("type").getAsString().equals("EPI")) continue;
            JsonObject current = bySeries.get(item.get("series").getAsLong());
            if (current == null || current.get("DateIns").getAsLong() <= resume.get("DateIns").getAsLong()) {
                bySeries.put(item.get("series").getAsLong(), obj("SeriesId", item.get("series"), "SeasonId", item.get("season"),
                        "SeasonNumber", item.get("seasonNumber"), "EpisodeId", item.get("id"), "EpisodeNumber", item.get("number"),
                        "Title", item.get("title"), "Time", resume.get("Time"), "DateIns", resume.get("DateIns")));
            }
        }
        for (JsonObject e : bySeries.values()) list.add(e);
        return list;
    }
}
