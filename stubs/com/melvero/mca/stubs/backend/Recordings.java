/*
 * Stand-in backend (see BackendServer): the network PVR. Recordings of EPG schedules (one episode
 * or the whole series on the channel), their state computed from the clock, cancel, delete,
 * protect, list, and the URL of a recording's stream.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.melvero.mca.stubs.backend.Gvp.Failure;
import static com.melvero.mca.stubs.backend.Gvp.obj;
import static com.melvero.mca.stubs.backend.Gvp.page;
import static com.melvero.mca.stubs.backend.Gvp.require;
import static com.melvero.mca.stubs.backend.Gvp.value;

final class Recordings {

    static final int NO_PVR_SERVICE = 101;
    static final int PROTECTED = 102;
    static final int NOT_RECORDED = 103;

    private Recordings() {
    }

    static JsonElement handle(Store store, String method, Store.User u, BackendServer.Request r) {
        synchronized (store) {
            if (!hasPvr(u)) throw new Failure(NO_PVR_SERVICE, "El usuario no tiene el servicio de grabación");
            switch (method) {
                case "addrecordingschedule": return add(store, u, r);
                case "cancelrecordingschedule": return remove(store, u, r, false);
                case "deleterecordingschedule": return remove(store, u, r, true);
                case "getallrecordingschedules": {
                    String state = r.get("state");
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject rec : u.recordings.values()) {
                        JsonObject json = json(store, rec);
                        if (state == null || state.equals(json.get("State").getAsString())) list.add(json);
                    }
                    return page(list, r.getLong("offset", 0), r.getLong("limit", -1));
                }
                case "getrecordingschedule": return json(store, find(u, require(r, "recordingScheduleId")));
                case "protectrecording": {
                    JsonObject rec = find(u, require(r, "recordingId"));
                    rec.addProperty("protected", r.getBool("protected"));
                    touch(rec, u);
                    return obj("IsProtected", rec.get("protected"));
                }
                case "getrecordingurl": {
                    JsonObject rec = find(u, require(r, "recordingId"));
                    if (rec.get("start").getAsLong() > Store.now() || rec.get("cancelled").getAsBoolean()) {
                        throw new Failure(NOT_RECORDED, "La grabación aún no está disponible");
                    }
                    return obj("Url", store.base + "/stream/recording/" + rec.get("id").getAsLong() + Streams.suffix(store, r.get("streamingType")));
                }
                default: throw new Failure(Gvp.UNKNOWN_METHOD, "Método desconocido: " + method);
            }
        }
    }

    private static boolean hasPvr(Store.User u) {
        for (JsonElement s : u.data.getAsJsonArray("services")) {
            String type = s.getAsJsonObject().get("type").getAsString();
            if (type.equals("nPVR") || type.equals("cPVR")) return true;
        }
        return false;
    }

    private static JsonElement add(Store store, Store.User u, BackendServer.Request r) {
        JsonObject schedule = store.schedule(r.getLong("scheduleId", -1));
        if (schedule == null) throw new Failure(Gvp.UNKNOWN_ID, "Emisión desconocida");
        List<JsonObject> targets = new ArrayList<>();
        if (r.getBool("entireSeries") && schedule.has("seriesId")) {
            for (JsonObject s : store.schedules(schedule.get("channel").getAsLong(), schedule.get("start").getAsLong(), Long.MAX_VALUE)) {
                if (s.has("seriesId") && s.get("seriesId").equals(schedule.get("seriesId"))) targets.add(s);
            }
        } else {
            targets.add(schedule);
        }
        JsonArray result = new JsonArray();
        for (JsonObject s : targets) {
            JsonObject rec = null;
            for (JsonObject existing : u.recordings.values()) {
                if (existing.get("schedule").getAsLong() == s.get("id").getAsLong()) rec = existing;
            }
            if (rec == null) {
                rec = obj("id", store.newId(), "schedule", s.get("id"), "channel", s.get("channel"), "program", s.get("program"),
                        "title", s.get("title"), "start", s.get("start"), "end", s.get("end"), "seriesId", s.get("seriesId"),
                        "seasonNumber", s.get("seasonNumber"), "entireSeries", r.getBool("entireSeries"), "protected", false);
                u.recordings.put(rec.get("id").getAsLong(), rec);
            }
            rec.addProperty("cancelled", false);
            touch(rec, u);
            result.add(json(store, rec));
        }
        return result;
    }

    /** Cancel drops recordings not yet made; delete drops made ones (unless protected). */
    private static JsonElement remove(Store store, Store.User u, BackendServer.Request r, boolean delete) {
        JsonObject rec = r.get("recordingScheduleId") != null && !r.get("recordingScheduleId").equals("null")
                ? find(u, r.get("recordingScheduleId")) : null;
        long scheduleId = rec != null ? rec.get("schedule").getAsLong() : r.getLong("scheduleId", -1);
        long seriesId = r.getLong("seriesId", 0);
        boolean series = r.getBool("entireSeries") && seriesId > 0;
        JsonArray result = new JsonArray();
        for (Iterator<JsonObject> it = u.recordings.values().iterator(); it.hasNext(); ) {
            JsonObject each = it.next();
            boolean match = each.get("schedule").getAsLong() == scheduleId
                    || (series && each.has("seriesId") && each.get("seriesId").getAsLong() == seriesId);
            boolean made = each.get("start").getAsLong() <= Store.now();
            if (!match || (series && made != delete)) continue;
            if (delete && each.get("protected").getAsBoolean()) throw new Failure(PROTECTED, "La grabación está protegida");
            if (!delete && made && each.get("end").getAsLong() <= Store.now()) {
                throw new Failure(Gvp.UNKNOWN_ID, "La grabación ya terminó; se debe borrar");
            }
            it.remove();
            each.addProperty("cancelled", true);
            touch(each, u);
            result.add(json(store, each));
        }
        if (result.size() == 0) throw new Failure(Gvp.UNKNOWN_ID, "Grabación desconocida");
        return result;
    }

    private static JsonObject find(Store.User u, String id) {
        JsonObject rec = u.recordings.get(Store.idOf(id));
        if (rec == null) throw new Failure(Gvp.UNKNOWN_ID, "Grabación desconocida: " + id);
        return rec;
    }

    private static void touch(JsonObject rec, Store.User u) {
        rec.addProperty("modified", Store.now());
        u.touch("Recordings");
    }

    /** The recording as the client reads it; the state follows the clock. */
    static JsonObject json(Store store, JsonObject rec) {
        long now = Store.now();
        String state = rec.get("cancelled").getAsBoolean() ? "cancelled"
                : now < rec.get("start").getAsLong() ? "scheduled" : now < rec.get("end").getAsLong() ? "recording" : "recorded";
        JsonObject channel = store.item("LCH" + rec.get("channel").getAsLong());
        return obj("ID", rec.get("id"), "ScheduleId", rec.get("schedule"), "ProgramId", rec.get("program"),
                "ChannelId", rec.get("channel"), "LiveChannelId", rec.get("channel"), "ChannelNumber", channel.get("number"),
                "ChannelName", channel.get("name"), "Title", rec.get("title"), "StartTime", rec.get("start"), "EndTime", rec.get("end"),
                "SeriesId", rec.get("seriesId"), "SeasonNumber", rec.get("seasonNumber"), "EntireSeries", rec.get("entireSeries"),
                "State", Integer.parseInt(Catalog.enumValue(store, "recordingState", state)), "IsProtected", rec.get("protected"),
                "LastModified", rec.get("modified"));
    }
}
