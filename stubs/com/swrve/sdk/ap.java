/*
 * Stand-in for the Swrve SDK (not served here), under the obfuscated names the app calls: the
 * push notification settings (ap) and their builder (ap.a_2: the channel, a() to go on, a(class)
 * the activity a tap opens, b() builds).
 */
package com.swrve.sdk;

import android.app.NotificationChannel;

public final class ap {

    public final NotificationChannel channel;
    public final Class<?> activityClass;

    private ap(NotificationChannel channel, Class<?> activityClass) {
        this.channel = channel;
        this.activityClass = activityClass;
    }

    public static final class a_2 {
        private final NotificationChannel channel;
        private Class<?> activityClass;

        public a_2(NotificationChannel channel) {
            this.channel = channel;
        }

        public a_2 a() {
            return this;
        }

        public a_2 a(Class<?> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public ap b() {
            return new ap(channel, activityClass);
        }
    }
}
