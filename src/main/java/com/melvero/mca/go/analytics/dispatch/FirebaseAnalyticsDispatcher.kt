/*
 * Sends parsed analytics events to Firebase Analytics. The overridden dispatch logs and then runs
 * the interface's default, which calls getEvents and then sendEvent for each event. getEvents
 * parses the global event with the injected universal parser, adds the AppsFlyer dev key and id to
 * every event's params, and passes the list through truncateItems. sendEvent applies each event's
 * screen, user id and user properties, then hands a named event and its params, converted to a
 * bundle, to AnalyticsHelper.sendEvent.
 */
package com.melvero.mca.go.analytics.dispatch

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvero.mca.go.analytics.AnalyticsHelper
import com.melvero.mca.go.analytics2.AppsFlyerTracker
import com.melvero.mca.go.content.analytics.AnalyticsEventData
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics.parser.AnalyticsParser
import com.melvero.mca.go.analytics4.AnalyticsHelper.truncateItems
import com.melvero.mca.go.common.config.AppConfiguration
import com.melvero.mca.go.di2.CoreModule
import com.melvero.mca.gvpclient.helpers.logging.getLogger
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.i
import com.melvero.mca.go.utils.ValueUtils.toBundle
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class FirebaseAnalyticsDispatcher :
    AnalyticsDispatcher,
    Logger2 by getLogger(),
    KoinComponent {

    companion object {
        private val tag = FirebaseAnalyticsDispatcher::class.java.simpleName
    }

    override val universalParser: AnalyticsParser by inject(CoreModule.getUniversalParserQualifier())

    override fun dispatch(globalEvent: GlobalEvent) {
        i(tag) { "[dispatch] [${globalEvent.eventType}]" }
        super.dispatch(globalEvent)
    }

    override fun sendEvent(event: AnalyticsEventData) {
        i(tag) { "[sendEvent] ${event.eventName}" }

        val activity = event.activity
        val screenName = event.screenName
        // The screen is set only when an activity and a non-empty screen name are both present; if
        // either is missing, this step is skipped.
        if (activity != null && !screenName.isNullOrEmpty()) {
            i(tag) { "[sendEvent.setScreen] activity: ${event.activity} screenName: ${event.screenName}" }
            i(tag) { "[setScreen] name:$screenName" }
            FirebaseAnalytics.getInstance(AnalyticsHelper.get<Context>())
                .setCurrentScreen(activity, screenName, null)
        }

        val userId = event.userId
        if (userId != null) {
            i(tag) { "[sendEvent.setUserId] id:${userId}" }
            FirebaseAnalytics.getInstance(get<Context>()).setUserId(userId)
        }

        // Properties whose value prints as an empty string are dropped; the rest are sent as their
        // toString text, so a value of 3 is sent as "3".
        event.userProperties
            ?.filterValues { it.toString().isNotEmpty() }
            ?.forEach { (key, value) ->
                i(tag) { "[sendEvent.setUserProperty] key:${key} value:${value}" }
                FirebaseAnalytics.getInstance(get<Context>()).setUserProperty(key, value.toString())
            }

        val eventName = event.eventName
        // A null or empty name skips only this send; the screen, user id and properties above have
        // already been applied.
        if (eventName != null && eventName.isNotEmpty()) {
            i(tag) { "[sendEvent] event:${event}" }
            AnalyticsHelper.sendEvent(
                eventName,
                event.params.toBundle()
            )
        }
    }

    override fun getEvents(globalEvent: GlobalEvent): List<AnalyticsEventData> {

        val events = super.getEvents(globalEvent)

        // The configuration is looked up through Koin on every call. A missing dev key or
        // AppsFlyer id becomes an empty string, so both keys are added to every event.
        val config: AppConfiguration = get()
        // Attached to the params of every event
        val info = mapOf(
            "dev_key" to (config.getAppsFlyerDevKey() ?: ""),
            "af_id" to (AppsFlyerTracker.appsFlyerUid ?: "")
        )

        val newEvents = events
            .map { event ->
                val params = event.params
                    ?.toMutableMap() ?: mutableMapOf()
                // putAll overwrites any dev_key or af_id the parser already set; an event with
                // null params ends up with a map holding only these two entries.
                params.putAll(info)
                event.copy(params = params)
            }

        // Truncation runs after the extra params have been added.
        return newEvents.truncateItems()
    }
}
