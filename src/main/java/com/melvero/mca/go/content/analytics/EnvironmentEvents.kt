/*
 * Builds one event that carries only user properties: instance id and country every time, plus
 * user id, subscriptions filter and a first-access flag of "false" when a user is present.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.analytics4.AnalyticsHelper

class EnvironmentEvents : ScreenAnalyticsProvider {
    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        val userProperties = event.userProperties

        val params = mutableMapOf(
                "entornoId" to (userProperties?.instanceId ?: ""),
                "paisId" to (userProperties?.country ?: "")
        )

        // With no user, the map keeps just the two base keys, and each is blank when
        // userProperties itself is null.
        if (userProperties?.user != null) {
            params["userId"] = AnalyticsHelper.getPreferenceValue()
            params["subscriptionsFilter"] = userProperties.user?.subscriptionsFilter ?: ""
            params["firstAccess"] = "false"
        }

        return listOf(
                AnalyticsEventData(
                        userProperties = params
                )
        )
    }

    override val eventBuilder: ScreenTracker = ScreenTracker()

}
