package com.melvero.mca.go.send2tv.api.builder

import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey

/**
 * One command, sent as the parameters in its map.
 */
interface SimpleCommandBuilder : CommandBuilder {
    val commandMap: MutableMap<String, String>

    fun setDeviceName(deviceName: String): SimpleCommandBuilder {
        commandMap[CommandKey.DEVICE_NAME.value] = deviceName
        return this
    }
}
