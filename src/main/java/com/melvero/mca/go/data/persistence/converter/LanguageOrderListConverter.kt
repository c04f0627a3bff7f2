/*
 * Stores a list of LanguageOrder in a Room column as a Gson JSON array string. Reads give a list
 * rather than null, and it is empty for a null column or the stored text null.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.gvpclient.model.config.LanguageOrder

import java.lang.reflect.Type

import kotlin.jvm.JvmStatic

object LanguageOrderListConverter {

    @JvmStatic
    @TypeConverter
    fun parseLanguageOrders(value: String?): List<LanguageOrder> {
        return value?.let {
            // A stored "null" literal is read back as an empty list
            if(it == "null") {
                emptyList()
            } else {
                val listType: Type =
                    object : TypeToken<List<LanguageOrder?>?>() {}.type
                Gson().fromJson(it, listType)
            }
        } ?: run {
            emptyList()
        }
    }

    @JvmStatic
    @TypeConverter
    fun formatLanguageOrders(languageOrders: List<LanguageOrder>?): String {
        // A null list is written as the text null, which parseLanguageOrders maps back to an empty
        // list.
        return Gson().toJson(languageOrders)
    }
}
