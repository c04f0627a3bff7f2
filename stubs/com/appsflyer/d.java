/*
 * Stand-in for the AppsFlyer SDK 4.8 (not served here), under the obfuscated name the app calls:
 * its logger, e() for information and f() for errors, written to the Android log.
 */
package com.appsflyer;

import android.util.Log;

public final class d {

    private d() {
    }

    public static void e(String message) {
        Log.i("AppsFlyer", message);
    }

    public static void f(String message) {
        Log.e("AppsFlyer", message);
    }
}
