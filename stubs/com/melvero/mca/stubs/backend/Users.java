/*
 * Stand-in backend (see BackendServer): GVP user, registration and interest services: the user,
 * services, rights, timestamps, PINs, preferences, tags, interests and trusted devices.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.melvero.mca.stubs.backend.Gvp.Failure;
import static com.melvero.mca.stubs.backend.Gvp.obj;
import static com.melvero.mca.stubs.backend.Gvp.page;
import static com.melvero.mca.stubs.backend.Gvp.require;
import static com.melvero.mca.stubs.backend.Gvp.value;

final class Users {

    /** TV registration codes shown by /web/challenge, to be confirmed by a signed-in user. */
    static final Map<String, Long> challenges = new HashMap<>();

    private Users() {
    }

    static JsonElement user(Store store, String method, Store.User u, BackendServer.Request r) {
        synchronized (store) {
            switch (method) {
                case "getuser": return user(store, u);
                case "getuserservices": return services(u);
                case "acceptservicesagreement": return acceptAgreement(u, r);
                case "getuserrights": return page(rights(store, u), r.getLong("offset", 0), r.getLong("limit", -1));
                case "getusertimestamp": return value(Collections.max(u.timestamps.values()));
                case "getusertimestamps": {
                    JsonObject o = new JsonObject();
                    for (Map.Entry<String, Long> e : u.timestamps.entrySet()) o.addProperty(e.getKey(), e.getValue());
                    return o;
                }
                case "checkpin": checkPin(store, u, r); return value(true);
                case "changepin": {
                    checkPin(store, u, r);
                    u.pins.put(pinName(store, r), require(r, "newPin"));
                    u.touch("Pins");
                    return value(true);
                }
                case "enablepin": {
                    String type = pinName(store, r);
                    u.pins.put(type, require(r, "pin"));
                    u.pinEnabled.put(type, true);
                    u.pinFirstUse.put(type, false);
                    u.touch("Pins");
                    return value(true);
                }
                case "changepinfirstuse": {
                    u.pinFirstUse.put(pinName(store, r), r.getBool("value"));
                    u.touch("Pins");
                    return value(true);
                }
                case "getdefaultobpinnumber": return obj("DefaultValue", store.config.getAsJsonObject("defaultPins").get(pinName(store, r)).getAsString());
                case "getuserpreference": return value(Boolean.TRUE.equals(u.preferences.get(require(r, "name"))));
                case "setuserpreference": u.preferences.put(require(r, "name"), r.getBool("value")); return value(true);
                case "tagproduct": return Tags.tag(store, u, r);
                case "untagproduct": return Tags.untag(store, u, r);
                case "getusertags": return Tags.userTags(store, u, r);
                case "getmoviestags": return Tags.movieTags(store, u, r);
                case "getcurrentepisodesforusers": return Tags.currentEpisodes(store, u);
                case "getuserrentedproducts": {
                    List<JsonObject> rented = new ArrayList<>();
                    for (long id : u.rights) {
                        if (store.item("MOV" + id) == null) continue;
                        JsonObject product = Tags.simpleItem(store, store.item("MOV" + id));
                        // A right runs a year from now, as in the user's rights.
                        product.addProperty("StartDate", Store.now());
                        product.addProperty("EndDate", Store.now() + 365 * 86400L);
                        rented.add(product);
                    }
                    return page(rented, r.getLong("offset", 0), r.getLong("limit", -1));
                }
                case "getinstanceinterests": return interests(store, null);
                case "getuserinterests": return interests(store, u);
                case "manageuserinterests": {
                    u.interests.clear();
                    for (String id : split(r.get("interestIds"))) u.interests.add(Integer.parseInt(id));
                    return value(true);
                }
                default: throw new Failure(Gvp.UNKNOWN_METHOD, "Método desconocido: " + method);
            }
        }
    }

    static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (String s : list.split("[,|]")) if (!s.trim().isEmpty()) result.add(s.trim());
        }
        return result;
    }

    static JsonObject user(Store store, Store.User u) {
        JsonArray pins = new JsonArray();
        for (Map.Entry<String, JsonElement> t : store.config.getAsJsonObject("enums").getAsJsonObject("pinType").entrySet()) {
            String name = t.getKey();
            pins.add(obj("PinType", t.getValue().getAsInt(), "Enabled", u.pinEnabled.get(name), "FirstUse", u.pinFirstUse.get(name)));
        }
        return obj("ID", u.id, "ExtId", "EXT" + u.id, "UserIdentifier", u.userName, "Email", u.email,
                "FirstName", u.string("firstName"), "LastName", u.string("lastName"), "AuraId", "AURA" + u.id,
                "UserType", u.string("userType"), "CommercialOffer", u.string("commercialOffer"), "ChannelMap", u.data.get("channelMap"),
                "ChannelMapFilter", u.string("channelMapFilter"), "SubscriptionsFilter", join(u.rights),
                "CanFilterSubscribedContents", true, "MinimumAgeRating", u.minimumAgeRating, "PlaybackId", "PB" + u.id, "Pins", pins);
    }

    static String join(List<?> list) {
        StringBuilder b = new StringBuilder();
        for (Object o : list) b.append(b.length() > 0 ? "," : "").append(o);
        return b.toString();
    }

    private static JsonArray services(Store.User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : u.data.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            boolean accepted = s.has("accepted") && s.get("accepted").getAsBoolean();
            list.add(obj("ID", s.get("id"), "Name", s.get("name"), "ServiceTypeName", s.get("type"),
                    "RequiresUserAgreement", s.get("requiresAgreement"), "AgreementAccepted", accepted));
        }
        return list;
    }

    private static JsonArray acceptAgreement(Store.User u, BackendServer.Request r) {
        List<String> ids = split(require(r, "serviceIds"));
        for (JsonElement e : u.data.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            if (ids.contains(s.get("id").getAsString())) s.addProperty("accepted", true);
        }
        u.touch("Services");
        return services(u);
    }

    /** Rights: the user's subscriptions and rented or granted products, and the free products (with a free series' seasons and episodes) every user holds. */
    static List<JsonObject> rights(Store store, Store.User u) {
        List<JsonObject> list = new ArrayList<>();
        List<Long> ids = new ArrayList<>(u.rights);
        for (JsonObject item : store.items.values()) {
            // A free series' seasons and episodes are free products too (a series detail looks for the season's or episode's right).
            JsonObject owner = item.has("series") ? store.item("SER" + item.get("series").getAsLong()) : item;
            if (owner.has("commercialization") && owner.get("commercialization").getAsString().equals("FREEVOD")) ids.add(item.get("id").getAsLong());
        }
        // A right names the device type it was bought on: the user's first device's.
        long deviceType = u.devices.size() > 0 ? u.devices.get(0).getAsJsonObject().get("type").getAsLong() : 0;
        for (long id : ids) {
            JsonObject item = store.item("SUB" + id);
            if (item == null) item = store.item("MOV" + id);
            if (item == null) item = store.item("SER" + id);
            if (item == null) item = store.item("SEA" + id);
            if (item == null) item = store.item("EPI" + id);
            String type = item == null ? "SUB" : item.get("type").getAsString();
            list.add(obj("ID", id, "CatalogItemId", id, "CatalogItemPid", type + id, "CatalogItemType",
                    Integer.parseInt(Catalog.enumValue(store, "catalogItemType", type)), "DeviceType", deviceType,
                    "EndDate", Store.now() + 365 * 86400L, "StatusId", 1, "Title", item == null ? null : item.get("title")));
        }
        return list;
    }

    /** Whether the user may watch an item: free, a right to it, its subscription or channel. */
    static boolean entitled(Store store, Store.User u, JsonObject item) {
        if (u == null || item == null) return false;
        String c = item.has("commercialization") ? item.get("commercialization").getAsString() : "";
        if (c.equals("FREEVOD")) return true;
        if (u.rights.contains(item.get("id").getAsLong())) return true;
        if (item.has("subscription") && u.rights.contains(item.get("subscription").getAsLong())) return true;
        if (item.has("series")) return entitled(store, u, store.item("SER" + item.get("series").getAsLong()));
        if (item.has("channel")) return entitled(store, u, store.item("LCH" + item.get("channel").getAsLong()));
        return false;
    }

    static String pinName(Store store, BackendServer.Request r) {
        String name = Catalog.enumType(store, "pinType", require(r, "pinType"));
        if (name == null) throw new Failure(Gvp.UNKNOWN_ID, "Tipo de PIN desconocido");
        return name;
    }

    static void checkPin(Store store, Store.User u, BackendServer.Request r) {
        String type = pinName(store, r);
        if (!Boolean.TRUE.equals(u.pinEnabled.get(type))) throw new Failure(Gvp.PIN_DISABLED, "El PIN no está activo");
        if (!u.pins.get(type).equals(require(r, "pin"))) throw new Failure(Gvp.WRONG_PIN, "PIN incorrecto");
    }

    private static JsonArray interests(Store store, Store.User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.catalog.getAsJsonArray("interests")) {
            JsonObject i = e.getAsJsonObject();
            if (u == null || u.interests.contains(i.get("id").getAsInt())) list.add(obj("ID", i.get("id"), "Name", i.get("name")));
        }
        return list;
    }

    /** Contents of an extension channel for the user: its catalogue items. */
    static JsonElement personalContents(Store store, Store.User u, BackendServer.Request r) {
        JsonObject channel = store.item("CHA" + r.getLong("extensionId", -1));
        if (channel == null) throw new Failure(Gvp.UNKNOWN_ID, "Canal desconocido");
        JsonArray movies = new JsonArray();
        for (JsonElement pid : channel.getAsJsonArray("items")) {
            JsonObject item = store.item(pid.getAsString());
            if (entitled(store, u, item)) movies.add(BackendServer.catalog.full(item));
        }
        JsonArray list = new JsonArray();
        list.add(obj("SlotType", "Personal", "Movies", movies));
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Registration: trusted devices, password, age rating

    static JsonElement registration(Store store, Gvp gvp, String method, Store.User u, Store.Session s, BackendServer.Request r) {
        synchronized (store) {
            switch (method) {
                case "registertrusteddevice": {
                    String id = require(r, "trustedDeviceId");
                    Long owner = store.deviceOwners.get(id);
                    if (owner != null && owner == u.id) throw new Failure(Gvp.DEVICE_ALREADY_TRUSTED, "El dispositivo ya está registrado");
                    addDevice(store, u, id, r);
                    // The device is registered; the answer carries no content.
                    return null;
                }
                case "modifytrusteddevice": {
                    String id = require(r, "trustedDeviceId");
                    JsonObject d = device(u, id);
                    if (d == null) {
                        addDevice(store, u, id, r);
                    } else {
                        d.addProperty("name", r.get("friendlyName"));
                        d.addProperty("enabled", !"false".equalsIgnoreCase(r.get("enabled")));
                        if (r.get("notificationToken") != null) d.addProperty("notificationToken", r.get("notificationToken"));
                    }
                    return value(true);
                }
                case "removetrusteddevice": {
                    String id = require(r, "trustedDeviceId");
                    JsonObject d = device(u, id);
                    if (d == null) throw new Failure(Gvp.UNKNOWN_ID, "Dispositivo desconocido");
                    u.devices.remove(d);
                    store.deviceOwners.remove(id);
                    return value(true);
                }
                case "getalltrusteddevices": {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : u.devices) {
                        JsonObject d = e.getAsJsonObject();
                        boolean enabled = !d.has("enabled") || d.get("enabled").getAsBoolean();
                        list.add(obj("DeviceId", d.get("id"), "DeviceTypeId", d.get("type"), "FriendlyName", d.get("name"),
                                "Enabled", enabled ? 1 : 0, "CreationDate", d.has("created") ? d.get("created") : 0));
                    }
                    return obj("Devices", list);
                }
                case "changepassword": {
                    if (!u.password.equals(r.get("currentPassword"))) throw new Failure(Gvp.BAD_CREDENTIALS, "La contraseña actual no es correcta");
                    String next = require(r, "newPassword");
                    if (!next.matches(store.config.get("passwordRegex").getAsString())) throw new Failure(Gvp.INVALID_PASSWORD, "La contraseña no cumple los requisitos");
                    u.password = next;
                    return value(true);
                }
                case "getregistrationfields":
                    return store.config.get("registrationFields");
                case "setminimumagerating": {
                    checkPin(store, u, pinRequest(store, r));
                    u.minimumAgeRating = (int) r.getLong("ageRatingId", u.minimumAgeRating);
                    u.touch("Pins");
                    return value(true);
                }
                case "confirmregistertrusteddevicechallenge": {
                    String code = require(r, "challenge");
                    if (challenges.remove(code) == null) throw new Failure(Gvp.UNKNOWN_ID, "Código desconocido o vencido");
                    BackendServer.Request tv = new BackendServer.Request();
                    tv.params.put("friendlyname", r.get("friendlyName"));
                    tv.params.put("trusteddevicetypeid", "130");
                    addDevice(store, u, "tv-" + code, tv);
                    return value(true);
                }
                default: throw new Failure(Gvp.UNKNOWN_METHOD, "Método desconocido: " + method);
            }
        }
    }

    /** The parental PIN check of a request that carries only "pin". */
    private static BackendServer.Request pinRequest(Store store, BackendServer.Request r) {
        BackendServer.Request p = new BackendServer.Request();
        p.params.putAll(r.params);
        p.params.put("pintype", Catalog.enumValue(store, "pinType", "parental"));
        return p;
    }

    private static JsonObject device(Store.User u, String id) {
        for (JsonElement e : u.devices) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static void addDevice(Store store, Store.User u, String id, BackendServer.Request r) {
        if (u.devices.size() >= Gvp.MAX_DEVICES) throw new Failure(Gvp.TOO_MANY_DEVICES, "Se alcanzó el máximo de dispositivos");
        Long owner = store.deviceOwners.get(id);
        if (owner != null) {
            Store.User previous = store.users.get(owner);
            previous.devices.remove(device(previous, id));
        }
        u.devices.add(obj("id", id, "type", r.getLong("trustedDeviceTypeId", 0), "name", r.get("friendlyName"), "enabled", true, "created", Store.now(),
                "notificationToken", r.get("notificationToken")));
        store.deviceOwners.put(id, u.id);
    }

    /** A new TV registration code, as a set-top box would show it. */
    static synchronized String newChallenge() {
        String code;
        do {
            code = String.format("%06d", new Random().nextInt(1000000));
        } while (challenges.containsKey(code));
        challenges.put(code, Store.now());
        return code;
    }
}
