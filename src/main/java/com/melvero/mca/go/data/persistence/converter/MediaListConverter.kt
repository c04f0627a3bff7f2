/*
 * Stores a list of Media in a Room column as a Gson JSON array string. Reads give an empty list
 * instead of null when nothing is stored.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.gvpclient.model.Media

import kotlin.jvm.JvmStatic

object MediaListConverter {

    @JvmStatic
    @TypeConverter
    fun parseMedias(value: String?): List<Media> {
        return value?.let {
            // A stored "null" literal is read back as an empty list
            if(it == "null") {
                emptyList()
            } else {
                val listType = object : TypeToken<List<Media>>() {

                }.type

                Gson().fromJson(it, listType)
            }
        } ?: run {
            emptyList()
        }
    }

    @JvmStatic
    @TypeConverter
    fun formatMedias(medias: List<Media>?): String {
        // A null list is serialized as the text null, which parseMedias turns back into an empty
        // list.
        return Gson().toJson(medias)
    }
}
