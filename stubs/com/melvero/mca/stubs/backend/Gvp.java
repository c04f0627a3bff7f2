/*
 * Stand-in backend (see BackendServer): the GVP API, "<Service>.svc/<Method>" with the signed
 * parameters in the query (GET) or a form body (POST). Every answer is the GVP envelope
 * {StatusCode, Severity, StatusMessage, Content}; StatusCode 0 is success, anything else an error
 * the client raises as a GvpException with that code.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Gvp {

    // Error codes (StatusCode).
    static final int UNKNOWN_METHOD = 1;
    static final int INVALID_TOKEN = 2;
    static final int EXPIRED_TOKEN = 3;
    static final int UNKNOWN_ID = 4;
    static final int INVALID_SIGNATURE = 7;
    static final int MISSING_PARAMETER = 5;
    static final int BAD_CREDENTIALS = 10;
    static final int UNKNOWN_USER = 11;
    static final int INVALID_PASSWORD = 12;
    static final int DEVICE_ALREADY_TRUSTED = 51;
    static final int DEVICE_NOT_TRUSTED = 52;
    static final int TOO_MANY_DEVICES = 53;
    static final int WRONG_PIN = 62;
    static final int PIN_DISABLED = 63;
    static final int ANONYMOUS_TIMEOUT = 95;
    static final int USER_REQUIRED = 96;
    static final int NO_RIGHTS = 100;
    static final int NOT_PAID = 255;
    static final int MAX_DEVICES = 5;

    private final Store store;

    Gvp(Store store) {
        this.store = store;
    }

    /** Raised by the handlers; becomes the error envelope. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static JsonObject envelope(int code, String message, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", code);
        o.addProperty("Severity", code == 0 ? 0 : 2);
        o.addProperty("StatusMessage", message);
        o.add("Content", content == null ? JsonNull.INSTANCE : content);
        return o;
    }

    static JsonElement value(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** An object from alternating keys and values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], value(kv[i + 1]));
        return o;
    }

    /** A GVP paginated list: the page of items from offset, with the whole count (limit 0: 100). */
    static JsonObject page(List<? extends JsonElement> all, long offset, long limit) {
        if (limit == 0) limit = 100;
        JsonArray list = new JsonArray();
        int from = (int) Math.max(0, Math.min(offset, all.size()));
        int to = limit < 0 ? all.size() : (int) Math.min(all.size(), from + limit);
        for (int i = from; i < to; i++) list.add(all.get(i));
        return obj("Count", all.size(), "Offset", from, "Limit", limit < 0 ? all.size() : limit, "List", list);
    }

    JsonObject handle(String service, String method, BackendServer.Request r) {
        try {
            verifySignature(r);
            return envelope(0, "OK", dispatch(service, method, r));
        } catch (Failure f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private JsonElement dispatch(String service, String method, BackendServer.Request r) {
        switch (service + "/" + method) {
            case "timeservice/gettime": return value(Store.now());
            case "configurationservice/getinstancesettings": return store.config.get("instanceSettings");
            case "instanceparameterservice/getfutsettings": return store.config.get("futSettings");
            case "instanceparameterservice/getkeyvalues": return keyValues(r);
            case "authenticationservice/loginanonymous": return token(store.newSession(null, null, (int) r.getLong("deviceType", 0)));
            case "authenticationservice/logintrusteddevice": return loginTrustedDevice(r);
            case "authenticationservice/loginuserpassword": return loginUserPassword(r);
            case "authenticationservice/recoverpassword":
            case "authenticationservice/recoverpasswordlink": return recoverPassword(r);
            case "authenticationservice/renew": return renew(r);
            case "authenticationservice/buildoidcauthrequest": return Web.oidcAuth(store, session(r, false), r);
            case "authenticationservice/buildoidclogoutrequest": return Web.oidcLogout(store, session(r, true));
            case "authenticationservice/buildssorequest": return value(Web.sso(store, session(r, true)));
            case "authenticationservice/getamazontoken": return Web.amazon(store, session(r, true));
            case "authenticationservice/getnetflixtoken": return Web.netflix(store, session(r, true), r);
            case "epgservice/getepgversion": session(r, false); return value(store.epgVersion());
            case "epgservice/getlivechannelrestarttvurl": return Streams.restartUrl(store, user(r), r);
            case "eventservice/addeventbatch": return addEvents(r);
            case "channelservice/getpersonalchannelcontents": return Users.personalContents(store, user(r), r);
            default:
                if (service.equals("registrationservice") || service.equals("webonlyregistrationservice")) {
                    return Users.registration(store, this, method, user(r), session(r, true), r);
                }
                if (service.equals("userservice") || service.equals("interestservice")) {
                    return Users.user(store, method, user(r), r);
                }
                if (service.equals("networkpvrservice")) return Recordings.handle(store, method, user(r), r);
                if (service.equals("playbackservice") || service.equals("movieservice") || service.equals("purchaseservice")) {
                    return Playback.handle(store, service, method, user(r), r);
                }
                throw new Failure(UNKNOWN_METHOD, "Método desconocido: " + service + "/" + method);
        }
    }

    /**
     * OAuth 1.0 HMAC-SHA1 over "METHOD&url&params": the URL form-encoded, the parameters (without
     * the signature) sorted by key, each key and value percent-encoded, joined and encoded again.
     * The secret is the one of the consumer key in config.json, followed by "&".
     */
    private void verifySignature(BackendServer.Request r) {
        String signature = r.raw.get("oauth_signature");
        JsonElement secret = store.config.getAsJsonObject("consumers").get(String.valueOf(r.raw.get("oauth_consumer_key")));
        if (signature == null || secret == null) throw new Failure(INVALID_SIGNATURE, "Firma inválida: aplicación desconocida");
        if (Math.abs(r.getLong("oauth_timestamp", 0) - Store.now()) > 900) throw new Failure(INVALID_SIGNATURE, "Firma vencida");
        java.util.TreeMap<String, String> params = new java.util.TreeMap<>(r.raw);
        params.remove("oauth_signature");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        try {
            String base = r.method + "&" + java.net.URLEncoder.encode(store.base + r.rawPath, "ASCII") + "&" + encode(query.toString());
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec((secret.getAsString() + "&").getBytes(), "HmacSHA1"));
            String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes()));
            if (!expected.equals(signature)) throw new Failure(INVALID_SIGNATURE, "Firma inválida");
        } catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tokens and sessions

    static JsonObject token(Store.Session s) {
        return obj("Token", s.token, "Expiration", s.expiration);
    }

    /** The session of the request's token; anonymous ones only when allowed. */
    Store.Session session(BackendServer.Request r, boolean userOnly) {
        String token = r.get("token");
        if (token == null || token.isEmpty()) throw new Failure(INVALID_TOKEN, "Falta el token");
        Store.Session s = store.session(token);
        if (s == null) throw new Failure(INVALID_TOKEN, "Token inválido");
        if (s.expiration < Store.now()) {
            throw s.anonymous ? new Failure(ANONYMOUS_TIMEOUT, "Sesión anónima expirada") : new Failure(EXPIRED_TOKEN, "Token expirado");
        }
        if (userOnly && s.anonymous) throw new Failure(USER_REQUIRED, "Se requiere un usuario");
        return s;
    }

    Store.User user(BackendServer.Request r) {
        return store.users.get(session(r, true).userId);
    }

    private JsonElement loginTrustedDevice(BackendServer.Request r) {
        String deviceId = require(r, "deviceId");
        Long owner;
        synchronized (store) {
            owner = store.deviceOwners.get(deviceId);
        }
        if (owner == null) throw new Failure(DEVICE_NOT_TRUSTED, "El dispositivo no está registrado");
        return token(store.newSession(store.users.get(owner), deviceId, (int) r.getLong("deviceType", 0)));
    }

    private JsonElement loginUserPassword(BackendServer.Request r) {
        Store.User u = store.userByName(require(r, "userName"));
        if (u == null || !u.password.equals(r.get("password"))) throw new Failure(BAD_CREDENTIALS, "Usuario o contraseña incorrectos");
        return token(store.newSession(u, null, (int) r.getLong("deviceType", 0)));
    }

    private JsonElement recoverPassword(BackendServer.Request r) {
        if (store.userByName(require(r, "userName")) == null) throw new Failure(UNKNOWN_USER, "El usuario no existe");
        return value(true);
    }

    private JsonElement renew(BackendServer.Request r) {
        Store.Session old = session(r, false);
        Store.Session s = store.newSession(old.anonymous ? null : store.users.get(old.userId), old.deviceId, old.deviceType);
        store.revoke(old.token);
        return token(s);
    }

    /** The requested components and groups of the remote configuration (plain values always). */
    private JsonElement keyValues(BackendServer.Request r) {
        List<String> components = upper(r.get("components"));
        List<String> groups = upper(r.get("groups"));
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> component : store.config.getAsJsonObject("keyValues").entrySet()) {
            if (!components.isEmpty() && !components.contains(component.getKey())) continue;
            JsonObject filtered = new JsonObject();
            for (Map.Entry<String, JsonElement> group : component.getValue().getAsJsonObject().entrySet()) {
                if (groups.isEmpty() || !group.getValue().isJsonObject() || groups.contains(group.getKey())) filtered.add(group.getKey(), group.getValue());
            }
            result.add(component.getKey(), filtered);
        }
        return result;
    }

    private static List<String> upper(String list) {
        List<String> result = new ArrayList<>();
        for (String s : Users.split(list)) result.add(s.toUpperCase());
        return result;
    }

    private JsonElement addEvents(BackendServer.Request r) {
        Store.Session s = session(r, false);
        JsonArray events = JsonParser.parseString(require(r, "eventData")).getAsJsonArray();
        synchronized (store) {
            Store.User u = store.users.get(s.userId);
            if (u != null) {
                for (Iterator<JsonElement> it = events.iterator(); it.hasNext(); ) u.heartbeats.add(obj("Event", it.next()));
            }
        }
        return null;
    }

    static String require(BackendServer.Request r, String key) {
        String v = r.get(key);
        if (v == null || v.isEmpty()) throw new Failure(MISSING_PARAMETER, "Falta el parámetro " + key);
        return v;
    }
}
