package com.melvero.mca.go.send2tv.view.pairer

import com.melvero.mca.go.send2tv.api.discover.RemoteType

/**
 * A TV as the send-to-TV views list it.
 */
data class Send2TVDisplayDevice(val id: String, val name: String, val type: RemoteType)
