/*
 * Holds one configuration flag, read from the "BFF_ENABLED" key and off by default.
 */
package com.melvero.mca.gvpclient.model.config

import com.google.api.client.util.Key

class BFF {
    @Key("BFF_ENABLED")
    var bffEnabled: Boolean = false

    override fun toString(): String {
        return "BFF( bffEnabled=" + bffEnabled + " )"
    }
}
