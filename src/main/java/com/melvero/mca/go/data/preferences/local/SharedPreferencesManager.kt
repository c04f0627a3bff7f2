/*
 * Reads and writes the playback preferences in one private SharedPreferences file. Each call
 * fetches the file from the Context, so the object keeps no state of its own.
 */
package com.melvero.mca.go.data.preferences.local

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's playback choices kept on the device: audio and subtitle languages (ISO 639-2 codes,
 * "" for the default track) and whether the next episode plays by itself.
 */
object SharedPreferencesManager {
    private const val FILE = "user_preferences"
    private const val KEY_AUDIO_LANGUAGE = "audio_language"
    private const val KEY_SUBTITLE_LANGUAGE = "subtitle_language"
    private const val KEY_AUTOPLAY = "binge_watching_autoplay"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun getAudioLanguage(context: Context): String? = prefs(context).getString(KEY_AUDIO_LANGUAGE, "")

    @JvmStatic
    fun setAudioLanguage(context: Context, code: String?) =
        prefs(context).edit().putString(KEY_AUDIO_LANGUAGE, code).apply()

    @JvmStatic
    fun getSubtitleLanguage(context: Context): String? = prefs(context).getString(KEY_SUBTITLE_LANGUAGE, "")

    @JvmStatic
    fun setSubtitleLanguage(context: Context, code: String?) =
        prefs(context).edit().putString(KEY_SUBTITLE_LANGUAGE, code).apply()

    @JvmStatic
    fun isBingeWatchingAutoPlay(context: Context): Boolean = prefs(context).getBoolean(KEY_AUTOPLAY, true)

    @JvmStatic
    fun setAutoPlay(context: Context, autoPlay: Boolean) =
        prefs(context).edit().putBoolean(KEY_AUTOPLAY, autoPlay).apply()
}
