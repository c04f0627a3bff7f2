/*
 * Singleton pause command: a setSpeed request with speed "0", the same command Play sends with
 * speed "1".
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Pause command. */
object Pause : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {
  init {
    commandMap[CommandKey.COMMAND.value] = "setSpeed"
    // Both keys are fixed at first access and never changed afterwards.
    commandMap[CommandKey.SPEED.value] = "0"
  }
}
