/*
 * Stores CommercializationType in an Int column for Room, reading it back through fromInt and
 * writing each type's value().
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.melvero.mca.gvpclient.model.type.CommercializationType

import kotlin.jvm.JvmStatic

object CommercializationTypeConverter {

    @JvmStatic
    @TypeConverter
    fun toCommercializationType(value: Int): CommercializationType = CommercializationType.fromInt(value)

    /**
     * A null type is written as UNKNOWN's value instead of a null column.
     */
    @JvmStatic
    @TypeConverter
    fun toCommercializationTypeValue(type: CommercializationType?) =
        type?.value() ?: CommercializationType.UNKNOWN.value()

}
