/*
 * Logs events to Firebase Analytics, fetching the instance on each call. One method logs a
 * caller-built bundle under any event name. The other logs the registration event with its status
 * set to init.
 */
package com.melvero.mca.go.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Helper class to encapsulate workflow and event sending from analytics system
 */
object AnalyticsHelper : KoinComponent {

    // Tag
    private val TAG = javaClass.simpleName

    // Events
    private var registrationEvent = "registration"
	var notifReceivedEvent = "notifReceived"

    // Keys
    private var statusKey = "status"
	var userIdKey = "userId"
	var deviceIdKey = "deviceId"
	var notificationIdKey = "notificationId"

    fun sendEvent(event: String, bundle: Bundle) {
        // FirebaseAnalytics.getInstance needs a Context, so get() resolves one from Koin; Koin
        // must be started before either method runs.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(get())
        firebaseAnalytics.logEvent(event,bundle)
    }

    fun sendRegistrationStatus() {
        val bundle = Bundle()
        // Each call builds a fresh bundle, so the status is always init.
        bundle.putString(statusKey, "init")
        val firebaseAnalytics = FirebaseAnalytics.getInstance(get())
        firebaseAnalytics.logEvent(registrationEvent, bundle)
    }



}
