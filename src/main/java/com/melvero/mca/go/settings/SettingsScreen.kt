/*
 * Enumerates the settings screens, from the main screen to single options such as pins, devices
 * and player quality.
 */
package com.melvero.mca.go.settings

/**
 * Represents the settings sections/screens.
 */
enum class SettingsScreen {
    MAIN, PARENTAL_CONTROL_AGE_RATING, PARENTAL_CONTROL_CHANGE_PARENTAL_PIN, CHANGE_PURCHASE_PIN, CHANGE_PASSWORD, MANAGE_DEVICES, INTERESTED_AREAS, CONFIGURE_AUDIO_AND_SUBTITLES, ABOUT,
    PLAYER_QUALITY
}
