/*
 * Starts AppsFlyer tracking with the dev key from GvpConfigManager and the device IMEI. It then
 * stores the value from i.c(app) in appsFlyerUid and reports it as an APPSFLYER event through
 * AnalyticsTracker. initUser looks up the current user asynchronously and passes its id on through
 * setCustomerUser. initSdk needs Analytics.getContext() to return a context, and does nothing when
 * no dev key is configured.
 */
package com.melvero.mca.go.analytics2;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.ai;
import com.appsflyer.d;
import com.appsflyer.i;
import com.appsflyer.j;
import com.appsflyer.w$1;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.DeviceIds;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.WeakHashMap;

public class AppsFlyerTracker {

    /**
     * Null until initSdk reaches its end; each such run overwrites it.
     */
    public static String appsFlyerUid;
    private static final String TAG = "b";

    public static void initUser() {
        Analytics.getUserManager().getUser(new UserCallback() {
            // A failed user lookup is dropped silently, so no user id is passed on.
            @Override
            public void onGetUserFailure(GvpException error) {
            }

            @Override
            public void onGetUserSuccess(User user) {
                setCustomerUser(user);
            }
        });
    }

    public static void setCustomerUser(User user) {
        i.a();
        // The id is passed as text via String.valueOf; a null user throws NullPointerException
        // here, after i.a() has already run.
        i.a(String.valueOf(user.id));
    }

    public static void initSdk() {
        String appsFlyerDevKey = GvpConfigManager.INSTANCE.getAppsFlyerDevKey();
        // Only null stops here; an empty key goes on to the steps below.
        if (appsFlyerDevKey == null) {
            return;
        }
        Application app = (Application) Analytics.getContext().getApplicationContext();
        i.a().a(appsFlyerDevKey, app);
        // Allows you to set the device IMEI.
        i sdk = i.a();
        String imei = DeviceIds.getImei();
        ai.a().a("setImeiData", imei);
        sdk.f_3 = imei;
        // Start SDK
        i trackingSdk = i.a();
        // When the flag h is false, only an error is logged; the id lookup and the event at the
        // end still run.
        if (!trackingSdk.h) {
            d.f("ERROR: AppsFlyer SDK is not initialized! The API call 'startTracking(Application)' must be called after the 'init(String, AppsFlyerConversionListener)' API method, which should be called on the Application's onCreate.");
        } else {
            ai.a().a("startTracking", new String[]{null});
            d.e(String.format("Starting AppsFlyer Tracking: (v%s.%s)", "4.8.15", "395"));
            d.e("Build Number: 395");
            j.a().b(app.getApplicationContext());
            if (!TextUtils.isEmpty(null)) {
                j.a().a("AppsFlyerKey", null);
                w$1.a(null);
                trackingSdk.a(app);
            } else if (TextUtils.isEmpty(j.a().a("AppsFlyerKey"))) {
                d.f("ERROR: AppsFlyer SDK is not initialized! You must provide AppsFlyer Dev-Key either in the 'init' API method (should be called on Application's onCreate),or in the startTracking API method (should be called on Activity's onCreate).");
            } else {
                trackingSdk.a(app);
            }
        }

        // The event carries the single entry APPS_FLYER_ID, holding the same value kept in
        // appsFlyerUid.
        WeakHashMap<String, Object> appsFlyerMap = new WeakHashMap<String, Object>();
        i.a();
        appsFlyerUid = i.c(app);
        appsFlyerMap.put("APPS_FLYER_ID", appsFlyerUid);
        AnalyticsTracker.trackEvent(app, PlayerEventType.APPSFLYER, appsFlyerMap);
    }
}
