/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated name the app calls: the
 * listener of identify, told of success (status, Swrve user id) or of an error (code, message).
 */
package com.swrve.sdk;

public interface ai {
    void a(String status, String swrveId);

    void a(int responseCode, String errorMessage);
}
