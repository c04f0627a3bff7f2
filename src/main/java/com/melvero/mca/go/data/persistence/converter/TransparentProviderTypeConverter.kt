/*
 * Stores TransparentProviderType in an Int column for Room, reading through fromInt and writing
 * each type's value().
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.melvero.mca.gvpclient.model.type.TransparentProviderType

import kotlin.jvm.JvmStatic

object TransparentProviderTypeConverter {

    @JvmStatic
    @TypeConverter
    fun toTransparentProviderType(value: Int): TransparentProviderType = TransparentProviderType.fromInt(value)

    /**
     * A null type is written as UNKNOWN's value, so the column never holds null.
     */
    @JvmStatic
    @TypeConverter
    fun toTransparentProviderTypeValue(type: TransparentProviderType?) = type?.value() ?: TransparentProviderType.UNKNOWN.value()
}
