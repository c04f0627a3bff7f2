/*
 * Mutable JsonContent pairing a type string with a list of Data, which can only be constructed
 * inside this module.
 */
package com.melvero.mca.aura.model

data class AuraCustomData internal constructor(

    var type: String?,

    var data: List<Data>?

) : JsonContent() {

    companion object {
        internal const val AURA_CUSTOM_DATA_NAME = "AuraCustomData"
    }
}
