/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated name the app calls: the SDK
 * settings, a(stack) the data centre, a(notifications) the push settings, a() (the app calls it
 * before those) marks them as the app's own.
 */
package com.swrve.sdk.a;

import com.swrve.sdk.ap;

public final class a_2 {

    public c_2 stack = c_2.US;
    public ap notificationConfig;
    public boolean configured;

    public void a(c_2 stack) {
        this.stack = stack;
    }

    public void a() {
        configured = true;
    }

    public void a(ap notificationConfig) {
        this.notificationConfig = notificationConfig;
    }
}
