package com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene

import arrow.core.Try
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.service.DIALService

/**
 * Connects to a ConnectSDK device and hands back its DIAL service, or lets it go.
 */
internal interface ConnectSDKDeviceConnection {
    fun connect(device: ConnectableDevice): Try<DIALService>
    fun disconnect()
}
