/*
 * Requests a Firebase instance-id token through the app named "CustomApp" from
 * FirebaseAppInitializer, using the default FirebaseInstanceId when that app is null. Nothing is
 * requested when no sender id is configured. The token arrives asynchronously in onTokenReceived,
 * which passes it to the object from SwrveChannel.getSwrve when one exists. When the current
 * session's access token is unexpired and GCM is enabled in preferences, the token is also stored
 * on the session and authenticate is called.
 */
package com.melvero.mca.go.notifications.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.analytics5.SwrveChannel;
import com.melvero.mca.go.notifications.FirebaseAppInitializer;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.swrve.sdk.m;

public class FirebaseTokenRegistrar {

	private static final String TAG = "a";

	public static void registerFirebaseToken() {
		String gcmSenderId = GvpConfigManager.INSTANCE.getGcmSenderId();

		if (gcmSenderId == null)
			return;//Disable notification if senderId not provided

		Context context = Analytics.getContext();
		String name = "CustomApp";
		String logMessage = "[FirebaseWrappergetFirebaseInstanceId] name:" + name;
		FirebaseApp app = FirebaseAppInitializer.getOrCreateApp(context, name);

		FirebaseInstanceId firebaseInstanceId;
		if (app != null) {
			logMessage = "[FirebaseWrappergetFirebaseInstanceId] name:" + name + " --> getInstance";
			firebaseInstanceId = FirebaseInstanceId.getInstance(app);
		} else {
			// Reached when FirebaseAppInitializer returns null, for example when the named app
			// could neither be found nor created.
			firebaseInstanceId = FirebaseInstanceId.getInstance();
		}

		// The listeners run later, when the Task completes: success goes to onTokenReceived, and
		// failure and completion have their own handlers.
		firebaseInstanceId.
				getInstanceId().
				addOnSuccessListener(result -> onTokenReceived(context, result)).
				addOnFailureListener(FirebaseTokenRegistrar::onTokenError).
				addOnCompleteListener(FirebaseTokenRegistrar::onTaskComplete);
	}

	private static void onTokenReceived(Context context, InstanceIdResult result) {
		String token = result.getToken();
		String logMessage = " [getFirebaseInstanceId.onSuccess] token:" + token;

		// SWRVE
		SwrveChannel swrve = SwrveChannel.INSTANCE;
		logMessage = "[setRegistrationId] " + token;
		m swrveSDK = SwrveChannel.getSwrve();
		// getSwrve may return null, and the token is passed on only when an instance exists.
		if (swrveSDK != null) {
			swrveSDK.c(token);
		}

		// Send the token to the active session
		GvpSession session = GVPClient.getSession();
		// With GCM disabled in preferences or an expired access token, the token reaches only the
		// object above and never the session.
		if (session != null && !session.accessToken.isExpired() && AppPreferences.isGcmEnabled(context)) {

			GvpSession currentSession = GVPClient.getSession();
			if (currentSession != null && !currentSession.accessToken.isExpired()) {
				// The session is updated and re-authenticated only for a non-null token.
				if (token != null) {
					currentSession.notificationToken = token;
					currentSession.authenticate(null);
				}
			}
		}
	}

	private static void onTokenError(Exception error) {
		String logMessage = " [getFirebaseInstanceId.onSuccess] exception:" + error.getMessage();
	}

	private static void onTaskComplete(Task<InstanceIdResult> task) {
		String logMessage = " [getFirebaseInstanceId.onComplete] " + task.isComplete();
	}
}
