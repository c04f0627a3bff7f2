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

    /** One airing, or every airing of its series on the channel under one series recording. */
    private static JsonElement add(Store store, Store.User u, BackendServer.Request r) {
        JsonObject schedule = store.schedule(r.getLong("scheduleId", -1));
        if (schedule == null) throw new Failure(Gvp.UNKNOWN_ID, "Emisión desconocida");
        List<JsonObject> targets = new ArrayList<>();
        JsonObject parent = null;
        if (r.getBool("entireSeries") && schedule.has("seriesId")) {
            for (JsonObject s : store.schedules(schedule.get("channel").getAsLong(), schedule.get("start").getAsLong(), Long.MAX_VALUE)) {
                if (s.has("seriesId") && s.get("seriesId").equals(schedule.get("seriesId"))) targets.add(s);
            }
            for (JsonObject existing : u.recordings.values()) {
                if (existing.get("hierarchy").getAsInt() == 0 && existing.get("seriesId").equals(schedule.get("seriesId"))
                        && existing.get("channel").equals(schedule.get("channel"))) parent = existing;
            }
            if (parent == null) {
                parent = record(store, schedule, 0, 0);
                parent.addProperty("end", targets.get(targets.size() - 1).get("end").getAsLong());
                u.recordings.put(parent.get("id").getAsLong(), parent);
            }
            touch(parent, u);
        } else {
            targets.add(schedule);
        }
        JsonArray result = new JsonArray();
        if (parent != null) result.add(json(store, parent));
        for (JsonObject s : targets) {
            JsonObject rec = null;
            for (JsonObject existing : u.recordings.values()) {
                if (existing.get("hierarchy").getAsInt() == 1 && existing.get("schedule").getAsLong() == s.get("id").getAsLong()) rec = existing;
            }
            if (rec == null) {
                rec = record(store, s, 1, parent == null ? 0 : parent.get("id").getAsLong());
                u.recordings.put(rec.get("id").getAsLong(), rec);
            }
            touch(rec, u);
            result.add(json(store, rec));
        }
        return result;
    }

    /** Only a series recording and its episodes carry the series id: a single recording has seriesId 0. */
    private static JsonObject record(Store store, JsonObject s, int hierarchy, long parent) {
        return obj("id", store.newId(), "schedule", s.get("id"), "channel", s.get("channel"), "program", s.get("program"),
                "title", s.get("title"), "start", s.get("start"), "end", s.get("end"),
                "seriesId", s.has("seriesId") && (hierarchy == 0 || parent != 0) ? s.get("seriesId") : 0,
                "seasonNumber", s.has("seasonNumber") ? s.get("seasonNumber") : 0, "hierarchy", hierarchy, "parent", parent,
                "protected", false, "cancelled", false);
    }

    /**
     * Cancel drops recordings not made yet (a series cancel, entireSeries, also its series
     * recording); delete drops made ones, unless protected. The recordingScheduleId names the
     * recording; one of a series recording finds the episode by scheduleId, and delete by a series
     * recording drops the series' made episodes.
     */
    private static JsonElement remove(Store store, Store.User u, BackendServer.Request r, boolean delete) {
        String recId = r.get("recordingScheduleId");
        JsonObject rec = recId != null && !recId.isEmpty() && !recId.equals("null") ? find(u, recId) : null;
        boolean parentGiven = rec != null && rec.get("hierarchy").getAsInt() == 0;
        long scheduleId = rec != null && !parentGiven ? rec.get("schedule").getAsLong() : r.getLong("scheduleId", -1);
        long seriesId = parentGiven ? rec.get("seriesId").getAsLong() : r.getLong("seriesId", 0);
        boolean series = (r.getBool("entireSeries") || (delete && parentGiven)) && seriesId > 0;
        long now = Store.now();
        JsonArray result = new JsonArray();
        for (Iterator<JsonObject> it = u.recordings.values().iterator(); it.hasNext(); ) {
            JsonObject each = it.next();
            boolean isParent = each.get("hierarchy").getAsInt() == 0;
            boolean sameSeries = series && each.get("seriesId").getAsLong() == seriesId;
            boolean match = (!isParent && each.get("schedule").getAsLong() == scheduleId) || sameSeries;
            boolean made = each.get("start").getAsLong() <= now;
            if (!match || (sameSeries && !isParent && made != delete) || (isParent && delete)) continue;
            if (delete && each.get("protected").getAsBoolean()) throw new Failure(PROTECTED, "La grabación está protegida");
            if (!delete && !isParent && made && each.get("end").getAsLong() <= now) {
                throw new Failure(NOT_RECORDED, "La grabación ya terminó; se debe borrar");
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
        boolean parent = rec.get("hierarchy").getAsInt() == 0;
        return obj("ID", String.valueOf(rec.get("id").getAsLong()), "ScheduleId", rec.get("schedule"),
                "State", Integer.parseInt(Catalog.enumValue(store, "recordingState", state)), "Type", parent || rec.get("parent").getAsLong() != 0 ? 2 : 1,
                "LastModified", rec.get("modified"), "Conflicted", false, "Hierarchy", rec.get("hierarchy"), "ParentId", rec.get("parent"),
                "ChannelId", rec.get("channel"), "ProgramId", rec.get("program"), "ProgramName", rec.get("title"),
                "StartTime", rec.get("start"), "EndTime", rec.get("end"), "Duration", rec.get("end").getAsLong() - rec.get("start").getAsLong(),
                "ChannelReferenceId", String.valueOf(rec.get("channel").getAsLong()), "SeriesId", rec.get("seriesId"),
                "SeasonNumber", rec.get("seasonNumber"), "IsProtected", rec.get("protected"),
                "DeleteTime", rec.get("end").getAsLong() + 30 * 86400L, "TrackId", "LSC" + rec.get("schedule").getAsLong(),
                "UxReference", "PVR", "AgeRating", "AGE21");
    }
}
