/*
 * Stand-in for the AppsFlyer SDK 4.8 (not served here), under the obfuscated name the app calls:
 * a(key) takes a dev key given when tracking starts, and stores it as the SDK's key.
 */
package com.appsflyer;

public final class w$1 {

    private w$1() {
    }

    public static void a(String devKey) {
        j.a().a("AppsFlyerKey", devKey);
    }
}
