/*
 * Stand-in for the AppsFlyer SDK 4.8 (not served here), under the obfuscated names the app calls.
 * i is the SDK itself: a() the instance, a(id) the customer user id, a(key, app) init (h tells
 * it ran), f_3 the IMEI, a(app) starts tracking, c(context) the device's AppsFlyer id, made once
 * and kept in the app's preferences. Nothing is sent anywhere.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class i {

    private static final i instance = new i();

    public boolean h;
    public String f_3;
    public String customerUserId;
    public boolean tracking;

    private i() {
    }

    public static i a() {
        return instance;
    }

    public static void a(String customerUserId) {
        instance.customerUserId = customerUserId;
    }

    public void a(String devKey, Application application) {
        j.a().a("AppsFlyerKey", devKey);
        h = true;
    }

    public void a(Application application) {
        tracking = true;
    }

    public static synchronized String c(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }
}
