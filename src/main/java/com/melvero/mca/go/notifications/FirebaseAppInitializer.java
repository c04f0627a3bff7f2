/*
 * Returns the FirebaseApp registered under a given name, creating it on first use. findApp matches
 * names case-insensitively over FirebaseApp.getApps. A new app copies the application id from the
 * default app and takes its sender id from getGCMSenderId. If creation throws
 * IllegalStateException, the list is searched again, and the result may be null.
 */
package com.melvero.mca.go.notifications;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.melvero.mca.go.common.config.Config;
import com.melvero.mca.go.common.config.GvpConfigManager;

import java.util.List;

final public class FirebaseAppInitializer {
	public static FirebaseApp getOrCreateApp(Context context, String name) {
		List<FirebaseApp> activeFirebaseApps = FirebaseApp.getApps(context);
		FirebaseApp firebaseApp = findApp(activeFirebaseApps, name);
		if (firebaseApp != null) {
			return firebaseApp;
		}

		try {
			// FirebaseApp.getInstance throws IllegalStateException when the default app is not
			// initialized. The catch below then finds nothing new and the method returns null.
			String packageName = FirebaseApp.getInstance().getOptions().getApplicationId();

			FirebaseOptions.Builder builder = new FirebaseOptions.Builder().setApplicationId(packageName);

			String gcmSenderId = getGCMSenderId();
			builder = builder.setGcmSenderId(gcmSenderId);

			FirebaseOptions firebaseOptions = builder.build();

			// initializeApp throws IllegalStateException if an app with this name already exists,
			// which leads to the re-lookup in the catch.
			firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, name);

			return firebaseApp;
		} catch (IllegalStateException ex) {
			// Another thread may have created the app meanwhile: look it up again
			activeFirebaseApps = FirebaseApp.getApps(context);
			firebaseApp = findApp(activeFirebaseApps, name);
		}
		return firebaseApp;
	}

	private static FirebaseApp findApp(List<FirebaseApp> activeFB, String name) {
		String logMessage = "[lookForFirebaseApp] name:" + name;
		FirebaseApp firebaseApp =  null;
		for (FirebaseApp myfb : activeFB) {
			// Case-insensitive, so asking for "customapp" returns an app registered as
			// "CustomApp".
			if (myfb.getName().equalsIgnoreCase(name)) {
				firebaseApp = myfb;
				logMessage =  "[lookForFirebaseApp] name:" + name + " FOUND!";

				break;
			}
		}

		if (firebaseApp == null) {
			logMessage =  "[lookForFirebaseApp] name:" + name + " not found";
		}
		return firebaseApp;
	}

	private static String getGCMSenderId() {
		String gcmSenderId = GvpConfigManager.INSTANCE.getGcmSenderId();
		// A non-empty Config.userToken overrides the configured sender id. A null or empty one
		// keeps the configured value, which may itself be null.
		if (Config.userToken != null && !Config.userToken.equals(""))
			gcmSenderId = Config.userToken;

		return gcmSenderId;
	}
}
