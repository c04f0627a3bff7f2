/*
 * Maps the server's Playback flag onto a Boolean that stays true when the field is absent.
 */
package com.melvero.mca.gvpclient.model

import com.google.api.client.util.Key

class Playback {

    /** Playback flag. True by default.  */
    @Key("Playback")
    var playback = true

    override fun toString(): String {
        return "Playback(playback=$playback)"
    }
}
