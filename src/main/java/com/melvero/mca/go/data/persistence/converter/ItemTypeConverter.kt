/*
 * Stores ItemType in an Int column for Room through fromInt and value(). A null type is written as
 * NONE's value.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.melvero.mca.gvpclient.model.type.ItemType

import kotlin.jvm.JvmStatic

object ItemTypeConverter {

    @JvmStatic
    @TypeConverter
    fun toItemType(value: Int): ItemType = ItemType.fromInt(value)

    @JvmStatic
    @TypeConverter
    fun toItemTypeValue(type: ItemType?) = (type ?: ItemType.NONE).value()
}
