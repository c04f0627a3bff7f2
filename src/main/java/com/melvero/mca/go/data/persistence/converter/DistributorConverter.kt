/*
 * Stores a Distributor in a Room column as a Gson JSON string and parses it back with a TypeToken.
 */
package com.melvero.mca.go.data.persistence.converter

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvero.mca.gvpclient.model.Distributor

import kotlin.jvm.JvmStatic

object DistributorConverter {

    @JvmStatic
    @TypeConverter
    fun parseDistributor(value: String?): Distributor? {
        val distributorType = object : TypeToken<Distributor>() {

        }.type

        // Gson returns null both for a null column and for the text null, which formatDistributor
        // writes for a null Distributor.
        return Gson().fromJson<Distributor?>(value, distributorType)
    }

    @JvmStatic
    @TypeConverter
    fun formatDistributor(distributor: Distributor?): String {
        return Gson().toJson(distributor)
    }
}
