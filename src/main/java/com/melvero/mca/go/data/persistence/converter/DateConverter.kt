/*
 * Lets Room store a Date as epoch milliseconds in a Long column, with null passing through
 * unchanged both ways.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import java.util.Date

import kotlin.jvm.JvmStatic

object DateConverter {


    @JvmStatic
    @TypeConverter
    fun toDate(value: Long?): Date? {
        return value?.let { java.util.Date(it) }
    }

    @JvmStatic
    @TypeConverter
    fun toTimestamp(date: Date?): Long? {
        return date?.time
    }

}
