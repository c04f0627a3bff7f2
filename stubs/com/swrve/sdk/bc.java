/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated names the app calls. bc is
 * the SDK's entry point: a(app, key, config) creates the instance, d() returns it, a(name[, map])
 * queues an event, a(qty, id, price, currency) a purchase, a(attributes) a user update, a()
 * sends the queue, a(userId, listener) identifies the user. No Swrve server is reached: sending
 * the queue moves what was queued to the sent list, and identify answers with a local id.
 */
package com.swrve.sdk;

import android.app.Application;

import com.swrve.sdk.a.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class bc implements m {

    private static bc instance;

    private final String apiKey;
    private final a_2 config;
    private final List<String> queue = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    private String registrationId;
    private String userId;

    private bc(String apiKey, a_2 config) {
        this.apiKey = apiKey;
        this.config = config;
    }

    public static synchronized m a(Application application, String apiKey, a_2 config) {
        if (instance == null) {
            instance = new bc(apiKey, config);
        }
        return instance;
    }

    public static synchronized m d() {
        return instance;
    }

    public static void a(String name) {
        a(name, Collections.<String, String>emptyMap());
    }

    public static void a(String name, Map<String, String> payload) {
        queue("event " + name + " " + new HashMap<>(payload));
    }

    public static void a(int quantity, String productId, float price, String currency) {
        queue("purchase " + quantity + " x " + productId + " " + price + " " + currency);
    }

    public static void a(Map<String, String> attributes) {
        queue("user " + new HashMap<>(attributes));
    }

    public static synchronized void a() {
        if (instance != null) {
            instance.sent.addAll(instance.queue);
            instance.queue.clear();
        }
    }

    public static void a(String userId, ai listener) {
        bc swrve = instance;
        if (swrve == null) {
            listener.a(503, "Swrve is not created");
            return;
        }
        synchronized (bc.class) {
            swrve.userId = userId;
        }
        listener.a("new_external_id", Integer.toHexString(String.valueOf(userId).hashCode()));
    }

    private static synchronized void queue(String line) {
        if (instance != null) {
            instance.queue.add(line);
        }
    }

    @Override
    public synchronized void c(String registrationId) {
        this.registrationId = registrationId;
    }
}
