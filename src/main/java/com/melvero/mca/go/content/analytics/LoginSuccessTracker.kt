/*
 * Emits four events after a successful login, in order: one setting the user ID, one setting user
 * properties, a login event naming the auth method, and the legacy login_ok interaction event. The
 * user ID comes from AnalyticsHelper.getPreferenceValue both times it is used.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.preferences.AppPreferences

class LoginSuccessTracker : ScreenAnalyticsProvider {

    private val screenTracker: ScreenTracker = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val events = mutableListOf<AnalyticsEventData>()

        // Set user ID
        events.add(
            AnalyticsEventData(
                userId = AnalyticsHelper.getPreferenceValue()
            )
        )

        // Set user properties
        val userProperties = event.userProperties?.let { props ->
            props.user?.let {
                // Properties exist only when the event has userProperties with a user; otherwise
                // the properties event is still sent with null. A null subscriptionsFilter becomes
                // an empty string, and firstAccess is the flag as text, such as true.
                mutableMapOf(
                    "userId" to AnalyticsHelper.getPreferenceValue(),
                    "subscriptionsFilter" to (it.subscriptionsFilter ?: ""),
                    "firstAccess" to AppPreferences.getExternalUserFlag().toString()
                )
            }
        }

        events.add(AnalyticsEventData(userProperties = userProperties))

        // Login event
        events.add(
            AnalyticsEventData(
                eventName = "login",
                params = mutableMapOf(
                    "method" to if (GvpConfigManager.isOidcAuth) "loginOidc" else "loginUserPassword"
                )
            )
        )

        val deprecated = mutableMapOf<String, Any?>(
            "eventName" to "login_ok",
            "eventCategory" to "interaccion",
            "eventAction" to "login",
            "eventLabel" to "ok"
        )

        events.add(AnalyticsEventData(eventName = "interaccion", params = deprecated))

        return events
    }
}
