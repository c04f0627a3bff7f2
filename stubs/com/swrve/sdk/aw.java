/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated name the app calls: the
 * push handler, which answers whether Swrve took the push itself. Swrve shows no pushes here, so
 * it takes none and the app shows every message.
 */
package com.swrve.sdk;

import android.content.Context;

import java.util.Map;

public final class aw {

    private aw() {
    }

    public static boolean a(Context context, Map<String, String> data) {
        return false;
    }
}
