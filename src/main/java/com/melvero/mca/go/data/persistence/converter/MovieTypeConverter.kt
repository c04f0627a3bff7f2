/*
 * Stores MovieType in an Int column for Room through fromInt and value(). A null type is written
 * as UNKNOWN's value.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.melvero.mca.gvpclient.model.type.MovieType

import kotlin.jvm.JvmStatic

object MovieTypeConverter {
    @JvmStatic
    @TypeConverter
    fun toMovieType(value: Int): MovieType = MovieType.fromInt(value)

    @JvmStatic
    @TypeConverter
    fun toMovieTypeValue(type: MovieType?) = (type ?: MovieType.UNKNOWN).value()
}
