/*
 * Turns a settings-screen event into two events: the SettingsScreen is mapped to a short key and
 * built into a screen name, then reported as a plain screen view carrying the activity and through
 * ScreenTracker.openScreen under section "configuracion", in that order.
 */
package com.melvero.mca.go.content.analytics

import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.settings.SettingsScreen

internal
class ConfigurationScreenEventProvider : ScreenAnalyticsProvider {
    private val helper = ScreenTracker()

    override fun buildEvents(event: GlobalEvent): List<AnalyticsEventData> {
        // As an expression, this when must cover every SettingsScreen value and null, so a new
        // entry needs its own key here.
        val screenConfContent = when (event.configurationOptionType) {
            SettingsScreen.MAIN -> "main"
            SettingsScreen.PARENTAL_CONTROL_AGE_RATING -> "parentalControlAgeRating"
            SettingsScreen.PARENTAL_CONTROL_CHANGE_PARENTAL_PIN -> "parentalControlChangePin"
            SettingsScreen.CHANGE_PURCHASE_PIN -> "purchasePin"
            SettingsScreen.CHANGE_PASSWORD -> "changePassword"
            SettingsScreen.MANAGE_DEVICES -> "manageDevices"
            SettingsScreen.INTERESTED_AREAS -> "notifications"
            SettingsScreen.CONFIGURE_AUDIO_AND_SUBTITLES -> "playback"
            SettingsScreen.ABOUT -> "about"
            SettingsScreen.PLAYER_QUALITY -> "playerQuality"
            null -> null
        }
        // For example, ABOUT gives "configuracion_about".
        val screenName =
                String.format("configuracion_%s", screenConfContent)
        val googleAnalytics3Event = AnalyticsEventData(screenName = screenName, activity = event.activity)

        val googleAnalytics4Event = ScreenTracker.openScreen(screenName, "configuracion")

        return listOf(googleAnalytics3Event, googleAnalytics4Event)
    }
}
