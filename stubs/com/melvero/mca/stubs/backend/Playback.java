/*
 * Stand-in backend (see BackendServer): GVP playback, movie and purchase services: media URLs for
 * entitled users, resume points, heartbeats, pricing models and payment methods. A purchase is
 * never paid here: CreatePurchase answers NOT_PAID; only BackendServer.grantRight gives a right.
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

final class Playback {

    private Playback() {
    }

    static JsonElement handle(Store store, String service, String method, Store.User u, BackendServer.Request r) {
        synchronized (store) {
            switch (method) {
                case "getmediaurlsstb": {
                    JsonObject movie = vod(store, r.getLong("movieId", -1));
                    if (!Users.entitled(store, u, movie)) throw new Failure(Gvp.NO_RIGHTS, "Sin derechos sobre el contenido");
                    JsonArray list = new JsonArray();
                    for (String media : Users.split(r.get("mediaIds"))) {
                        JsonObject resume = u.resumes.get("movie:" + movie.get("id").getAsLong());
                        list.add(obj("MediaId", Store.idOf(media), "MovieId", movie.get("id"), "Token", null, "ResumeData", resume,
                                "Url", store.base + "/stream/vod/" + movie.get("pid").getAsString() + "/manifest.mpd"));
                    }
                    return list;
                }
                case "getmovie": {
                    return Tags.simpleItem(store, vod(store, r.getLong("movieId", -1)));
                }
                case "getmovieresumedata": {
                    JsonObject resume = u.resumes.get("movie:" + r.getLong("movieId", -1));
                    return resume != null ? resume : obj("MovieId", r.getLong("movieId", -1), "Time", 0);
                }
                case "setmovieresumedata": {
                    JsonObject movie = vod(store, r.getLong("movieId", -1));
                    u.resumes.put("movie:" + movie.get("id").getAsLong(), obj("MovieId", movie.get("id"), "Pid", movie.get("pid"),
                            "Time", r.getLong("time", 0), "SubtitleId", r.getLong("subtitleId", -1), "AudioCode", r.get("audioCode"),
                            "DateIns", Store.now()));
                    u.touch("Resumes");
                    return value(true);
                }
                case "getuserresumedata":
                case "getuseritemsresumedata": {
                    boolean movies = method.equals("getuserresumedata");
                    List<JsonObject> list = new ArrayList<>();
                    for (java.util.Map.Entry<String, JsonObject> e : u.resumes.entrySet()) {
                        if (e.getKey().startsWith("movie:") == movies) list.add(0, e.getValue());
                    }
                    return page(list, r.getLong("offset", 0), r.getLong("limit", -1));
                }
                case "setitemresumedata": {
                    String itemType = require(r, "itemType");
                    JsonObject item = Tags.product(store, "itemType", itemType, r.getLong("itemId", -1));
                    u.resumes.put(itemType + ":" + item.get("id").getAsLong(), obj("UserId", u.id, "ItemType", Integer.parseInt(itemType),
                            "ItemId", item.get("id"), "Pid", item.get("pid"), "Time", r.getLong("time", 0), "AudioCode", r.get("audioCode"),
                            "SubtitleCode", r.get("subtitleCode"), "DateIns", Store.now()));
                    u.touch("Resumes");
                    return value(true);
                }
                case "playbackheartbeatvod": {
                    JsonObject movie = vod(store, r.getLong("movieId", -1));
                    if (!Users.entitled(store, u, movie)) throw new Failure(Gvp.NO_RIGHTS, "Sin derechos sobre el contenido");
                    heartbeat(u, r);
                    if (r.get("playbackTime") != null) {
                        u.resumes.put("movie:" + movie.get("id").getAsLong(), obj("MovieId", movie.get("id"), "Pid", movie.get("pid"),
                                "Time", r.getLong("playbackTime", 0), "DateIns", Store.now()));
                        u.touch("Resumes");
                    }
                    return value(true);
                }
                case "playbackheartbeatlive": {
                    JsonObject channel = store.item("LCH" + Store.idOf(require(r, "channelId")));
                    if (channel == null) throw new Failure(Gvp.UNKNOWN_ID, "Canal desconocido");
                    heartbeat(u, r);
                    return value(Users.entitled(store, u, channel));
                }
                case "playbackheartbeatrecording": {
                    heartbeat(u, r);
                    boolean known = u.recordings.containsKey(Store.idOf(require(r, "recordingId")));
                    return obj("Playback", known);
                }
                case "createpurchase": {
                    vod(store, r.getLong("productId", -1), "SUB", "MOV", "SER", "SEA", "EPI");
                    checkPurchasePin(store, u, r);
                    throw new Failure(Gvp.NOT_PAID, "El pago no fue aprobado");
                }
                case "cancelproduct": {
                    checkPurchasePin(store, u, r);
                    long id = r.getLong("productId", -1);
                    if (!u.rights.remove(Long.valueOf(id))) throw new Failure(Gvp.UNKNOWN_ID, "No hay una compra de ese producto");
                    u.touch("Rights");
                    return obj("ProductId", id, "Cancelled", true);
                }
                case "getavailablepaymentmethods":
                    vod(store, r.getLong("productId", -1), "SUB", "MOV", "SER", "SEA", "EPI");
                    return store.config.get("paymentMethods");
                case "getavailablepricingmodels": {
                    JsonObject product = vod(store, r.getLong("productId", -1), "SUB", "MOV", "SER", "SEA", "EPI");
                    JsonArray list = new JsonArray();
                    if (product.has("pricing")) {
                        for (JsonElement id : product.getAsJsonArray("pricing")) list.add(Catalog.pricing(store, store.item("COR" + id.getAsLong())));
                    }
                    return list;
                }
                default: throw new Failure(Gvp.UNKNOWN_METHOD, "Método desconocido: " + service + "/" + method);
            }
        }
    }

    private static void heartbeat(Store.User u, BackendServer.Request r) {
        JsonObject beat = new JsonObject();
        for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().startsWith("oauth_") && !e.getKey().equals("token")) beat.addProperty(e.getKey(), e.getValue());
        }
        beat.addProperty("date", Store.now());
        u.heartbeats.add(beat);
    }

    /** An active purchase PIN is asked for every purchase and cancellation: none given is a wrong one. */
    private static void checkPurchasePin(Store store, Store.User u, BackendServer.Request r) {
        if (r.get("pin") == null && Boolean.TRUE.equals(u.pinEnabled.get("purchase"))) throw new Failure(Gvp.WRONG_PIN, "PIN incorrecto");
        if (r.get("pin") != null) Users.checkPin(store, u, purchasePin(store, r));
    }

    private static BackendServer.Request purchasePin(Store store, BackendServer.Request r) {
        BackendServer.Request p = new BackendServer.Request();
        p.params.putAll(r.params);
        p.params.put("pintype", Catalog.enumValue(store, "pinType", "purchase"));
        return p;
    }

    /** The product with that id among the given types (movies and episodes by default). */
    static JsonObject vod(Store store, long id, String... types) {
        if (types.length == 0) types = new String[]{"MOV", "EPI"};
        for (String type : types) {
            JsonObject item = store.item(type + id);
            if (item != null) return item;
        }
        throw new Failure(Gvp.UNKNOWN_ID, "Contenido desconocido: " + id);
    }
}
