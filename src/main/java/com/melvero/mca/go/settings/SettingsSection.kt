/*
 * Sealed set of settings section kinds: toggle, list and pin sections, each a singleton object.
 */
package com.melvero.mca.go.settings

sealed class SettingsSection {
    object ToggleSection : SettingsSection()
    object ListSection : SettingsSection()
    object PinSection : SettingsSection()
}
