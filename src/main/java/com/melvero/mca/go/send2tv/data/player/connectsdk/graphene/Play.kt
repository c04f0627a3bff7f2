/*
 * Singleton play command that sends setSpeed with speed "1"; Pause differs only in sending "0".
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Play command. */
object Play : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {
  /**
   * Both entries are set once on first access and shared by every caller.
   */
  init {
    commandMap[CommandKey.COMMAND.value] = "setSpeed"
    commandMap[CommandKey.SPEED.value] = "1"
  }
}
