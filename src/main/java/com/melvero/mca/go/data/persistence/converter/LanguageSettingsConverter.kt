/*
 * Stores a DrmDownloader VideoTrack in a Room column as a Gson JSON string and parses it back with
 * a TypeToken.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.go.data.download.DrmDownloader

import java.lang.reflect.Type

import kotlin.jvm.JvmStatic

object LanguageSettingsConverter {

    @JvmStatic
    @TypeConverter
    fun parseLanguageSettings(value: String?): DrmDownloader.Track.VideoTrack? {
        // A null column gives null without calling Gson. The text null, which
        // formatLanguageSettings writes for a null track, parses to null as well.
        return value?.let {
            val listType: Type? =
                object : TypeToken<DrmDownloader.Track.VideoTrack?>() {}.type
            Gson().fromJson(it, listType)
        }
    }

    @JvmStatic
    @TypeConverter
    fun formatLanguageSettings(language: DrmDownloader.Track.VideoTrack?): String {
        return Gson().toJson(language)
    }

}
