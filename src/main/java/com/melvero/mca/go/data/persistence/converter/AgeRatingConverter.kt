package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.gvpclient.model.AgeRating

import kotlin.jvm.JvmStatic

/**
 * Stores AgeRating as Gson JSON text in a single column.
 */
object AgeRatingConverter {

    @JvmStatic
    @TypeConverter
    fun parseAgeRating(value: String?): AgeRating {
        // A null column, or a null stored as the text null, reads back as a default AgeRating.
        if (value != null && value != "null") {
            val ageRatingType = object : TypeToken<AgeRating>() {

            }.type

            return Gson().fromJson<AgeRating>(value, ageRatingType)

        } else {
            return AgeRating()
        }
    }

    @JvmStatic
    @TypeConverter
    fun formatAgeRating(ageRating: AgeRating?): String {
        return Gson().toJson(ageRating)
    }
}
