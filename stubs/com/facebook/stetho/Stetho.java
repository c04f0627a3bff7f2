/*
 * Stand-in for Stetho (com.facebook.stetho, not served here), the debug bridge to Chrome's
 * developer tools. No tools attach here; initializing only notes that it was asked for.
 */
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private static boolean initialized;

    private Stetho() {
    }

    public static synchronized void initializeWithDefaults(Context context) {
        initialized = true;
    }
}
