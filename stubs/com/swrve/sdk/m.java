/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated name the app calls: the
 * Swrve instance, which takes the push registration token (c).
 */
package com.swrve.sdk;

public interface m {
    void c(String registrationId);
}
