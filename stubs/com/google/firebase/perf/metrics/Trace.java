/*
 * Stand-in for a Firebase Performance trace (com.google.firebase:firebase-perf, not served here):
 * a named stopwatch with string attributes.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMs = -1;
    private long durationMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMs >= 0 && durationMs < 0) {
            durationMs = SystemClock.elapsedRealtime() - startMs;
        }
    }

    /**
     * Any key and value are kept, unlike Firebase, which caps a trace at five custom attributes.
     */
    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public String toString() {
        return "Trace(" + name + ", " + durationMs + " ms)";
    }
}
