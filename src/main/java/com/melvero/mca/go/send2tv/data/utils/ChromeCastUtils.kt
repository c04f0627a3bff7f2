/*
 * Turns a Cast device, or a media route carrying one, into the library's Send2TVDevice; a route
 * whose extras hold no Cast device gives an empty Option.
 */
package com.melvero.mca.go.send2tv.data.utils

import androidx.mediarouter.media.MediaRouter
import arrow.core.Option
import com.google.android.gms.cast.CastDevice
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice

/**
 * A media route is a Chromecast when it carries a Cast device.
 */
internal fun MediaRouter.RouteInfo.toSend2TVDevice(): Option<Send2TVDevice> =
    Option.fromNullable(CastDevice.getFromBundle(extras)).map { it.toSend2TVDevice() }

internal fun CastDevice.toSend2TVDevice() = Send2TVDevice(
    id = deviceId,
    name = friendlyName ?: "",
    type = RemoteType.CHROMECAST,
    ipAddress = inetAddress?.hostAddress ?: "0.0.0.0",
    manufacturer = "",
    model = modelName ?: ""
)
