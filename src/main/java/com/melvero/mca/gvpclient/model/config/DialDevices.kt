/*
 * Holds DIAL device configuration read through @Key: a graphene toggle, lists of unsupported
 * manufacturers and model names, and a polling interval.
 */
package com.melvero.mca.gvpclient.model.config

import com.google.api.client.util.Key

class DialDevices {

    @Key("ENABLE_GRAPHENE")
    var grapheneEnabled = false

    /**
     * Starts empty rather than null, so an absent key still leaves a usable array.
     */
    @Key("UNSUPPORTED_MANUFACTURER")
    var unsupportedManufacturers = emptyArray<String>()

    @Key("UNSUPPORTED_MODEL_NAME")
    var unsupportedModelNames = emptyArray<String>()

    @Key("DIAL_POLLING_TIME")
    var dialPollingTime: Long = 1000

    /**
     * contentToString prints the array elements, where plain interpolation would print only array
     * references.
     */
    override fun toString(): String {
        return "Dial(unsupportedManufacturers=${unsupportedManufacturers.contentToString()}, unsupportedModelNames=${unsupportedModelNames.contentToString()}, grapheneEnabled=$grapheneEnabled, dialPollingTime=$dialPollingTime )"
    }
}
