/*
 * Stand-in backend (see BackendServer): the Aura token service of the remote configuration's
 * AURA TOKEN_URL. It hands a user's Aura id (x-4p-channel-id) a token for the Direct Line
 * stand-in (stubs/com/melvero/mca/stubs/directline), when the API key (Authorization: Apikey <key>)
 * is the configuration's AURA API_KEY.
 */
package com.melvero.mca.stubs.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.melvero.mca.stubs.backend.Gvp.obj;

public final class AuraTokens {

    /** Seconds a token lives. */
    static final long LIFETIME = 3600;

    /** Token to the time it expires (seconds). */
    private static final Map<String, Long> tokens = new HashMap<>();

    private AuraTokens() {
    }

    static BackendServer.Reply token(BackendServer.Request r, Store store) {
        String key = store.config.getAsJsonObject("keyValues").getAsJsonObject("GLOBAL").getAsJsonObject("AURA").get("API_KEY").getAsString();
        if (key.isEmpty() || !("Apikey " + key).equals(r.headers.get("authorization"))) {
            return BackendServer.Reply.text(403, "text/plain", "API key not valid");
        }
        String auraId = r.headers.get("x-4p-channel-id");
        boolean known = false;
        for (Store.User u : store.users.values()) known |= ("AURA" + u.id).equals(auraId);
        if (!known) return BackendServer.Reply.text(400, "text/plain", "Unknown Aura id: " + auraId);
        String token = "aura-" + UUID.randomUUID();
        synchronized (tokens) {
            tokens.put(token, Store.now() + LIFETIME);
        }
        return BackendServer.Reply.json(obj("token", token, "expires_in", LIFETIME));
    }

    /** Whether the token was given here and has not expired. */
    public static boolean isValid(String token) {
        synchronized (tokens) {
            Long expires = tokens.get(token);
            return expires != null && expires > Store.now();
        }
    }
}
