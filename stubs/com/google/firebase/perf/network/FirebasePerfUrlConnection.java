/*
 * Stand-in for Firebase Performance's URLConnection wrapper (com.google.firebase:firebase-perf,
 * not served here): connections are used as they are, without measuring them.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }

    /** The body of the URL as a stream, which is what the app reads images from. */
    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
}
