/*
 * Stand-in for the AppsFlyer SDK 4.8 (not served here), under the obfuscated name the app calls:
 * the record of public API calls, a() the instance, a(api, args) records one call.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ai {

    private static final ai instance = new ai();

    public final List<String> calls = new ArrayList<>();

    private ai() {
    }

    public static ai a() {
        return instance;
    }

    public synchronized void a(String api, String... args) {
        calls.add(api + " " + Arrays.toString(args));
    }
}
