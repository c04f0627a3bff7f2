package com.melvero.mca.go.preferences.alerts

import android.content.Context
import android.preference.PreferenceManager

/**
 * The alert switches of the settings screen, kept in the app's default preferences.
 */
object AlertPreferences {

    @JvmStatic
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()
    }
}
