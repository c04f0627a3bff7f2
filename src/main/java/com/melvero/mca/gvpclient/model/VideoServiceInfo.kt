/*
 * Holds an optional blackout area, read from the BlackoutArea key through Google API client key
 * mapping.
 */
package com.melvero.mca.gvpclient.model

import com.google.api.client.util.Key

class VideoServiceInfo {
    @Key("BlackoutArea")
    var blackoutArea: Int? = null

    override fun toString(): String {
        return "VideoServiceInfo(blackoutArea=$blackoutArea)"
    }
}
