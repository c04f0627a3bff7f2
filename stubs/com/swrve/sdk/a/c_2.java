/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated name the app calls: the
 * data centre a Swrve account lives in.
 */
package com.swrve.sdk.a;

public enum c_2 {
    US,
    EU
}
