/*
 * Stores a DrmDownloader LanguageTrack in a Room column as a Gson JSON string and parses it back
 * with a TypeToken.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.go.data.download.DrmDownloader

import java.lang.reflect.Type

import kotlin.jvm.JvmStatic

object LanguageConverter {

    @JvmStatic
    @TypeConverter
    fun parseLanguageEntry(value: String?): DrmDownloader.Track.LanguageTrack? {
        // A null column gives null without calling Gson. The text null, which formatLanguageEntry
        // writes for a null track, also parses to null.
        return value?.let {
            val listType: Type =
                object : TypeToken<DrmDownloader.Track.LanguageTrack?>() {}.type
            Gson().fromJson(it, listType)
        }

    }

    @JvmStatic
    @TypeConverter
    fun formatLanguageEntry(language: DrmDownloader.Track.LanguageTrack?): String {
        return Gson().toJson(language)
    }

}
