/*
 * Gson-serialized holder that maps keys to values under the JSON field data.
 */
package com.melvero.mca.go.player.tvsession

import com.google.gson.annotations.SerializedName

data class TvSessionData(
    @SerializedName("data")
    var data: HashMap<String, Any> = HashMap()
)
