/*
 * Stand-in for the AppsFlyer SDK 4.8 (not served here), under the obfuscated name the app calls:
 * the SDK's properties, a() the instance, b(context) loads them, a(key, value) sets one, a(key)
 * reads one.
 */
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class j {

    private static final j instance = new j();

    private final Map<String, String> properties = new HashMap<>();

    private j() {
    }

    public static j a() {
        return instance;
    }

    public void b(Context context) {
    }

    public synchronized void a(String key, String value) {
        properties.put(key, value);
    }

    public synchronized String a(String key) {
        return properties.get(key);
    }
}
