package com.melvero.mca.gvpclient;

import android.util.Log;

/**
 * The GVP client's log, written to the Android log under the "GVP" tag with the caller's tag in
 * front of each message.
 */
public final class PdiLog {
    private static final String TAG = "GVP";
    private static boolean enabled = true;

    private PdiLog() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String message) {
        if (!enabled) return;
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void i(String tag, String message) {
        if (!enabled) return;
        Log.i(TAG, "[" + tag + "] " + message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, "[" + tag + "] " + message);
    }
}
