package com.melvero.mca.gvpclient;

import android.util.Log;

/**
 * The GVP client's log, written to the Android log under the "GVP" tag with the caller's tag in
 * front of each message.
 */
public final class PdiLog {
    private static final String TAG = "GVP";

    private PdiLog() {
    }

    public static void d(String tag, String message) {
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, "[" + tag + "] " + message);
    }
}
