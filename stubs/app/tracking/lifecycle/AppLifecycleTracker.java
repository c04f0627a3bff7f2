/*
 * Stand-in for app.tracking.lifecycle.AppLifecycleTracker, a tracking library that is not served:
 * one tracker per process, which start() marks as running (a second start changes nothing).
 */
package app.tracking.lifecycle;

public final class AppLifecycleTracker {

    private static final AppLifecycleTracker instance = new AppLifecycleTracker();

    private boolean started;
    private long startedAtMs;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            startedAtMs = System.currentTimeMillis();
        }
    }
}
