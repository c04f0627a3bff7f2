/*
 * Maps the server's IsProtected flag; it stays false when the field is absent.
 */
package com.melvero.mca.gvpclient.model

import com.google.api.client.util.Key

class ProtectRecording {
    @Key("IsProtected")
    var isProtected = false

    override fun toString(): String {
        return "ProtectRecording(isProtected=$isProtected)"
    }
}
